import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The Master Download tool (ToolObj.TOOL_LOAD): downloads output containers from the server's
 * "download" folder, and displays or deletes saved output from the "output" folder, both with
 * DisplayDownload.
 */
@SuppressWarnings("serial")
public class MasterDownload extends eSwingApplet implements ActionListener {
	private static final String sTitle = "Master Download";
	/** Folder of saved output (see Plan.saveLocalOutput). */
	private static final String VIEW_FOLDER = "output";

	private LxmpConnection lxmpCon;
	private eSwingButton btnClose;
	private boolean bDestroyed = false;

	public MasterDownload() {}

	/**
	 * Opens a connection to the server and builds the Download and Display tabs.
	 */
	public void init() {
		setStyle(sTitle);
		// The tool stays disabled while it is open so it cannot be started twice, and it is
		// enabled again on failure or in destroy.
		ToolObj.setToolEnabled(ToolObj.TOOL_LOAD, false);
		try {
			lxmpCon = new LxmpConnection();
			lxmpCon.openLxmpConnection();
		} catch (Exception e) {
			MessageDialog.okMessage(sTitle, "No connection to the server.\n" + e.getMessage());
			setInitFailed(true);
			// Enabled again here because the tool did not start, so it can be tried again.
			ToolObj.setToolEnabled(ToolObj.TOOL_LOAD, true);
			return;
		}
		// This leaves 10 pixels of width and 80 of height for the tab headers and the button bar:
		// an applet of 600x400 gives tabs of 590x320.
		int iWid = getSize().width - 10;
		int iHei = getSize().height - 80;

		JTabbedPane tabs = new JTabbedPane();
		LxPortal.setMainFont(tabs);
		// Both tabs share the one connection, which only destroy closes.
		tabs.addTab("Download", new DisplayDownload("download", lxmpCon, iWid, iHei));
		tabs.addTab("Display", new DisplayDownload(VIEW_FOLDER, lxmpCon, iWid, iHei));

		btnClose = new eSwingButton("Close");
		btnClose.addActionListener(this);
		JPanel pnlBottom = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		pnlBottom.add(btnClose);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnClose)
			getDesktopListener().unloadContent(getIndex());
	}

	/**
	 * Closes the connection and enables the tool again.
	 */
	public void destroy() {
		// Guards against a second call, so the connection is closed and the tool enabled only
		// once.
		if (bDestroyed)
			return;
		bDestroyed = true;
		if (lxmpCon != null) {
			lxmpCon.closeLxmpConnection();
			lxmpCon = null;
		}
		ToolObj.setToolEnabled(ToolObj.TOOL_LOAD, true);
	}
}
