import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Titled list from which several options can be selected.
 */
public class LxSelectionList extends JPanel
{
	/**
	 * The list shows this model, so the constructor and setOptions change the options only through
	 * it.
	 */
	private DefaultListModel lmOptions = new DefaultListModel();
	private JList jlOptions = new JList(lmOptions);

	/**
	 * @param parent dialog that holds the list
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 * @param sTitle title above the list
	 * @param sOptions options to choose from, or null
	 * @param sSelected options to show selected, or null
	 */
	public LxSelectionList(JDialog parent, int iWidth, int iHeight, String sTitle, String[] sOptions,
			String[] sSelected)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(sTitle));
		setPreferredSize(new Dimension(iWidth, iHeight));
		jlOptions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		LxPortal.setMainFont(jlOptions);
		add(new JScrollPane(jlOptions), BorderLayout.CENTER);

		// Options go in before the selection is applied, because a selected value is looked up by
		// its index in the model.
		if (sOptions != null)
			for (int i = 0; i < sOptions.length; i++)
				lmOptions.addElement(sOptions[i]);
		if (sSelected != null)
			for (int i = 0; i < sSelected.length; i++)
			{
				// A selected value that equals no option gives -1 and is skipped without notice.
				int iInx = lmOptions.indexOf(sSelected[i]);
				if (iInx >= 0)
					jlOptions.addSelectionInterval(iInx, iInx);
			}
	}

	/**
	 * Replaces the options by the items of a combo box; nothing is selected then.
	 * @param combo combo box holding the options
	 */
	public void setOptions(eSwingComboBox combo)
	{
		// Removing all elements also drops the list's selection, so none of the new options is
		// selected.
		lmOptions.removeAllElements();
		for (int i = 0; i < combo.getItemCount(); i++)
			lmOptions.addElement(combo.getItemAt(i));
	}

	/**
	 * @return the selected options in list order (empty when none)
	 */
	public Vector getSelectedList()
	{
		// Values come in ascending index order; with no selection the Vector is empty, never null.
		return new Vector(jlOptions.getSelectedValuesList());
	}
}
