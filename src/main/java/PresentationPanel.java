import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the output of a scan: a tree of its connections and their questions on the left, and on
 * the right the answer of the selected question (as a table, as text through DataDump, and its
 * log) or the events of the selected connection. The output is read with wrapDom from the
 * service file and the question, output and log files it names.
 */
@SuppressWarnings("serial")
public class PresentationPanel extends JPanel implements TreeSelectionListener {
	private JTree tree;
	private JPanel pnlRight;
	private boolean bShowEvents;

	/**
	 * A question in the tree, shown by its short description.
	 */
	static class QuestionNode {
		final Question question;

		QuestionNode(Question q) {
			question = q;
		}

		public String toString() {
			// Falls back to the question number when the short description is blank.
			String s = question.GetShortDescription();
			if (s == null || s.trim().length() == 0)
				s = "Question " + question.GetQuestionNumber();
			Answer a = question.getAnswer();
			// Marks questions whose answer has an event icon.
			if (a != null && a.hasEventIcon())
				s = "(!) " + s;
			return s;
		}
	}

	/**
	 * Reads a scan's output and builds the panel. Everything is read here, so the connection may
	 * be closed afterwards.
	 * @param frame the window the panel is meant for
	 * @param serviceFile path of the service file on the server
	 * @param urlBase base URL for reading the files over HTTP
	 * @param bEvents whether the events of a connection are shown
	 * @param con the server, null to read over HTTP only
	 * @param sTitle title of the tree root, null for the service file name
	 * @return the PresentationPanel, or a String with the error; "#stop#" when the error was
	 * already shown
	 */
	public static Object makePanel(JFrame frame, String serviceFile, String urlBase, boolean bEvents,
			LxmpConnection con, String sTitle) {
		// wrapDom reads the service file and every file it names now, so the panel needs no
		// connection later; con may be null.
		wrapDom wd = new wrapDom(null, urlBase, serviceFile, con);
		ScanData sd = wd.getScanData();
		// A null result means wrapDom has already shown its error, so "#stop#" tells the caller
		// not to show another one.
		if (sd == null)
			return "#stop#";
		if (sd.getConnections() == null || sd.getConnections().size() == 0)
			return "No output data found in " + serviceFile + ".";
		if (sTitle == null)
			sTitle = serviceFile.substring(serviceFile.lastIndexOf('/') + 1);
		return new PresentationPanel(sd, bEvents, sTitle);
	}

