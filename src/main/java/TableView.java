import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Helpers for the look of tables.
 */
public class TableView
{
	/**
	 * Sets the preferred column widths of a table.
	 * @param table the table
	 * @param iWidths width per column in pixels, or null to fit each column to its header and
	 *        cells
	 */
	public static void calcColumnSizes(JTable table, int[] iWidths)
	{
		for (int iCol = 0; iCol < table.getColumnCount(); iCol++)
		{
			TableColumn column = table.getColumnModel().getColumn(iCol);
			if (iWidths != null)
			{
				if (iCol < iWidths.length)
					column.setPreferredWidth(iWidths[iCol]);
				// Columns beyond the array keep their current width.
				continue;
			}
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null)
				renderer = table.getTableHeader().getDefaultRenderer();
			// Row -1 renders the header so its width is counted.
			Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(),
					false, false, -1, iCol);
			int iWidth = comp.getPreferredSize().width;
			for (int iRow = 0; iRow < table.getRowCount(); iRow++)
			{
				// Every cell is rendered once, so the time grows with the row count.
				comp = table.prepareRenderer(table.getCellRenderer(iRow, iCol), iRow, iCol);
				iWidth = Math.max(iWidth, comp.getPreferredSize().width);
			}
			// For example, a widest cell of 80, spacing 1 and 4 extra gives 85.
			column.setPreferredWidth(iWidth + table.getIntercellSpacing().width + 4);
		}
	}
}
