import javax.swing.table.DefaultTableModel;

/**
 * Table model of the status tables: the program fills the cells, the user cannot edit them.
 */
public class StatusTableModel extends DefaultTableModel
{
	/**
	 * @param data rows of cell values
	 * @param sColumns column headers
	 */
	public StatusTableModel(Object[][] data, String[] sColumns)
	{
		super(data, sColumns);
	}

	/**
	 * @return always false: the cells are read-only for the user
	 */
	public boolean isCellEditable(int iRow, int iCol)
	{
		// Blocks only user edits; setValueAt from the program still changes cells.
		return false;
	}
}
