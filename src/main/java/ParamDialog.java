import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog for connections (connection profiles on the server). With (Frame, LxmpConnection)
 * it creates a new connection: name, template and type are asked and the profile
 * name@PROFILE@host is created on the server. With (Frame, LxmpConnection, TestTree, Folder) it
 * lists the user's and the default profiles on the server that are not yet in the tree and lets
 * the user pick some of them.
 */
public class ParamDialog extends JDialog implements ActionListener
{
	private static final String TITLE_NEW = "New Connection";
	private static final String TITLE_PICK = "Add Existing Connections";

	private LxmpConnection lxmp;
	private String sHost;
	/**
	 * Set only at the end of build; every early return in a constructor leaves it false, so the
	 * dialog is never shown.
	 */
	private boolean bCanShow = false;
	private Profile[] profiles = null;

	// create mode
	private eSwingTextField tfName;
	private eSwingComboBox cbTemplate;
	private eSwingComboBox cbType;

	// pick mode
	private Vector vExisting;
	private JList jlExisting;

	private eSwingButton btnOK = new eSwingButton("OK");
	private eSwingButton btnCancel = new eSwingButton("Cancel");

	/**
	 * Dialog that creates a new connection profile on the server.
	 * @param frame parent frame
	 * @param lxmp connection to the server that gets the profile
	 */
	public ParamDialog(Frame frame, LxmpConnection lxmp)
	{
		super(frame, TITLE_NEW, true);
		init(lxmp);

		String[] sTemplates = null;
		try
		{
			sTemplates = TemplateList.getTemplates(lxmp);
		}
		catch (Exception e)
		{
		}
		// A failure reading the templates is handled like an empty list: a message, and no dialog.
		if (sTemplates == null || sTemplates.length == 0)
		{
			MessageDialog.okMessage(TITLE_NEW, "No connection templates available on server " + sHost + ".", frame);
			return;
		}
		tfName = new eSwingTextField("", 200, 20);
		cbTemplate = new eSwingComboBox();
		for (int i = 0; i < sTemplates.length; i++)
			cbTemplate.addItem(sTemplates[i]);
		// cbType must exist before the listener is added, because fillTypes fills it.
		cbType = new eSwingComboBox();
		// Added after the items, so filling the combo box does not call fillTypes; it is called
		// once below.
		cbTemplate.addActionListener(this);

		JPanel pnlFields = new JPanel(new GridLayout(3, 2, 5, 5));
		pnlFields.add(new eSwingLabel("Connection name"));
		pnlFields.add(tfName);
		pnlFields.add(new eSwingLabel("Template"));
		pnlFields.add(cbTemplate);
		pnlFields.add(new eSwingLabel("Type"));
		pnlFields.add(cbType);
		fillTypes();
		build(pnlFields, "Enter the name of the new connection and choose its template and type.");
	}

	/**
	 * Dialog that picks existing connection profiles of the server.
	 * @param frame parent frame
	 * @param lxmp connection to the server of the profiles
	 * @param tt the tree (knows the connections already added)
	 * @param parent folder the connections are added to
	 */
	public ParamDialog(Frame frame, LxmpConnection lxmp, TestTree tt, Folder parent)
	{
		super(frame, TITLE_PICK, true);
		init(lxmp);

		// Profiles already used by a connection of this server are not offered again.
		Vector vInTree = tt.getConnectionsList(parent);
		vExisting = new Vector();
		Vector vNames = new Vector();
		// The user's own profiles of this host, then the default ones.
		String[] sFilters = { "@" + LxPortal.PROFILE + "@" + sHost, "@default@" + sHost };
		for (int f = 0; f < sFilters.length; f++)
		{
			try
			{
				ProfileList pl = new ProfileList(lxmp, 1);
				int n = pl.getProfiles(sFilters[f], null);
				for (int k = 0; k < n; k++)
				{
					Profile p = pl.getProfileObj(k);
					if (p == null || isInList(vInTree, p.getProfileName()))
						continue;
					vExisting.addElement(p);
					// vNames is kept parallel to vExisting, so a list index is also the index in
					// vExisting.
					vNames.addElement(Profile.getSelectionName(p.getProfileName()) + "   [" + p.getProfileTemplate() + "]");
				}
			}
			catch (Exception e)
			{
				// Any failure while reading ends the constructor, so the dialog is not shown.
				MessageDialog.okMessage(TITLE_PICK, LxmpUtils.getExceptionText(e, "Reading connections failed"), frame);
				return;
			}
		}
		if (vExisting.size() == 0)
		{
			MessageDialog.okMessage(TITLE_PICK, "No further connections available on server " + sHost + ".", frame);
			return;
		}
		jlExisting = new JList(vNames);
		jlExisting.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		LxPortal.setMainFont(jlExisting);
		JScrollPane sp = new JScrollPane(jlExisting);
		sp.setBorder(BorderFactory.createTitledBorder("Connections"));
		sp.setPreferredSize(new Dimension(360, 200));
		build(sp, "Select the connections to be added to folder " + parent.lxFolderName);
	}

	private void init(LxmpConnection lxmp)
	{
		this.lxmp = lxmp;
		// Remote servers use their short host name and the local one uses sHostName; the name goes
		// into the filters and the new profile's name.
		sHost = lxmp.isRemote() ? lxmp.getShortHostName() : LxPortal.sHostName;
	}

