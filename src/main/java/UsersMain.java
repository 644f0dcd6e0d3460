/*
 * Builds a two-tab tool window and reacts to its buttons. init() disables the tool entry before
 * building the Password and Permissions tabs, and destroy() enables it again. The Change button
 * runs changePassword(), which checks the three fields, asks the server through the portal's logon
 * connection and, only on success, gives the new password to the desktop. The Close button asks
 * the desktop to unload this tool by its index.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

/**
 * The users tool (ToolObj.TOOL_CUSERS): changing the user's own password
 * (<code>LOC.USR_CHANGE A:0 A:&lt;user&gt; A:&lt;old&gt; A:&lt;new&gt;</code>, after which the
 * desktop and the logon panel get the new password) and enabling or disabling the permission of
 * other users to create or delete users (GrantRevoke).
 */
@SuppressWarnings("serial")
public class UsersMain extends eSwingApplet implements ActionListener {
	private static final String sTitle = "Users";

	/**
	 * Read and cleared only by changePassword().
	 */
	private JPasswordField pfOld, pfNew, pfConfirm;
	private eSwingButton btnChange, btnClose;
	/**
	 * Keeps destroy() from enabling the tool a second time.
	 */
	private boolean bDestroyed = false;

	public UsersMain() {}

	/**
	 * Builds the Password and Permissions tabs.
	 */
	public void init() {
		setStyle(sTitle);
		// Disabled while this instance is open, so the tool can't be opened again until destroy()
		// enables it.
		ToolObj.setToolEnabled(ToolObj.TOOL_CUSERS, false);
		// The applet's size is taken here and handed to the Permissions tab.
		int iWidth = getSize().width;
		int iHeight = getSize().height;

		btnClose = new eSwingButton("Close");
		btnClose.setToolTipText("Press here to close this tool");
		btnClose.addActionListener(this);
		JPanel pnlClose = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		pnlClose.add(btnClose);

		JTabbedPane tabs = new JTabbedPane();
		LxPortal.setMainFont(tabs);
		tabs.addTab("Password", makePasswordPanel());
		tabs.addTab("Permissions", new GrantRevoke(iWidth, iHeight, null));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(pnlClose, BorderLayout.SOUTH);
	}

	private JPanel makePasswordPanel() {
		pfOld = new JPasswordField(15);
		pfNew = new JPasswordField(15);
		pfConfirm = new JPasswordField(15);
		JPanel pnlFields = new JPanel(new GridLayout(3, 2, 10, 5));
		pnlFields.add(new eSwingLabel("Current password"));
		pnlFields.add(pfOld);
		pnlFields.add(new eSwingLabel("New password"));
		pnlFields.add(pfNew);
		pnlFields.add(new eSwingLabel("Confirm new password"));
		pnlFields.add(pfConfirm);

		btnChange = new eSwingButton("Change");
		btnChange.setToolTipText("Press here to change the password of " + LxPortal.PROFILE);
		btnChange.addActionListener(this);
		JPanel pnlBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		pnlBtn.add(btnChange);

		JPanel pnlInner = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
		pnlInner.add(pnlFields);
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setBorder(LxPortal.makeTitledBorder("Change password of " + LxPortal.PROFILE));
		pnl.add(pnlInner, BorderLayout.CENTER);
		pnl.add(pnlBtn, BorderLayout.SOUTH);
		return pnl;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnChange)
			changePassword();
		else if (e.getSource() == btnClose)
			getDesktopListener().unloadContent(getIndex());
	}

	/**
	 * Checks the fields, changes the password on the server and passes the new one to the
	 * desktop (which updates the remembered logon).
	 */
	private void changePassword() {
		String sOld = new String(pfOld.getPassword());
		String sNew = new String(pfNew.getPassword());
		String sMsg;
		// With an empty current or new password no request is sent. For example, current "abc" and
		// new "" give only this message, and the fields are still cleared.
		if (sOld.length() == 0 || sNew.length() == 0)
			sMsg = "Please give the current and the new password.";
		else if (!sNew.equals(new String(pfConfirm.getPassword())))
			sMsg = "The new password and its confirmation differ.";
		else {
			try {
				// False means the server refused the change, and its error text is shown instead.
				if (LxPortal.lxmpLogin.LOC_UserChange(LxPortal.PROFILE, sOld, sNew)) {
					// The desktop hears of the new password only after the server accepted it, so
					// a failed change leaves the remembered logon as it was.
					getDesktopListener().passwordChanged(sNew);
					sMsg = "Password changed.";
				} else
					sMsg = "Password not changed.\nError: " + LxPortal.lxmpLogin.getErrorText();
			} catch (IOException ex) {
				sMsg = "Password not changed.\nError: " + ex.getMessage();
			}
		}
		// All three fields are emptied in every case, including refusals and I/O errors, so typed
		// passwords don't stay in the panel.
		pfOld.setText("");
		pfNew.setText("");
		pfConfirm.setText("");
		MessageDialog.okMessage(sTitle, sMsg);
	}

	/**
	 * Enables the tool again.
	 */
	public void destroy() {
		if (bDestroyed)
			return;
		bDestroyed = true;
		ToolObj.setToolEnabled(ToolObj.TOOL_CUSERS, true);
	}
}
