import javax.swing.table.DefaultTableModel;

/**
 * Table model of the connections of a configuration. It starts empty and is filled with
 * setDataVector; the cells are changed by the program only, not edited in the table.
 */
public class MyTableModel extends DefaultTableModel
{
	/**
	 * @return always false: the cells are read-only for the user
	 */
	public boolean isCellEditable(int iRow, int iCol)
	{
		// Only editing in the table is refused; setValueAt and setDataVector still change cells
		// from code.
		return false;
	}
}
