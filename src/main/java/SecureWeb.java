import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The licence request screens of MakeLicense and the request itself. The proxy screen takes
 * the proxy through which the server reaches the secure sites; the secure screen takes the
 * licensee's name, the secure site (from the server's list of licence servers) and the
 * credentials for that site. The request goes to the LXMP server (LOC.AUTO_UPD L), which
 * asks the secure site for the licence and writes and validates the licence file itself.
 */
public class SecureWeb {
	private Frame frame;
	private String sTitle;
	private int iWidth;
	/** Height of one input row. */
	private int iRowHeight;

	// proxy screen
	private JComponent proxyScreen;
	private JCheckBox cbProxy;
	private JTextField tfProxyHost;
	private JTextField tfProxyPort;

	// secure screen
	private JComponent secureScreen;
	private JTextField tfName;
	private JComboBox cbSite;
	private JTextField tfUser;
	private JPasswordField pfPassword;

	/**
	 * @param frm the frame the messages belong to
	 * @param title the title of the messages
	 * @param width the width of the screens
	 * @param rowHeight the height of one input row
	 */
	public SecureWeb(Frame frm, String title, int width, int rowHeight) {
		frame = frm;
		sTitle = title;
		iWidth = width;
		iRowHeight = rowHeight;
	}

	/**
	 * Builds the proxy screen.
	 * @param lxmp the connection to the server
	 * @param w the screen's width
	 * @param h the screen's height
	 * @return the screen
	 */
	public JComponent makeProxyScreen(LxmpConnection lxmp, int w, int h) {
		cbProxy = new JCheckBox("The server reaches the Internet through a proxy server", false);
		tfProxyHost = new JTextField();
		tfProxyPort = new JTextField();
		// Host and port stay disabled until the box is ticked; the listener keeps both in step
		// with it.
		tfProxyHost.setEnabled(false);
		tfProxyPort.setEnabled(false);
		cbProxy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tfProxyHost.setEnabled(cbProxy.isSelected());
				tfProxyPort.setEnabled(cbProxy.isSelected());
			}
		});

		JPanel pnlFields = new JPanel(new GridLayout(0, 2, 5, 5));
		pnlFields.add(new JLabel("Proxy host"));
		pnlFields.add(tfProxyHost);
		pnlFields.add(new JLabel("Proxy port"));
		pnlFields.add(tfProxyPort);
		pnlFields.setPreferredSize(new java.awt.Dimension(w, 2 * iRowHeight));

		proxyScreen = makeScreen("Proxy", new Component[] { cbProxy, pnlFields }, w, h, null);
		return proxyScreen;
	}

	/**
	 * Builds the secure-site screen; the list of secure sites comes from the server, the one
	 * in the server's domain is selected.
	 * @param lxmp the connection to the server
	 * @param w the screen's width
	 * @param h the screen's height
	 * @param btnCreate the button that sends the request
	 * @return the screen
	 */
	public JComponent makeSecureScreen(LxmpConnection lxmp, int w, int h, eSwingButton btnCreate) {
		tfName = new JTextField();
		cbSite = new JComboBox();
		cbSite.setEditable(true);
		tfUser = new JTextField();
		pfPassword = new JPasswordField();

		// With no list from the server the combo starts empty, but it is editable, so a site can
		// be typed.
		String[] asSites = lxmp.LOC_LicenseServers();
		String sDomain = lxmp.LOC_DomainName();
		if (asSites != null) {
			for (int i = 0; i < asSites.length; i++) {
				cbSite.addItem(asSites[i].trim());
				// The site is lowercased before the comparison. Items are added in order, so i is
				// the item's index; if several sites match, the last one is selected.
				if (sDomain != null && asSites[i].trim().toLowerCase().endsWith(sDomain))
					cbSite.setSelectedIndex(i);
			}
		}

		JPanel pnlFields = new JPanel(new GridLayout(0, 2, 5, 5));
		pnlFields.add(new JLabel("Your name"));
		pnlFields.add(tfName);
		pnlFields.add(new JLabel("Secure site"));
		pnlFields.add(cbSite);
		pnlFields.add(new JLabel("User ID on the secure site"));
		pnlFields.add(tfUser);
		pnlFields.add(new JLabel("Password"));
		pnlFields.add(pfPassword);
		pnlFields.setPreferredSize(new java.awt.Dimension(w, 4 * iRowHeight));

		secureScreen = makeScreen("License request", new Component[] { pnlFields }, w, h, btnCreate);
		return secureScreen;
	}

	/**
	 * Gives the first field of each screen the focus whenever the screen is shown.
	 */
	public void setInitialFocus() {
		// A screen that was never built is skipped.
		focusWhenShown(proxyScreen, cbProxy);
		focusWhenShown(secureScreen, tfName);
	}

	/**
	 * Checks the proxy screen: with a proxy, the host and a port (1-65535) are needed.
	 * @return true when the screen is complete
	 */
	public boolean validateProxy() {
		// Without a proxy the host and port fields are not checked at all.
		if (!cbProxy.isSelected())
			return true;
		if (tfProxyHost.getText().trim().length() == 0)
			return refuse("Please give the proxy host.", tfProxyHost);
		int iPort;
		try {
			// A port that is not a number becomes -1 and fails the range check: "8080" passes, "0"
			// is refused.
			iPort = Integer.parseInt(tfProxyPort.getText().trim());
		} catch (NumberFormatException e) {
			iPort = -1;
		}
		if (iPort < 1 || iPort > 65535)
			return refuse("Please give the proxy port (1 - 65535).", tfProxyPort);
		return true;
	}

	/**
	 * Checks that the secure screen is filled in.
	 * @return true when every field has a value
	 */
	public boolean checkLoginFields() {
		if (tfName.getText().trim().length() == 0)
			return refuse("Please give your name.", tfName);
		if (getSite().length() == 0)
			return refuse("Please give the secure site.", cbSite);
		if (tfUser.getText().trim().length() == 0)
			return refuse("Please give your user ID on the secure site.", tfUser);
		// Only the length is checked, so a password of blanks passes.
		if (pfPassword.getPassword().length == 0)
			return refuse("Please give your password on the secure site.", pfPassword);
		return true;
	}

	/**
	 * Asks the server for the licence: it logs on at the secure site with the given
	 * credentials (through the proxy, if any), then writes and validates the licence file.
	 * The secure site is sent as the "live" argument; the name, credentials and proxy as the
	 * encoded request data ("#!" + Base64 of name|user|password|proxy host|proxy port).
	 * @param lxmp the connection to the server
	 * @return true when the server has the licence; else the error is in lxmp.getErrorInfo()
	 */
	public boolean getLicense(LxmpConnection lxmp) {
		String sProxyHost = "", sProxyPort = "";
		// Without a proxy, host and port are sent as empty parts.
		if (cbProxy.isSelected()) {
			sProxyHost = tfProxyHost.getText().trim();
			sProxyPort = tfProxyPort.getText().trim();
		}
		// The parts are joined with '|'; with no proxy this gives "N|U|P||".
		String sData = tfName.getText().trim() + "|" + tfUser.getText().trim() + "|" +
				new String(pfPassword.getPassword()) + "|" + sProxyHost + "|" + sProxyPort;
		try {
			// getBytes("UTF-8") can throw UnsupportedEncodingException, which the IOException
			// handler below also catches.
			return lxmp.LOC_GetLicense(LxPortal.sPortalFullVersion, getSite(),
					"#!" + MimeEncoder.encodeB64(sData.getBytes("UTF-8")));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the help text of a screen.
	 * @param iTool 1 for the licence request
	 * @param iScreen 0 for the proxy screen, 1 for the secure screen
	 * @return the text
	 */
	public static String getHelpText(int iTool, int iScreen) {
		if (iTool != 1)
			return "No help available.";
		if (iScreen == 0)
			return "The server asks a secure site for the license.\n" +
				"If the server reaches the Internet only through a proxy server,\n" +
				"tick the box and give the proxy's host name and port.\n" +
				"Otherwise leave the box unticked and press Next.";
		return "Give your name (the license is registered to it),\n" +
			"choose one of the secure sites and give your user ID and password for it.\n" +
			"Press Create to have the server request, write and validate the license.";
	}

	/** @return the secure site typed or chosen */
	private String getSite() {
		Object o = cbSite.getSelectedItem();
		// Null when nothing is chosen or typed, so the result is never null.
		return (o == null) ? "" : o.toString().trim();
	}

	/** Shows a message, gives the field the focus and returns false. */
	private boolean refuse(String sMesg, JComponent field) {
		MessageDialog.Message(frame, sMesg, sTitle, MessageDialog.WARNING_MESSAGE, MessageDialog.MB_OK);
		field.requestFocus();
		return false;
	}

	/** Builds a titled screen with the rows on top and the button, if any, bottom right. */
	private JComponent makeScreen(String sHeading, Component[] rows, int w, int h, JComponent button) {
		JPanel pnlRows = new JPanel(new BorderLayout(5, 5));
		// Only the first two rows are placed: one on top, one in the centre.
		pnlRows.add(rows[0], BorderLayout.NORTH);
		if (rows.length > 1)
			pnlRows.add(rows[1], BorderLayout.CENTER);
		JPanel screen = new JPanel(new BorderLayout(5, 5));
		screen.setBorder(BorderFactory.createTitledBorder(sHeading));
		// The width is capped at the width given to the constructor.
		screen.setPreferredSize(new java.awt.Dimension(Math.min(w, iWidth), h));
		screen.add(pnlRows, BorderLayout.NORTH);
		if (button != null) {
			JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pnlButton.add(button);
			screen.add(pnlButton, BorderLayout.SOUTH);
		}
		return screen;
	}

	/** Requests the focus for the field each time the screen is shown. */
	private void focusWhenShown(JComponent screen, final JComponent field) {
		if (screen == null)
			return;
		// Each call adds another listener, so calling setInitialFocus again adds another listener
		// per screen.
		screen.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				field.requestFocusInWindow();
			}
		});
	}
}
