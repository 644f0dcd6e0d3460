/*
 * Runs a three-page modal wizard inside a CardLayout: a welcome text, a checkbox table of
 * candidate servers, and a password table. ctr tracks the page. Pressing Next on the second page
 * parses the checked rows and builds the password table, and Validate starts one login thread per
 * row. Each thread hands its result back through invokeLater, where successful OutPosts are
 * collected. Finish passes them to RemoteServers.addOutPost, while Cancel or the close box
 * disconnects them. Candidates arrive as "address;name" and appear in both tables as
 * "name[address]".
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Wizard dialog to get details of new remote servers from the user.
public class RemoteServersDlg extends JDialog implements ActionListener,
		WindowListener
{
	/**
	 * OutPosts whose login succeeded in the latest validation; emptied when validation starts and
	 * by Cancel.
	 */
	private Vector selOutPosts = new Vector(5);
	private RemoteServers remoteServers;
	private eChoiceTable RemoteServersSelTable;
	/**
	 * serversList holds the raw "address;name" entries given to the constructor, one per row of
	 * the selection table.
	 */
	private String[] serversList, columnNames = { "Server", "Select" };
	/**
	 * Lowercased "name[address]" labels checked on the selection page; created in makeRmtServerPnl
	 * and refilled by collectData.
	 */
	private Vector selServersList;
	private eSwingCheckBox selectAll;
	private eSwingButton finish, cancel;
	private CardLayout cLayout;
	private JPanel centerPnl, btnPnl, welcomePnl, authPnl;

	String title = "Add Remote Servers Wizard";
	String frameTitle = "Add Remote Servers";
	/**
	 * dataSend holds the selection rows (label, Boolean); dataOut is what the selection table
	 * returns when Next is pressed.
	 */
	private Object[][] dataSend, dataOut = null;
	/**
	 * Rows of the password table, one per selected server, columns as in names; rebuilt by
	 * makeAuthentication and shared by the model, renderer and login threads.
	 */
	Object[][] data = new String[0][5];
	/**
	 * One JPasswordField per row, drawn by the renderer so stored passwords show masked.
	 */
	private JPasswordField[] jpArr = null;
	String[] names = new String[]

	{ "Server", "Port", "User ID", "Password", "Status" };
	private String msg = "\nWelcome to the Add Remote Servers Wizard.\n\n\n"
			+ "This wizard helps you in adding one or more remote servers.\n"
			+ "With this wizard you can:\n\n" + "1. Select remote servers\n"
			+ "2. Authenticate and validate servers\n"
			+ "   a. Specify password for each selected server\n"
			+ "   b. Validate selected server(s)\n"
			+ "   c. Press Finish to add server(s) to Tree";
	private JTextPane msgLbl = new JTextPane();
	private eSwingButton nextBtn = new eSwingButton("Next"),
			prevBtn = new eSwingButton("Previous", 80, 23),
			validateBtn = new eSwingButton("Validate");
	private JScrollPane prevJsp;
	private JTable srvrTbl;
	private ServerTableModel stModel = new ServerTableModel(this);
	/**
	 * Current page: 0 welcome, 1 selection, 2 authentication, matching the order the cards are
	 * added to centerPnl.
	 */
	private int ctr = 0;
	/** The number of validation logins that have not reported yet. */
	private int iPending = 0;

	public RemoteServersDlg(Frame c, RemoteServers parent, String[] srvrsList)
	{
		// The owner is LxPortal.parentFrame, not the Frame argument; true makes the dialog modal.
		super(LxPortal.parentFrame, true);

		try
		{
			remoteServers = parent;
			serversList = srvrsList;
			setResizable(false);
			addWindowListener(this);
			setTitle(title);
			Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());
			centerPnl = new JPanel();
			centerPnl.setLayout(new CardLayout(5, 5));
			contentPane.add(centerPnl, "Center");
			centerPnl.setBorder(new BevelBorder(BevelBorder.LOWERED));

			// South panel is added for buttons
			btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
			finish = new eSwingButton("Finish");
			cancel = new eSwingButton("Cancel");
			selectAll = new eSwingCheckBox("Select All");
			selectAll.addActionListener(this);
			nextBtn.addActionListener(this);
			prevBtn.addActionListener(this);
			prevBtn.setEnabled(false);
			cancel.addActionListener(this);
			finish.setEnabled(false);
			finish.addActionListener(this);
			btnPnl.add(prevBtn);
			btnPnl.add(nextBtn);
			btnPnl.add(finish);
			btnPnl.add(cancel);
			contentPane.add(btnPnl, BorderLayout.SOUTH);
			// Cards are added Welcome, RemoteServers, Authentication, so CardLayout next and
			// previous step in the same order as ctr.
			makeWelcome();
			makeRmtServerPnl();
			authPnl = new JPanel();
			authPnl.setLayout(new BorderLayout());
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout());
			panel.add(validateBtn);
			panel.add(new JLabel("Specify password for each server and press Validate"));
			validateBtn.addActionListener(this);
			authPnl.add(panel, BorderLayout.SOUTH);
			centerPnl.add(authPnl, "Authentication");
			cLayout = (CardLayout) centerPnl.getLayout();
			cLayout.show(centerPnl, "Welcome");
		}
		catch (Exception ee)
		{
			myMesg(ee.getMessage());
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// The action command is the checkbox text, so the same box alternates between these two
		// branches by relabelling itself.
		if (cmd.equals("Select All"))
		{
			for (int i = 0; i < serversList.length; i++)
				RemoteServersSelTable.setValueAt(new Boolean(true), i, 1);

			selectAll.setText("Unselect All");
		}
		else if (cmd.equals("Unselect All"))
		{
			for (int i = 0; i < serversList.length; i++)
				RemoteServersSelTable.setValueAt(new Boolean(false), i, 1);

			selectAll.setText("Select All");
		}
		else if (e.getSource() == finish)

		{
			// Only servers that logged in during the last validation are added.
			for (int i = 0; i < selOutPosts.size(); i++)
				remoteServers.addOutPost((OutPost) selOutPosts.elementAt(i));

			dispose();

		}
		else if (e.getSource() == cancel)
		{
			selServersList = null;

			// Disconnect failures are ignored so the loop still reaches each remaining OutPost
			// before the dialog closes.
			for (int i = 0; i < selOutPosts.size(); i++)
			{
				OutPost op = (OutPost) selOutPosts.elementAt(i);

				try
				{
					op.disconnect();
				}
				catch (Exception e1)
				{
				}
			}

			selOutPosts.removeAllElements();
			dispose();
		}
		else
		{
			if (cmd.equalsIgnoreCase("Next"))
			{
				ctr += 1;

				// On entering the password page the checked rows must parse; if they do not, ctr
				// is rolled back and the page stays put.
				if (ctr == 2)
				{
					if (!collectData())
					{
						ctr -= 1;
						return;
					}

					// The table is rebuilt on each entry, so going back and returning starts again
					// with empty passwords.
					makeAuthentication();
				}

				cLayout.next(centerPnl);
				centerPnl.validate();
				validate();
				setEnabling(ctr);
			}
			else if (cmd.equalsIgnoreCase("Previous"))
			{
				ctr -= 1;
				cLayout.previous(centerPnl);
				centerPnl.validate();
				validate();
				setEnabling(ctr);
			}
			else if (cmd.equalsIgnoreCase("Validate"))
			{
				// Commits a password still being typed into data before the check reads it.
				TableCellEditor ce = srvrTbl.getCellEditor();

				if (ce != null)
					ce.stopCellEditing();

				if (isAllPWordsEntered())
					validateServers();
			}
		}
	}

	private boolean collectData()
	{
		// Cleared each time so that going back and reselecting keeps no old choices.
		selServersList.removeAllElements();
		dataOut = RemoteServersSelTable.getData();

		// Column 1 holds the Select flag, compared as text against "true".
		for (int i = 0; i < dataOut.length; i++)
			if (dataOut[i][1].toString().equalsIgnoreCase("true"))
				selServersList
						.addElement(((String) dataOut[i][0]).toLowerCase());

		if (selServersList.size() <= 0)
		{
			myMesg("No server selected, can't proceed.");
			return false;
		}

		try
		{
			for (int i = 0; i < selServersList.size(); i++)
			{
				String str = (String) selServersList.elementAt(i);
				int pos1 = str.indexOf("["), pos2 = str.lastIndexOf("]");
				String name = str.substring(0, pos1), addr = str.substring(
						pos1 + 1, pos2);

				if (name == null || addr == null)
				{
					myMesg("Error in collecting data in line " + str);
					return false;
				}
			}
		}
		catch (Exception e)
		{
			myMesg("Error in collecting data : " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Returns null rather than an empty Vector when no login succeeded.
	 */
	public Vector getSelectedOutposts()
	{
		if (selOutPosts == null || selOutPosts.isEmpty())
			return null;

		return selOutPosts;
	}

	/**
	 * The row count comes from selServersList and the cells from data, so data must have at least
	 * that many rows; makeAuthentication builds both from the same list.
	 */
	static class ServerTableModel extends AbstractTableModel
	{
		private final RemoteServersDlg dlg;

		ServerTableModel(RemoteServersDlg dialog)
		{
			dlg = dialog;
		}

		public int getColumnCount()
		{
			return dlg.names.length;
		}

		public String getColumnName(int column)
		{
			return dlg.names[column];
		}

		public int getRowCount()
		{
			if (dlg.selServersList == null)
				return 0;

			return dlg.selServersList.size();
		}

		public Object getValueAt(int row, int col)
		{
			if (dlg.data == null)
				return "";
			else
				return dlg.data[row][col];
		}

		/**
		 * Only the password column can be edited.
		 */
		public boolean isCellEditable(int row, int col)
		{
			if (col == 3) // pwd field
			{
				return true;
			}
			else
				return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
			if (dlg.data == null)
				return;

			// Writes to other columns are ignored; status updates go straight into data instead.
			if (col == 3)
			{
				dlg.data[row][3] = value;
				fireTableCellUpdated(row, 3);
			}
		}
	}

	/**
	 * Draws the password column with that row's JPasswordField so the text is masked; other
	 * columns use the default label.
	 */
	static class ServersTableRenderer extends DefaultTableCellRenderer
	{
		private final RemoteServersDlg dlg;

		ServersTableRenderer(RemoteServersDlg dialog)
		{
			dlg = dialog;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			if (column == 3) // pwd field
			{
				dlg.jpArr[row].setText((String) dlg.data[row][3]);
				return dlg.jpArr[row];
			}
			else
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
		}
	}

	private boolean isAllPWordsEntered()
	{
		int i = 0;

		for (i = 0; i < selServersList.size(); i++)
		{
			// Stops at the first row whose password is null or empty; reaching the end means all
			// are filled.
			if (data[i][3] == null || ((String) data[i][3]).length() <= 0)
				break;
		}

		if (i >= selServersList.size())
			return true;

		String str = (String) data[i][0];
		int pos = str.indexOf("[");

		// The prompt shows only the name part of "name[address]".
		if (pos > 0)
			str = str.substring(0, pos);

		srvrTbl.setRowSelectionInterval(i, i);
		myMesg("Please enter password for server " + str + ".");
		srvrTbl.setRowSelectionInterval(i, i);
		return false;
	}

	private void makeAuthentication()
	{
		// Fresh rows for the current selection: name[address], HOSTPORT, PROFILE as user ID, empty
		// password and Not Validated.
		data = new String[selServersList.size()][5];

		// create JPasswordFields for pwd entry field
		if (jpArr == null || jpArr.length != selServersList.size())
		{
			jpArr = new JPasswordField[selServersList.size()];

			for (int i = 0; i < selServersList.size(); i++)
				jpArr[i] = new JPasswordField();
		}

		for (int i = 0; i < selServersList.size(); i++)
		{
			data[i][0] = selServersList.elementAt(i);
			data[i][1] = "" + LxPortal.HOSTPORT;
			data[i][2] = LxPortal.PROFILE;
			data[i][3] = "";
			data[i][4] = "Not Validated";
			jpArr[i].setText("");
		}

		srvrTbl = new JTable(stModel)
		{
			// A new renderer for every cell; it draws column 3 through jpArr.
			public TableCellRenderer getCellRenderer(int r, int c)
			{
				return new ServersTableRenderer(RemoteServersDlg.this);
			}

			// With auto-resize on, the table fills the viewport only while the viewport is wider
			// than the table's preferred width; a narrower one gets horizontal scrolling.
			public boolean getScrollableTracksViewportWidth()
			{
				if (autoResizeMode != AUTO_RESIZE_OFF)
				{
					if (getParent() instanceof JViewport)
						return (((JViewport) getParent()).getWidth() > getPreferredSize().width);

					return false;
				}

				return true;
			}
		};
		srvrTbl.getTableHeader().setReorderingAllowed(false);
		TableColumnModel tcModel = srvrTbl.getColumnModel();

		if (tcModel != null)
		{
			int i = 0;
			// Widths go in order Server, Port, User ID, Password, Status; the model takes its
			// column count from names, so all five exist.
			TableColumn tCol = tcModel.getColumn(i++);
			tCol.setPreferredWidth(130);
			tCol.setMinWidth(100);
			tCol = tcModel.getColumn(i++);
			tCol.setPreferredWidth(40);
			tCol.setMinWidth(40);
			tCol = tcModel.getColumn(i++);
			tCol.setPreferredWidth(70);
			tCol.setMinWidth(70);
			tCol = tcModel.getColumn(i++);
			tCol.setPreferredWidth(75);
			tCol.setMinWidth(70);
			tCol = tcModel.getColumn(i++);
			tCol.setPreferredWidth(155);
			tCol.setMinWidth(120);
			// Editing uses its own JPasswordField, so typing is masked too.
			tcModel.getColumn(3).setCellEditor(
					new DefaultCellEditor(new JPasswordField()));
		}

		JScrollPane jsp = new JScrollPane(srvrTbl);

		// Revisiting the page swaps out the old scroll pane instead of stacking a second table.
		if (prevJsp != null)
			authPnl.remove(prevJsp);

		prevJsp = jsp;
		authPnl.add(jsp, BorderLayout.CENTER);
		stModel.fireTableDataChanged();
		srvrTbl.sizeColumnsToFit(-1);
	}

	private void makeRmtServerPnl()
	{
		dataSend = new Object[serversList.length][2];
		String srvr = null, hostName = null;

		for (int i = 0; i < serversList.length; i++)
		{
			srvr = serversList[i];
			StringTokenizer st = new StringTokenizer(srvr, ";");
			hostName = st.nextToken();

			String remName = st.nextToken(), srvrStr = new String(remName
					+ "[" + hostName + "]");
			dataSend[i][0] = srvrStr;
			dataSend[i][1] = new Boolean(false);
		}

		// A single candidate is checked up front and Select All is hidden.
		if (serversList.length == 1)
		{
			dataSend[0][1] = new Boolean(true);
			selectAll.setVisible(false);
		}
		else
			sortRemoteList();

		// Created here so that collectData and the model can use it before the password page
		// exists.
		selServersList = new Vector(1);
		RemoteServersSelTable = new eChoiceTable(dataSend, columnNames);
		JPanel local = new JPanel();
		local.setLayout(new BorderLayout());
		local.add(RemoteServersSelTable, BorderLayout.CENTER);
		JPanel local1 = new JPanel();
		local1.add(selectAll);
		local.add(local1, BorderLayout.SOUTH);
		centerPnl.add(local, "RemoteServers");
	}

	private void makeWelcome()
	{
		welcomePnl = new JPanel();
		welcomePnl.setLayout(new BorderLayout(20, 5));
		welcomePnl.setEnabled(false);
		msgLbl.setAlignmentX((float) 0.0);
		msgLbl.setText(msg);
		msgLbl.setEnabled(false);
		msgLbl.setBackground(SystemColor.inactiveCaptionText);
		welcomePnl.add(msgLbl, BorderLayout.CENTER);
		JPanel logoPnl = new JPanel(new GridLayout(5, 1, 10, 5));
		Image img = LxPortal.loadImage("/html/WizardWelcome.jpg");
		logoPnl.add(new JLabel(new ImageIcon(img)));
		welcomePnl.add(logoPnl, BorderLayout.WEST);
		centerPnl.add(welcomePnl, "Welcome");
		Font font = new Font("Dialog", Font.PLAIN, 12);
		msgLbl.setFont(font);
		welcomePnl.setVisible(true);
	}

	private void myMesg(String str)
	{
		MessageDialog.okMessage("Add Existing Servers", str, this);
	}

	/**
	 * Next is disabled on the last page and Previous on the first.
	 */
	private void setEnabling(int counter)
	{
		if (counter == 0)
		{
			prevBtn.setEnabled(false);
			nextBtn.setEnabled(true);
		}
		else if (counter == 2)
		{
			nextBtn.setEnabled(false);
			prevBtn.setEnabled(true);
		}
		else if (counter == 1)
		{
			prevBtn.setEnabled(true);
			nextBtn.setEnabled(true);
		}

		// ctr never exceeds 2 here, so each page change disables Finish; only a finished
		// validation enables it.
		if (counter < 3)
			finish.setEnabled(false);

	}

	/**
	 * Bubble sort by label, ignoring case; it moves only column 0, which keeps the rows consistent
	 * while every Select value is still false, as it is when makeRmtServerPnl calls it.
	 */
	public void sortRemoteList()
	{
		boolean finished = false;
		String rTemp = "";

		while (!finished)
		{
			finished = true;

			for (int i = 0; i < dataSend.length - 1; i++)
			{
				if (dataSend[i][0].toString().toLowerCase()
						.compareTo(dataSend[i + 1][0].toString().toLowerCase()) > 0)
				{
					rTemp = dataSend[i][0].toString();
					dataSend[i][0] = dataSend[i + 1][0];
					dataSend[i + 1][0] = rTemp;
					finished = false;
				}
			}
		}
	}

	private void validateServers()
	{
		srvrTbl.clearSelection();
		finish.setEnabled(false);

		for (int i = 0; i < selServersList.size(); i++)
			data[i][4] = "Validating...";

		stModel.fireTableDataChanged();
		prevBtn.setEnabled(false);
		validateBtn.setEnabled(false);
		// Earlier successes are dropped; only this round's logins count for Finish.
		selOutPosts.removeAllElements();

		// One login thread is started per row, and the method does not wait for them. Previous,
		// Validate and Finish come back when the last of them has reported (ServerThread).
		iPending = selServersList.size();

		// All counting happens on the event thread: this method runs from actionPerformed and each
		// thread lowers iPending inside invokeLater, so no locking is needed.
		for (int i = 0; i < selServersList.size(); i++)
			(new ServerThread(this, i)).start();
	}

	/**
	 * Logs in for one row of data, using the password typed into column 3.
	 */
	static class ServerThread extends Thread
	{
		int row = 0;
		private final RemoteServersDlg dlg;

		public ServerThread(RemoteServersDlg dialog, int i)
		{
			super("remServ");
			dlg = dialog;
			row = i;
		}

		public void run()
		{
			// The login runs off the event thread; its result is handed to the event thread.
			String str = (String) dlg.selServersList.elementAt(row);
			int pos1 = str.indexOf("["), pos2 = str.lastIndexOf("]");
			String name = str.substring(0, pos1), addr = str.substring(
					pos1 + 1, pos2);
			// Port and user ID come from LxPortal directly, the same values shown in the row's
			// read-only Port and User ID cells.
			final OutPost op = new OutPost(addr, name, LxPortal.HOSTPORT,
					LxPortal.PROFILE, (String) dlg.data[row][3], null);
			final String status = op.doJustLogin(true, 0);

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// A null status means the login succeeded. Any other value is shown as the
					// row's status. A login that ends after Cancel or the close box is
					// disconnected.
					if (!dlg.isDisplayable())
					{
						if (status == null)
							try
							{
								op.disconnect();
							}
							catch (Exception e1)
							{
							}
						return;
					}

					if (status == null)
						dlg.selOutPosts.addElement(op);

					dlg.data[row][4] = (status == null) ? "Login is successful" : status;
					dlg.stModel.fireTableDataChanged();

					// Finish is enabled even when every login failed; it then adds nothing, since
					// selOutPosts holds only successes.
					if (--dlg.iPending == 0)
					{
						dlg.prevBtn.setEnabled(true);
						dlg.validateBtn.setEnabled(true);
						dlg.finish.setEnabled(true);
					}
				}
			});
		}
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		// The close box cancels, so the servers that logged in are disconnected.
		cancel.doClick();
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Example: on a 1920x1080 screen winX = (1520/2)+50 = 810 and winY = (780/2)-80 = 310, a
		// 400x300 area centred, then shifted right 50 and up 80.
		int winX = ((screenSize.width - 400) / 2) + 50;
		int winY = ((screenSize.height - 300) / 2) - 80;

		setLocation(new Point(winX, winY));
	}
}
