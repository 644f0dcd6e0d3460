/*
 * Modal dialog that shows a folder's properties and, for the owner, edits its rights and sharing.
 * The constructor reads the folder's current state into three tabs. Add and Remove change only the
 * dialog's user list. OK runs apply, which compares the inputs with the folder and writes to the
 * folder and the sharing data only when something changed. Cancel, or OK on a dialog that is not
 * editable, closes without writing anything.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Modal properties dialog of a tree folder: general facts, the rights other users have on it
 * (rename, move, delete, relink, read/write) and its sharing (share name and the users it is
 * shared with, "user|access"). The owner may change rights and sharing; a change marks the tree
 * as changed (LxPortal.LxTreeChanged) and updates the global sharing data (profiles/share.bin).
 */
public class LxPropDialog extends JDialog implements ActionListener
{
	private static final String TITLE = "Properties";
	/**
	 * Access values go after the bar in a list entry, so picking "read" for user u1 gives
	 * "u1|read".
	 */
	private static final String[] ACCESS = { "read", "write" };
	/**
	 * The order must match ownedProps indices 0 to 4, because makeRights and apply copy between
	 * the two by index.
	 */
	private static final String[] RIGHTS = { "Rename", "Move", "Delete", "Relink", "Read/Write" };

	private Folder fld;
	/**
	 * Besides enabling the rights check boxes, this flag decides whether OK calls apply at all.
	 */
	private boolean bEditable;
	private JCheckBox[] cbRights = new JCheckBox[RIGHTS.length];
	private JCheckBox cbShare = new JCheckBox("Share this folder");
	private eSwingTextField tfShareName = new eSwingTextField("", 180, 20);
	private DefaultListModel lmUsers = new DefaultListModel();
	private JList jlUsers = new JList(lmUsers);
	private eSwingTextField tfUser = new eSwingTextField("", 100, 20);
	private eSwingComboBox cbAccess = new eSwingComboBox();
	private eSwingButton btnAdd = new eSwingButton("Add");
	private eSwingButton btnRemove = new eSwingButton("Remove");
	private eSwingButton btnOK = new eSwingButton("OK");
	private eSwingButton btnCancel = new eSwingButton("Cancel");

	/**
	 * @param frame parent frame
	 * @param fld the folder shown
	 * @param bEditable true when the user may change rights and sharing (the owner)
	 * @param ft the tree view
	 * @param tt the tree
	 */
	public LxPropDialog(Frame frame, Folder fld, boolean bEditable, FolderTree ft, TestTree tt)
	{
		super(frame, TITLE + " of " + fld.lxFolderName, true);
		this.fld = fld;
		// The type codes excluded here mark folders that can never be shared, so the Sharing tab
		// stays read-only for them.
		int iType = fld.getFolderType();
		// Special folders, items in the Recycle Bin or the Neighborhood and remote servers cannot
		// be shared.
		boolean bShareable = bEditable && fld.getPrevParent() == null && !fld.isInNeighborhood()
				&& iType != 5 && iType != 6 && iType != 7 && iType != 11 && iType != 12 && iType != 13;
		// This must be set before makeRights runs on the next lines, since makeRights reads the
		// field; otherwise every rights box would stay disabled.
		this.bEditable = bEditable;

		JTabbedPane tabs = new JTabbedPane();
		LxPortal.setMainFont(tabs);
		tabs.add(makeGeneral(), "General");
		tabs.add(makeRights(), "Permissions");
		// bShareable is passed in and not stored, so it only affects which controls are enabled.
		tabs.add(makeSharing(bShareable), "Sharing");

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		setSize(420, 330);
		LxPortal.setDialogLocation(this);
	}

