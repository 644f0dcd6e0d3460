import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog that adds an existing configuration to a service folder. It lists the
 * configuration files of the folder's service directory on the server (the user's own and the
 * default ones) that are not yet in the tree, and asks for the name shown in the tree.
 */
public class ConfigDialog extends JDialog implements ActionListener, ListSelectionListener
{
	private static final String TITLE = "Add Existing Configuration";

	private String sError = null;
	private boolean bCancelled = true;
	private String sServerFileName = null;
	private String sTreeName = null;
	private String[] sFiles;
	private JList jlFiles;
	private eSwingTextField tfName = new eSwingTextField("", 200, 20);
	private eSwingButton btnOK = new eSwingButton("OK");
	private eSwingButton btnCancel = new eSwingButton("Cancel");

	/**
	 * Reads the list of configurations; getError() tells whether that worked.
	 * @param lxmp connection to the server of the folder
	 * @param tt the tree (knows the configurations already added)
	 * @param sf the service folder to add to
	 */
	public ConfigDialog(LxmpConnection lxmp, TestTree tt, ServiceFolder sf)
	{
		// Modal on the portal frame: showing it blocks until OK or Cancel.
		super(LxPortal.parentFrame, TITLE, true);

		// A server failure comes back as one entry starting with "#error#"; substring(7) drops
		// those seven characters.
		String[] sAll = ConfigLib.getConfigurations(LxPortal.getFullPath(1, sf.getSubDirectory()), 1, lxmp);
		// A null list is not an error here; it ends below as "no configuration available".
		if (sAll != null && sAll.length == 1 && sAll[0].startsWith("#error#"))
		{
			sError = "Unable to list the configurations.\nDetails: " + sAll[0].substring(7);
			return;
		}
		// Configurations already in the tree for this server and service are left out.
		Vector vInTree = null;
		// Without a sub-directory nothing is left out.
		if (sf.getSubDirectory() != null)
			vInTree = tt.getExistingConfigurations(sf.getSubDirectory(), sf.srvRef);
		Vector vFiles = new Vector();
		for (int i = 0; sAll != null && i < sAll.length; i++)
		{
			boolean bFound = false;
			// Matching is by exact, case-sensitive server file name.
			for (int j = 0; vInTree != null && j < vInTree.size(); j++)
				if (sAll[i].equals(((Configuration) vInTree.elementAt(j)).getServerFileName()))
					bFound = true;
			if (!bFound)
				vFiles.addElement(sAll[i]);
		}
		// On either error the constructor returns before any widget is built, so callers check
		// getError() before showing the dialog.
		if (vFiles.size() == 0)
		{
			sError = "No configuration available to add to folder " + sf.lxFolderName + ".";
			return;
		}
		sFiles = new String[vFiles.size()];
		vFiles.copyInto(sFiles);

		jlFiles = new JList(sFiles);
		jlFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlFiles.addListSelectionListener(this);
		LxPortal.setMainFont(jlFiles);
		JScrollPane sp = new JScrollPane(jlFiles);
		sp.setBorder(BorderFactory.createTitledBorder("Configurations"));
		sp.setPreferredSize(new Dimension(360, 180));

		JPanel pnlName = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		pnlName.add(new eSwingLabel("Name in tree"));
		pnlName.add(tfName);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		JPanel pnlSouth = new JPanel(new BorderLayout());
		pnlSouth.add(pnlName, BorderLayout.NORTH);
		pnlSouth.add(pnlButtons, BorderLayout.SOUTH);

		JPanel pnl = new JPanel(new BorderLayout(5, 5));
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pnl.add(new eSwingLabel("Select the configuration to add to folder " + sf.lxFolderName), BorderLayout.NORTH);
		pnl.add(sp, BorderLayout.CENTER);
		pnl.add(pnlSouth, BorderLayout.SOUTH);
		getContentPane().add(pnl);
		pack();
		LxPortal.setDialogLocation(this);
		// Done last, after the listener is added, so valueChanged fills the name field for the
		// first entry.
		jlFiles.setSelectedIndex(0);
	}

	/**
	 * Proposes the tree name from the file name: the part before the first '@', '_' as blank.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		String s = (String) jlFiles.getSelectedValue();
		if (s == null)
			return;
		int i = s.indexOf('@');
		tfName.setText((i > 0 ? s.substring(0, i) : s).replace('_', ' '));
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnOK)
		{
			String sName = tfName.getText().trim();
			// A blank name or no selection keeps the dialog open.
			if (jlFiles.getSelectedValue() == null || sName.length() == 0)
			{
				MessageDialog.okMessage(TITLE, "Please select a configuration and enter a name.", this);
				return;
			}
			sServerFileName = (String) jlFiles.getSelectedValue();
			sTreeName = sName;
			bCancelled = false;
		}
		// Cancel, and closing the window, leave bCancelled true; only a checked OK clears it.
		setVisible(false);
		dispose();
	}

	/**
	 * Why the dialog cannot be shown, or null.
	 */
	public String getError()
	{
		return sError;
	}

	public boolean isCancelled()
	{
		return bCancelled;
	}

	/**
	 * The chosen configuration file (name@owner@host.txt), or null.
	 */
	public String getServerFileName()
	{
		return sServerFileName;
	}

	/**
	 * The name the configuration gets in the tree, or null.
	 */
	public String getTreeName()
	{
		return sTreeName;
	}
}
