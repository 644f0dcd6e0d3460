import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
 * Modal dialog of the tree that lists folders (questions, question groups or connection
 * services of a connection) and lets the user pick some of them.
 */
public class ConnMonitorDialog extends JDialog implements ActionListener
{
	private Vector vItems;
	/**
	 * Null until a checked OK; Cancel and closing the window leave it null.
	 */
	private Vector vSelected = null;
	private String sItemName;
	private JList jlItems;
	private eSwingButton btnAll = new eSwingButton("Select All");
	private eSwingButton btnOK = new eSwingButton("OK");
	private eSwingButton btnCancel = new eSwingButton("Cancel");

	/**
	 * @param frame parent frame
	 * @param vItems the folders (LxFolder) to choose from
	 * @param sTitle dialog title
	 * @param sPrompt text shown above the list
	 * @param sHeader title of the list
	 * @param sItemName what one item is called, for messages
	 */
	public ConnMonitorDialog(Frame frame, Vector vItems, String sTitle, String sPrompt, String sHeader,
			String sItemName)
	{
		super(frame, sTitle, true);
		this.vItems = vItems;
		this.sItemName = sItemName;

		// Every item must be an LxFolder; the list shows its lxFolderName.
		String[] sNames = new String[vItems.size()];
		for (int i = 0; i < sNames.length; i++)
			sNames[i] = ((LxFolder) vItems.elementAt(i)).lxFolderName;
		jlItems = new JList(sNames);
		jlItems.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		LxPortal.setMainFont(jlItems);
		JScrollPane sp = new JScrollPane(jlItems);
		sp.setBorder(BorderFactory.createTitledBorder(sHeader));
		sp.setPreferredSize(new Dimension(360, 220));

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnAll.addActionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnAll);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		JPanel pnl = new JPanel(new BorderLayout(5, 5));
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pnl.add(new eSwingLabel(sPrompt), BorderLayout.NORTH);
		pnl.add(sp, BorderLayout.CENTER);
		pnl.add(pnlButtons, BorderLayout.SOUTH);
		getContentPane().add(pnl);
		pack();
		LxPortal.setDialogLocation(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnAll)
		{
			// Selects every row, first to last.
			jlItems.setSelectionInterval(0, vItems.size() - 1);
			return;
		}
		if (e.getSource() == btnOK)
		{
			int[] iSel = jlItems.getSelectedIndices();
			// OK with nothing selected keeps the dialog open.
			if (iSel.length == 0)
			{
				MessageDialog.okMessage(getTitle(), "Please select at least one " + sItemName + ", or use Cancel.", this);
				return;
			}
			vSelected = new Vector();
			// Selected items come in list order and are the objects of vItems themselves, not
			// copies.
			for (int i = 0; i < iSel.length; i++)
				vSelected.addElement(vItems.elementAt(iSel[i]));
		}
		else
			vSelected = null;
		setVisible(false);
		dispose();
	}

	/**
	 * The chosen folders, or null when the dialog was cancelled.
	 */
	public Vector getSelectedCM()
	{
		return vSelected;
	}
}
