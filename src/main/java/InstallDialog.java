import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * The installer of the portal's client files (jars), shown by the IDTest loader applet when
 * they are missing or out of date. It copies each file from the server's /jsetup/ directory
 * to the chosen local directory. It is AWT only, as Swing may not be present yet. Closing it
 * ends the loader's wait (IDTest.bInInitialize).
 */
@SuppressWarnings("serial")
public class InstallDialog extends Dialog implements ActionListener {
	private URL codeBase;
	private String[] asJars;
	private TextArea taMesg;
	private TextField tfDir;
	private Button btnBrowse;
	private Button btnInstall;
	private Button btnClose;

	/**
	 * @param frame the browser frame
	 * @param url the code base of the loader (the server)
	 * @param loader the loader applet
	 * @param jars the client files
	 * @param sPath the directory the CLASSPATH names for them, null if none
	 * @param bSpecial true if old client files could not be removed
	 */
	public InstallDialog(Frame frame, URL url, IDTest loader, String[] jars, String sPath, boolean bSpecial) {
		// Modal, so showing it blocks the caller until the dialog is closed.
		super(frame, "Install Portal client files", true);
		codeBase = url;
		asJars = jars;

		StringBuffer sb = new StringBuffer("The portal needs these client files:\n   ");
		for (int i = 0; i < jars.length; i++)
			sb.append(i > 0 ? ", " : "").append(jars[i]);
		sb.append("\nThey will be copied from the server to the directory below.");
		if (bSpecial)
			sb.append("\nSome old client files could not be removed (they may be in use);" +
				"\nrestart the browser after the installation.");
		taMesg = new TextArea(sb.toString(), 6, 60, TextArea.SCROLLBARS_NONE);
		taMesg.setEditable(false);

		// With no CLASSPATH directory, the default is lib under the user's home, ending with a
		// separator.
		if (sPath == null)
			sPath = System.getProperty("user.home") + File.separator + "lib" + File.separator;
		tfDir = new TextField(sPath, 40);
		btnBrowse = new Button("Browse...");
		btnInstall = new Button("Install");
		btnClose = new Button("Cancel");
		btnBrowse.addActionListener(this);
		btnInstall.addActionListener(this);
		btnClose.addActionListener(this);

		Panel pnlDir = new Panel(new BorderLayout(5, 5));
		pnlDir.add(new Label("Directory:"), BorderLayout.WEST);
		pnlDir.add(tfDir, BorderLayout.CENTER);
		pnlDir.add(btnBrowse, BorderLayout.EAST);
		Panel pnlButtons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnInstall);
		pnlButtons.add(btnClose);

		setLayout(new BorderLayout(5, 5));
		add(taMesg, BorderLayout.NORTH);
		add(pnlDir, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		// The window's close box also goes through close(), so the loader's wait ends however the
		// dialog is closed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * Handles Browse, Install and Cancel/Close.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == btnBrowse) {
			// The chooser starts at the current text; null (cancelled) keeps the field as it is.
			String sDir = NetworkUtilities.getFilePath(null, "Install Portal", tfDir.getText().trim());
			if (sDir != null)
				tfDir.setText(sDir);
		} else if (src == btnInstall) {
			install();
		} else if (src == btnClose) {
			close();
		}
	}

	/** Copies the client files into the chosen directory and reports the result. */
	private void install() {
		String sDir = tfDir.getText().trim();
		// An empty directory makes Install do nothing, with no message.
		if (sDir.length() == 0)
			return;
		// The directory always ends with a separator, as the default from the constructor does.
		if (!sDir.endsWith(File.separator))
			sDir += File.separator;
		// Creates missing parent directories too; a directory that exists already is left as it
		// is.
		new File(sDir).mkdirs();
		URLInfo info = new URLInfo(codeBase.getProtocol(), codeBase.getHost(), codeBase.getHost(),
				codeBase.getPort(), sDir, true);
		// Only a result of 1 counts as success. Install is then disabled so the files are not
		// copied again, and Cancel becomes Close.
		if (NetworkUtilities.setUpClientEnvironment(info, asJars) == 1) {
			taMesg.setText("The client files are installed in " + sDir + ".\n" +
				"Add them to the CLASSPATH and restart the browser to open the portal.");
			btnInstall.setEnabled(false);
			btnClose.setLabel("Close");
		} else {
			taMesg.setText("The client files could not be installed in " + sDir + ".\n" +
				"Check that the directory can be written, or choose another one.");
		}
	}

	/** Closes the dialog and ends the loader's wait. */
	private void close() {
		// Cleared before dispose, so the loader applet stops waiting on every way out of the
		// dialog.
		IDTest.bInInitialize = false;
		dispose();
	}
}