	private JPanel makeGeneral()
	{
		Vector v = new Vector();
		v.addElement(new String[] { "Name", fld.lxFolderName });
		v.addElement(new String[] { "Type", fld.getFolderTypeAsString(fld.getFolderType()) });
		v.addElement(new String[] { "Owner", fld.getFolderOwner() });
		v.addElement(new String[] { "Server", fld.getRemoteHost() + ":" + fld.getRemotePort() });
		if (fld instanceof Channel)
			v.addElement(new String[] { "Scan", ((Channel) fld).getChannelPlanName() });
		else if (fld instanceof ConnectionFolder && ((ConnectionFolder) fld).getConnectionProfile() != null)
			v.addElement(new String[] { "Profile", ((ConnectionFolder) fld).getConnectionProfile().getProfileName() });
		else if (fld instanceof Configuration)
			v.addElement(new String[] { "File", ((Configuration) fld).getServerFileName() });
		else if (fld.getLinkURLString() != null)
			v.addElement(new String[] { "Link", fld.getLinkURLString() });
		// When this is not null, the folder gets a "Shared via" row naming that folder.
		Folder fShared = fld.getSharedParent();
		if (fShared != null)
			v.addElement(new String[] { "Shared via", fShared.lxFolderName });

		// Four fixed rows, plus at most one type-specific row and an optional shared row, give 4
		// to 6 rows; a Channel under a share gets 6.
		JPanel pnl = new JPanel(new GridLayout(v.size(), 2, 5, 5));
		for (int i = 0; i < v.size(); i++)
		{
			String[] s = (String[]) v.elementAt(i);
			pnl.add(new eSwingLabel(s[0]));
			// A null value such as a missing owner is shown as an empty label rather than the text
			// "null".
			pnl.add(new eSwingLabel(s[1] == null ? "" : s[1]));
		}
		JPanel pnlTop = new JPanel(new BorderLayout());
		pnlTop.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pnlTop.add(pnl, BorderLayout.NORTH);
		return pnlTop;
	}

	private JPanel makeRights()
	{
		// Five rights plus the heading line give six rows.
		JPanel pnl = new JPanel(new GridLayout(RIGHTS.length + 1, 1, 5, 5));
		pnl.add(new eSwingLabel("Other users may:"));
		for (int i = 0; i < RIGHTS.length; i++)
		{
			// The check boxes follow prFolder.PRP_RENAME ... PRP_READWRITE (0-4).
			cbRights[i] = new JCheckBox(RIGHTS[i], fld.ownedProps[i]);
			LxPortal.setMainFont(cbRights[i]);
			cbRights[i].setEnabled(bEditable);
			pnl.add(cbRights[i]);
		}
		JPanel pnlTop = new JPanel(new BorderLayout());
		pnlTop.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pnlTop.add(pnl, BorderLayout.NORTH);
		return pnlTop;
	}

	private JPanel makeSharing(boolean bShareable)
	{
		cbShare.setSelected(fld.isShare());
		LxPortal.setMainFont(cbShare);
		tfShareName.setText(fld.getShareName());
		Vector vUsers = fld.getFolderPermissions();
		// A null permission vector simply leaves the list empty.
		for (int i = 0; vUsers != null && i < vUsers.size(); i++)
			lmUsers.addElement(vUsers.elementAt(i));
		for (int i = 0; i < ACCESS.length; i++)
			cbAccess.addItem(ACCESS[i]);
		LxPortal.setMainFont(jlUsers);
		btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);

		JPanel pnlName = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		pnlName.add(cbShare);
		pnlName.add(new eSwingLabel("Share name"));
		pnlName.add(tfShareName);

		JScrollPane sp = new JScrollPane(jlUsers);
		sp.setBorder(BorderFactory.createTitledBorder("Shared with (user|access)"));
		sp.setPreferredSize(new Dimension(380, 120));

		JPanel pnlAdd = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		pnlAdd.add(new eSwingLabel("User ID"));
		pnlAdd.add(tfUser);
		pnlAdd.add(cbAccess);
		pnlAdd.add(btnAdd);
		pnlAdd.add(btnRemove);

		// When the folder is not shareable, every sharing control is disabled together, but the
		// existing entries are still listed.
		java.awt.Component[] comps = { cbShare, tfShareName, jlUsers, tfUser, cbAccess, btnAdd, btnRemove };
		for (int i = 0; i < comps.length; i++)
			comps[i].setEnabled(bShareable);