	private PresentationPanel(ScanData sd, boolean bEvents, String sTitle) {
		bShowEvents = bEvents;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(sTitle);
		Vector<ConnectionData> vConn = sd.getConnections();
		for (int i = 0; i < vConn.size(); i++) {
			ConnectionData cd = vConn.elementAt(i);
			DefaultMutableTreeNode nConn = new DefaultMutableTreeNode(cd);
			Vector<Question> vQuest = cd.getQuestionVector();
			// A connection whose question vector is null still gets a node, just without children.
			for (int j = 0; vQuest != null && j < vQuest.size(); j++)
				nConn.add(new DefaultMutableTreeNode(new QuestionNode(vQuest.elementAt(j))));
			root.add(nConn);
		}
		tree = new JTree(root);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// getRowCount grows as rows open, so this loop also reaches rows that earlier expansions
		// revealed.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		// The listener is added before the first selection is set below, so that selection fills
		// the right side.
		tree.addTreeSelectionListener(this);
		LxPortal.setMainFont(tree);

		pnlRight = new JPanel(new BorderLayout());
		JScrollPane spTree = new JScrollPane(tree);
		// Keeps the tree from being dragged narrower than 150 pixels.
		spTree.setMinimumSize(new Dimension(150, 100));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, spTree, pnlRight);
		split.setDividerLocation(220);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);

		// show the first question right away
		if (root.getChildCount() > 0) {
			DefaultMutableTreeNode first = (DefaultMutableTreeNode) root.getFirstChild();
			// A connection with no questions is selected itself.
			if (first.getChildCount() > 0)
				first = (DefaultMutableTreeNode) first.getFirstChild();
			tree.setSelectionPath(new TreePath(first.getPath()));
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		// This is null when the selection is cleared, which leaves the right side empty.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		// The old contents are removed first; revalidate and repaint are needed because components
		// change after layout.
		pnlRight.removeAll();
		if (node != null) {
			Object o = node.getUserObject();
			if (o instanceof QuestionNode)
				showQuestion(((QuestionNode) o).question);
			else if (o instanceof ConnectionData)
				showConnection((ConnectionData) o);
		}
		pnlRight.revalidate();
		pnlRight.repaint();
	}

	/**
	 * Shows the events of a connection (when events are shown), else its name.
	 */
	private void showConnection(ConnectionData cd) {
		JLabel lbl = new JLabel(" " + cd.toString());
		LxPortal.setMainFont(lbl);
		pnlRight.add(lbl, BorderLayout.NORTH);
		Vector<Events> vEv = cd.getEventVector();
		// With events turned off, "No events." is shown even when the connection has events.
		if (!bShowEvents || vEv == null || vEv.size() == 0) {
			pnlRight.add(new JLabel(" No events."), BorderLayout.CENTER);
			return;
		}
		String[][] sRows = new String[vEv.size()][];
		for (int i = 0; i < sRows.length; i++)
			sRows[i] = vEv.elementAt(i).getRow();
		pnlRight.add(new JScrollPane(makeTable(sRows, Events.columnNames)), BorderLayout.CENTER);
	}

	/**
	 * Shows a question's answer as table and text, and its log when there is one.
	 */
	private void showQuestion(Question q) {
		Answer a = q.getAnswer();
		String sDesc = q.GetDetailDescription();
		StringBuffer sbHead = new StringBuffer(sDesc == null ? "" : sDesc);
		if (a != null) {
			String[] sRun = a.getRunInfo();
			// getRunInfo is read as [exit code, start, end], so it must have at least three
			// entries. The end is shown only together with a start.
			if (sRun[1] != null && sRun[1].length() > 0)
				sbHead.append("\nStarted: ").append(sRun[1]).append("   Ended: ").append(sRun[2] == null ? "" : sRun[2]);
			if (sRun[0] != null && sRun[0].length() > 0)
				sbHead.append("   Exit code: ").append(sRun[0]);
		}
		JTextArea taHead = new JTextArea(sbHead.toString());
		taHead.setEditable(false);
		taHead.setLineWrap(true);
		taHead.setWrapStyleWord(true);
		taHead.setOpaque(false);
		pnlRight.add(taHead, BorderLayout.NORTH);

		JTabbedPane tabs = new JTabbedPane();
		if (a != null) {
			String[] sCols = a.getColumnNames();
			// The answer's own names are used only if they cover every column. Missing heads
			// become "Col #n": 3 columns and 2 names gives "Col #3".
			if (sCols == null || sCols.length < a.getColumnCount())
				sCols = q.getColumnNames();
			String[] sHeads = new String[a.getColumnCount()];
			for (int c = 0; c < sHeads.length; c++)
				sHeads[c] = (sCols != null && c < sCols.length) ? sCols[c] : "Col #" + (c + 1);
			String[][] sData = a.getMatrix();
			int iRows = a.getRowCount();
			// Transposes the table. With 2 rows and 3 columns it becomes 3 rows of [name, value of
			// row 1, value of row 2], headed "Column", "Row 1", "Row 2". With no columns only the
			// "Column" head remains.
			if (a.bChangeRowAndColumns) {
				// one row per column: its name, then the values of all rows
				String[][] sSwap = new String[sHeads.length][iRows + 1];
				for (int c = 0; c < sHeads.length; c++) {
					sSwap[c][0] = sHeads[c];
					for (int r = 0; r < iRows; r++)
						sSwap[c][r + 1] = sData[r][c];
				}
				sData = sSwap;
				iRows = sHeads.length;
				sHeads = new String[sSwap.length == 0 ? 1 : sSwap[0].length];
				sHeads[0] = "Column";
				for (int r = 1; r < sHeads.length; r++)
					sHeads[r] = "Row " + r;
			}
			// Only the first iRows rows of the matrix are shown, so the matrix must hold at least
			// that many.
			String[][] sRows = new String[iRows][];
			for (int r = 0; r < iRows; r++)
				sRows[r] = sData[r];
			tabs.addTab("Table", new JScrollPane(makeTable(sRows, sHeads)));

			// The Text tab gets the head row followed by the data rows, so DataDump is given iRows
			// + 1 rows.
			String[][] sText = new String[iRows + 1][];
			sText[0] = sHeads;
			for (int r = 0; r < iRows; r++)
				sText[r + 1] = sRows[r];
			tabs.addTab("Text", new DataDump(sText, q.GetShortDescription(), sHeads.length, iRows + 1));
			// RAW questions open on the Text tab, which is index 1.
			if ("RAW".equalsIgnoreCase(q.GetPresentationType()))
				tabs.setSelectedIndex(1);
		}
		String sLog = q.getLogInfo();
		// Blank logs get no tab. Without an answer or a log the tab pane stays empty.
		if (sLog != null && sLog.trim().length() > 0) {
			JTextArea taLog = new JTextArea(sLog);
			taLog.setEditable(false);
			tabs.addTab("Log", new JScrollPane(taLog));
		}
		pnlRight.add(tabs, BorderLayout.CENTER);
	}

	/**
	 * A read-only table.
	 */
	private static JTable makeTable(String[][] sRows, String[] sHeads) {
		DefaultTableModel model = new DefaultTableModel(sRows, sHeads) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		JTable table = new JTable(model);
		// With auto resize off, columns keep the widths calcColumnSizes computes and the table
		// scrolls sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		TableView.calcColumnSizes(table, null);
		return table;
	}
}
