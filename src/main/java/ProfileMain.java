import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * The "Customize Portal" tool (ToolObj.TOOL_CPORTAL): the portal options (OptionPanel) and the
 * mail settings (MailCustomPanel) in two tabs. Both panels close the tool through
 * <code>edtl.unloadContent(appletIndex)</code>.
 */
@SuppressWarnings("serial")
public class ProfileMain extends eSwingApplet {
	private static final String sTitle = "Customize Portal";

	/** The desktop, used by the panels to close this tool. */
	public eDesktopListener edtl;
	/** This tool's index on the desktop. */
	public long appletIndex;

	private boolean bDestroyed = false;

	public ProfileMain() {}

	/**
	 * Builds the tabs; the applet's size (set by the desktop) sizes the panels.
	 */
	public void init() {
		setStyle(sTitle);
		edtl = getDesktopListener();
		appletIndex = getIndex();
		// The tool stays disabled while it is open and is enabled again in destroy.
		ToolObj.setToolEnabled(ToolObj.TOOL_CPORTAL, false);

		JTabbedPane tabs = new JTabbedPane();
		LxPortal.setMainFont(tabs);
		// getSize here is the size the desktop gave the applet.
		tabs.addTab("Options", new OptionPanel(this, getSize().width, getContentPane()));
		tabs.addTab("Mail Output", new MailCustomPanel(this));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Enables the tool again; called by the panels before unloading and again by the desktop.
	 */
	public void destroy() {
		// Both the panels and the desktop call destroy; only the first call does anything.
		if (bDestroyed)
			return;
		bDestroyed = true;
		ToolObj.setToolEnabled(ToolObj.TOOL_CPORTAL, true);
	}
}
