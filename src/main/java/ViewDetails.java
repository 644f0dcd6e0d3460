import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Non-modal dialog that lists the parameters and values of a connection in a read-only table.
 */
public class ViewDetails extends JDialog implements ActionListener
{
	/**
	 * @param owner the configuration dialog that owns this one
	 * @param sTitle title of the dialog
	 * @param sHeaders column headers
	 * @param sData rows of the table
	 * @param iWidths width per column in pixels
	 * @param iWidth width of the dialog
	 * @param iHeight height of the dialog
	 */
	public ViewDetails(ViewConfiguration owner, String sTitle, String[] sHeaders, String[][] sData,
			int[] iWidths, int iWidth, int iHeight)
	{
		// Non-modal, so the owning configuration dialog stays usable while the details are open.
		super(owner, sTitle, false);
		// Closing the window frees the dialog the same way the Close button does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(iWidth, iHeight);

		JTable table = new JTable(new StatusTableModel(sData, sHeaders));
		// Only the last column takes up changes of the table width, so the widths set for the
		// other columns hold.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Columns stay in the order of sHeaders and sData.
		table.getTableHeader().setReorderingAllowed(false);
		LxPortal.setMainFont(table);
		TableView.calcColumnSizes(table, iWidths);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		eSwingButton btnClose = new eSwingButton("Close");
		btnClose.setToolTipText("Close window");
		btnClose.addActionListener(this);
		pnlButton.add(btnClose);
		getContentPane().add(pnlButton, BorderLayout.SOUTH);
	}

	/**
	 * Close pressed.
	 * @param e the button press
	 */
	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