		JPanel pnl = new JPanel(new BorderLayout(5, 5));
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pnl.add(pnlName, BorderLayout.NORTH);
		pnl.add(sp, BorderLayout.CENTER);
		pnl.add(pnlAdd, BorderLayout.SOUTH);
		return pnl;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == btnAdd)
		{
			String sUser = tfUser.getText().trim();
			// An empty ID is rejected, and so is an ID containing '|', because it would break the
			// user|access split. The owner is rejected too, compared without regard to case.
			if (sUser.length() == 0 || sUser.indexOf('|') >= 0 || sUser.equalsIgnoreCase(fld.getFolderOwner()))
			{
				MessageDialog.okMessage(TITLE, "Please enter the ID of another user.", this);
				return;
			}
			// An existing entry for the same user (exact match) is replaced, so adding u1 with
			// write after "u1|read" leaves only "u1|write". The loop runs backwards so that
			// removals do not shift entries not yet visited.
			for (int i = lmUsers.size() - 1; i >= 0; i--)
			{
				String s = (String) lmUsers.elementAt(i);
				if (s.substring(0, s.indexOf('|')).equals(sUser))
					lmUsers.removeElementAt(i);
			}
			lmUsers.addElement(sUser + "|" + cbAccess.getSelectedItem());
			tfUser.setText("");
			return;
		}
		if (src == btnRemove)
		{
			// The selected indices come in ascending order, and removing from the last one keeps
			// the earlier indices valid.
			int[] iSel = jlUsers.getSelectedIndices();
			for (int i = iSel.length - 1; i >= 0; i--)
				lmUsers.removeElementAt(iSel[i]);
			return;
		}
		// When apply returns false, the dialog stays open so the user can correct the input.
		if (src == btnOK && bEditable && !apply())
			return;
		setVisible(false);
		dispose();
	}

	/**
	 * Stores the changed rights and sharing in the folder. Returns false when the input is not
	 * acceptable.
	 */
	private boolean apply()
	{
		// There are six slots, the five rights plus the share flag, matching the length of
		// ownedProps compared below.
		boolean[] bProps = new boolean[6];
		for (int i = 0; i < RIGHTS.length; i++)
			bProps[i] = cbRights[i].isSelected();
		bProps[prFolder.PRP_SHARE] = cbShare.isSelected();
		String sShareName = tfShareName.getText().trim();
		// A share name is required only while sharing is switched on.
		if (bProps[prFolder.PRP_SHARE] && sShareName.length() == 0)
		{
			MessageDialog.okMessage(TITLE, "Please enter a share name.", this);
			return false;
		}
		Vector vUsers = new Vector();
		for (int i = 0; i < lmUsers.size(); i++)
			vUsers.addElement(lmUsers.elementAt(i));

		// Vector.equals compares element by element in order, so merely reordering the users also
		// counts as a change.
		boolean bChanged = !vUsers.equals(fld.getFolderPermissions());
		for (int i = 0; i < bProps.length; i++)
			if (bProps[i] != fld.ownedProps[i])
				bChanged = true;
		// The name only counts as changed while sharing is on, so editing the name of a share
		// being switched off is ignored.
		if (bProps[prFolder.PRP_SHARE] && !sShareName.equals(fld.getShareName()))
			bChanged = true;
		// With nothing changed, OK closes without marking the tree or touching the sharing data.
		if (!bChanged)
			return true;

		// Only shares, or folders inside one, appear in the global sharing data.
		boolean bSharedBefore = fld.isShare() || fld.getSharedParent() != null;
		// bSharedBefore has to be taken before this call, which may clear the share flag.
		// Otherwise switching sharing off would skip the rewrite and leave the old entry in the
		// sharing data.
		fld.setFolderPermissions(bProps, vUsers);
		if (bProps[prFolder.PRP_SHARE])
			fld.setShareName(sShareName);
		// This is set before the sharing update, so the folder's new settings stand even if that
		// update fails.
		LxPortal.LxTreeChanged = true;
		// The user's entries of the global sharing data are rewritten from the tree as it is now,
		// which also drops a folder that is no longer shared.
		if (bSharedBefore || fld.isShare())
		{
			// The update locks the sharing data, replaces all of this user's entries from the
			// whole tree, and releases the lock. A failure is only reported, and the dialog still
			// closes.
			String sErr = LxObjectWriter.addSharedFolder(fld);
			if (sErr != null)
				MessageDialog.okMessage(TITLE, sErr, this);
		}
		return true;
	}
}
