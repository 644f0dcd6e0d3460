import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Scrolled table for choosing rows: the Boolean cells show as check boxes the user can tick,
 * the other cells are read-only. The table works on the data array it was given, so getData
 * returns the choices made.
 */
public class eChoiceTable extends JPanel
{
	/** The table. */
	public JTable table1;
	/** The scroll pane around the table. */
	public JScrollPane scrollPane;

	private Object[][] data;
	private String[] sColumns;
	/**
	 * -1 means no row is fixed, and an iMaxChecked of 0 or less means there is no limit.
	 */
	private int iFixedRow = -1;
	private int iMaxChecked = 0;

	/**
	 * @param data rows of cell values, Boolean for the check box columns
	 * @param sColumns column headers
	 */
	public eChoiceTable(Object[][] data, String[] sColumns)
	{
		super(new BorderLayout());
		this.data = data;
		this.sColumns = sColumns;
		table1 = new JTable(new ChoiceModel());
		table1.getTableHeader().setReorderingAllowed(false);
		LxPortal.setMainFont(table1);
		scrollPane = new JScrollPane(table1);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * @return the data array with the current choices
	 */
	public Object[][] getData()
	{
		return data;
	}

	/**
	 * Sets a cell, as a tick by the user would (the limits of fixedRow apply).
	 * @param value new value
	 * @param iRow row of the cell
	 * @param iCol column of the cell
	 */
	public void setValueAt(Boolean value, int iRow, int iCol)
	{
		table1.getModel().setValueAt(value, iRow, iCol);
	}

	/**
	 * Limits the choice: one row stays as it is (ticked), and at most a number of rows can be
	 * ticked; a tick beyond that is refused with a beep.
	 * @param iRow row that cannot be unticked, -1 for none
	 * @param iMax most rows ticked at the same time, 0 or less for no limit
	 */
	public void fixedRow(int iRow, int iMax)
	{
		iFixedRow = iRow;
		iMaxChecked = iMax;
	}

	private int countChecked(int iCol)
	{
		int iCount = 0;
		// Counts the ticks in one column over all rows, the fixed row included.
		for (int i = 0; i < data.length; i++)
			if (Boolean.TRUE.equals(data[i][iCol]))
				iCount++;
		return iCount;
	}

	/**
	 * Model on the data array: Boolean cells are editable check boxes.
	 */
	class ChoiceModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return data.length;
		}

		public int getColumnCount()
		{
			return sColumns.length;
		}

		public String getColumnName(int iCol)
		{
			return sColumns[iCol];
		}

		public Class getColumnClass(int iCol)
		{
			// The class is taken from the first row, so a Boolean there makes the column show
			// check boxes. With no rows, or a null in the first row, the column shows plain text.
			if (data.length > 0 && data[0][iCol] != null)
				return data[0][iCol].getClass();
			return Object.class;
		}

		public Object getValueAt(int iRow, int iCol)
		{
			return data[iRow][iCol];
		}

		public boolean isCellEditable(int iRow, int iCol)
		{
			// The fixed row is read-only in every column, not only in the check box column.
			return data[iRow][iCol] instanceof Boolean && iRow != iFixedRow;
		}

		public void setValueAt(Object value, int iRow, int iCol)
		{
			if (!isCellEditable(iRow, iCol))
				return;
			// Only a new tick is measured against the limit. For example, with a limit of 3 and 3
			// rows ticked, a fourth tick beeps, but unticking always passes.
			if (Boolean.TRUE.equals(value) && !Boolean.TRUE.equals(data[iRow][iCol])
					&& iMaxChecked > 0 && countChecked(iCol) >= iMaxChecked)
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			// Written into the caller's array, so getData and the caller see the choice.
			data[iRow][iCol] = value;
			fireTableCellUpdated(iRow, iCol);
		}
	}
}
