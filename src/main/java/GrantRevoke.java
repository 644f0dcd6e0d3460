/*
 * Swing panel where an operator types a user ID and turns that user's permission to create or
 * delete other users on or off. The constructor builds a titled panel with a wrapped explanation,
 * a user ID field and two buttons that report back to this panel; a panel supplied by the caller,
 * if any, goes underneath. A button press trims and checks the ID, stores it in currentUser, runs
 * isChangeAllowed on it, then calls createUserPermission with 1 or 0 and shows the outcome in a
 * message dialog.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class GrantRevoke extends JPanel implements ActionListener
{
	// private field
	private UserManager	usermanager;
	private eSwingTextField		usr_TF;
	private eSwingButton		btnEnable;
	private eSwingButton		btnDisable;
	/**
	 * Set by each button press and read by isChangeAllowed, so isChangeAllowed must only run after
	 * actionPerformed has stored a non-null trimmed ID.
	 */
	private String		currentUser = null;
	

	public GrantRevoke(int iWidth, int iHeight, JPanel SouthPanel)
	{
		JPanel CenterPanel = new JPanel(new BorderLayout());
		CenterPanel.setBorder(LxPortal.makeTitledBorder("Enable/Disable Permissions"));
		WrappingLabel wlText = new WrappingLabel("Permission to create or delete other users can be enabled or disabled."
			+ " " + "When enabled, these users also can assign it to other users.");
		wlText.setSize(iWidth - 60, 60);
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10) );
		labelPanel.add( wlText);
		
		eSwingLabel userLabel = new eSwingLabel("User ID", 50, 30);
		usr_TF = new eSwingTextField("", 100,20);
		usr_TF.setToolTipText("Name of user for which to adjust permissions");
		//display
		JPanel panelTmp4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 20 , 1));
		JPanel panelTmp5 = new JPanel(new GridLayout(1,1));
		// A newly created JPanel has zero-sized bounds, so newWidth is 0 at this point.
		int newWidth = panelTmp5.getBounds().width;
		eSwingPanel newPanel = new eSwingPanel(newWidth,30,false);
		newPanel.setLayout(new FlowLayout(FlowLayout.LEFT,20,1));
		newPanel.add(userLabel);
		newPanel.add(usr_TF);
		
		panelTmp5.add(newPanel);
		panelTmp4.add(panelTmp5);
		
			
		btnEnable = new eSwingButton("Enable");
		btnEnable.addActionListener(this);
		btnEnable.setToolTipText("Press here to set permission to create/delete users");
			
		btnDisable = new eSwingButton("Disable");
		btnDisable.addActionListener(this);
		btnDisable.setToolTipText("Press here to reset permission to create/delete users");
		
		JPanel SouthPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		SouthPnl.add(btnEnable);
		SouthPnl.add(btnDisable);
		
		CenterPanel.add(labelPanel, "North");
		CenterPanel.add(panelTmp4, "Center");
		CenterPanel.add(SouthPnl, "South");

		
		setLayout(new BorderLayout());
		add( CenterPanel, "Center");
		if (SouthPanel != null)
		{
			add(SouthPanel, "South");
		}
		// The manager is built from LxPortal.lxmpLogin as it stands when this panel is
		// constructed.
		usermanager = new UserManager(LxPortal.lxmpLogin);
	}
	

	public void actionPerformed(ActionEvent event)
	{
		boolean succeeded;
		
		String strMesg = null;
		int errno;

		currentUser = usr_TF.getText();
		if (currentUser != null)
		{
			// Writes the trimmed text back into the field only when it differs, so "  bob "
			// becomes "bob" in both places, while an all-blank entry becomes null and triggers the
			// prompt below.
			currentUser = currentUser.trim();
			if (!currentUser.equals(usr_TF.getText()) ) usr_TF.setText(currentUser);
			if (currentUser.length() <= 0) currentUser = null;
		}
		if (currentUser == null)
		{
			MessageDialog.okMessage("Please give a value for User ID");
			return;
		}	
			
		// The action command is compared with the button texts; any other command sets no message
		// and only returns focus to the field.
		if ( event.getActionCommand().equals("Enable") )
		{
			if ( !isChangeAllowed() ) return;
			try
			{
				// The second argument selects the state, 1 here and 0 in the Disable branch; a
				// false return is turned into text through the manager's error code.
				succeeded = usermanager.createUserPermission(currentUser, 1);
				if (succeeded) 	strMesg = "Permission enabled.";
				else
				{	errno = usermanager.getErrorCode();
					strMesg = UserManager.getErrorMesg(errno);
				}
			}
			catch( JHLException e )
			{
				strMesg = "Failed to set permission.\nError: " + e.getMessage();
				e.printStackTrace();
			}
		}
		else if (event.getActionCommand().equals("Disable"))
		{
			if ( !isChangeAllowed() ) return;
			try
			{
				succeeded = usermanager.createUserPermission(currentUser, 0);
				if (succeeded) 	strMesg = "Permission disabled.";
				else
				{
					errno = usermanager.getErrorCode();
					strMesg = UserManager.getErrorMesg(errno);
				}
			}
			catch(JHLException e)
			{
				strMesg = "Failed to reset permission.\nError: " + e.getMessage();
				e.printStackTrace();
			}
		}
		// strMesg is null only when the command matched neither button.
		if (strMesg != null) MessageDialog.okMessage( strMesg );	
		usr_TF.requestFocus();
	}


	public String getUser()
	{
		// Reads the field directly rather than currentUser, so it reflects edits not yet
		// submitted; blank text gives null.
		String rz = usr_TF.getText();
		if (rz != null)
		{
			rz = rz.trim();
			if ( rz.length() <= 0) rz = null;
		}
		return rz;
	}


	private boolean isChangeAllowed()
	{
		String strMesg = null;
		// Refuses the logged-in profile's own ID and the names admin, default and push; the
		// comparison is case-sensitive, so "Admin" passes. On refusal the caller returns before
		// UserManager is touched.
		if (LxPortal.PROFILE.equals(currentUser))
		{
			strMesg = "You can't change your own permissions.";
		}
		else
		{
			if ( currentUser.equals("admin") || currentUser.equals("default") || currentUser.equals("push") )
			{
				strMesg = "You can't change permissions of user " + currentUser + ".";
			}
		}
		if (strMesg == null) return true;
		MessageDialog.okMessage( strMesg );
		usr_TF.requestFocus();
		return false;
	}
	

	public void setUser(String usrName)
	{
		String strVal;
		// Null clears the field; currentUser is not updated until the next button press.
		if (usrName == null) strVal = "";
		else strVal = usrName.trim();
		usr_TF.setText(strVal);
	}
}