	private static boolean isInList(Vector vConns, String sProfile)
	{
		// A null list means no connection is in the tree yet.
		for (int i = 0; vConns != null && i < vConns.size(); i++)
		{
			// Every element must be a ConnectionFolder, or the cast throws.
			Profile p = ((ConnectionFolder) vConns.elementAt(i)).getConnectionProfile();
			if (p != null && sProfile.equals(p.getProfileName()))
				return true;
		}
		return false;
	}

	private void build(java.awt.Component center, String sPrompt)
	{
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		// The listeners are added here, and build runs at most once per dialog, so each click is
		// handled once.
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		JPanel pnl = new JPanel(new BorderLayout(5, 5));
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pnl.add(new eSwingLabel(sPrompt), BorderLayout.NORTH);
		pnl.add(center, BorderLayout.CENTER);
		pnl.add(pnlButtons, BorderLayout.SOUTH);
		getContentPane().add(pnl);
		// Packed first so the dialog's size is known when it is placed.
		pack();
		LxPortal.setDialogLocation(this);
		bCanShow = true;
	}

	/**
	 * Lists the types the server supports for the chosen template (one per line of the file the
	 * server names).
	 */
	private void fillTypes()
	{
		cbType.removeAllItems();
		String sTemplate = (String) cbTemplate.getSelectedItem();
		if (sTemplate == null)
			return;
		try
		{
			String sFile = lxmp.LCM_GetTypeByTemplate(sTemplate);
			// With no file or an unreadable one the type list stays empty, and createProfile then
			// refuses the input.
			if (sFile == null)
				return;
			getFilefromServer gf = new getFilefromServer(lxmp, sFile);
			if (gf.getError() != null)
				return;
			String s;
			while ((s = gf.readLine()) != null)
			{
				s = s.trim();
				// A line holding the character with code 1 is no type (see TestTree.initDefaultProfile).
				if (s.length() > 0 && s.indexOf((char) 1) < 0)
					cbType.addItem(s);
			}
		}
		catch (Exception e)
		{
			// A failure is only logged and leaves the type list as far as it was filled.
			LxmpUtils.DebgMesg("ParamDialog: types of " + sTemplate + ": " + e.getMessage());
		}
	}

	/**
	 * Shows the dialog only when it could be built (otherwise the reason was already shown).
	 */
	public void setVisible(boolean b)
	{
		// Hiding always passes through.
		if (b && !bCanShow)
			return;
		super.setVisible(b);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cbTemplate)
		{
			fillTypes();
			return;
		}
		if (e.getSource() == btnOK)
		{
			// jlExisting exists only in pick mode, so it tells the two modes apart.
			if (jlExisting != null)
			{
				int[] iSel = jlExisting.getSelectedIndices();
				// An empty selection keeps the dialog open.
				if (iSel.length == 0)
				{
					MessageDialog.okMessage(TITLE_PICK, "Please select at least one connection, or use Cancel.", this);
					return;
				}
				profiles = new Profile[iSel.length];
				for (int i = 0; i < iSel.length; i++)
					profiles[i] = (Profile) vExisting.elementAt(iSel[i]);
			}
			else if (!createProfile())
				return;
		}
		// Cancel also ends here, leaving profiles null.
		setVisible(false);
		dispose();
	}

	/**
	 * Checks the input and creates the profile on the server.
	 */
	private boolean createProfile()
	{
		String sName = tfName.getText().trim();
		String sMsg = null;
		// The length is checked after trimming: "  ab " counts as "ab" with 2 characters.
		if (sName.length() == 0 || sName.length() > 30)
			sMsg = "Please enter a connection name of 1 to 30 characters.";
		for (int i = 0; sMsg == null && i < sName.length(); i++)
		{
			char c = sName.charAt(i);
			// Letters and digits of any script pass, but '@' is refused, so the full name keeps
			// exactly its three '@'-separated parts; the position shown counts from 1.
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '_')
				sMsg = "The name contains an invalid character at position " + (i + 1) + ".\n"
						+ "Only letters, digits, '-' and '_' are allowed.";
		}
		// The type is null when the template gave no types.
		if (sMsg == null && cbType.getSelectedItem() == null)
			sMsg = "The template " + cbTemplate.getSelectedItem() + " has no connection type.";
		if (sMsg != null)
		{
			MessageDialog.okMessage(TITLE_NEW, sMsg, this);
			return false;
		}
		// Example: name "db1" becomes "db1@<PROFILE>@<sHost>".
		String sFull = sName + "@" + LxPortal.PROFILE + "@" + sHost;
		try
		{
			Profile p = new Profile(sFull, false, (String) cbTemplate.getSelectedItem(),
					(String) cbType.getSelectedItem(), lxmp);
			p.saveProfile(lxmp);
			// Set only after saveProfile returns, so a failed save leaves profiles null.
			profiles = new Profile[] { p };
		}
		catch (Exception e)
		{
			MessageDialog.okMessage(TITLE_NEW, LxmpUtils.getExceptionText(e, "Connection " + sName + " not created"), this);
			return false;
		}
		return true;
	}

	/**
	 * The new connection, or the first chosen one; null when cancelled.
	 */
	public Profile getProfile()
	{
		// A non-null array always holds at least one profile, because pick mode needs a selection
		// and create mode stores one.
		return (profiles == null) ? null : profiles[0];
	}

	/**
	 * The chosen connections; null when cancelled.
	 */
	public Profile[] getProfiles()
	{
		return profiles;
	}
}
