import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The customized-scan wizard (modal). Page 1 picks one connection of the folder's server, page 2
 * the questions of that connection (with the description of the question under the cursor, read
 * through LxQuestion), page 3 (NowLater) the task name and when to run it. Finish builds the
 * scan's plan from the (question, connection) pairs with MultiplePlanCreator, starts it now or at
 * the chosen time, and hands back a customized-scan Channel that carries the plan.
 */
public class CustomWizardComp extends JDialog implements ActionListener, ListSelectionListener
{
	private static final int PAGES = 3;

	private LxmpConnection lxmp;
	private LxActionListener lxal;
	private Folder fldParent;
	private Channel chEdit;
	private boolean bRename;
	private Channel chResult = null;
	/** True unless Finish completed. */
	protected boolean bCancelled = true;

	private Vector vConns;
	private Vector vQuestions = new Vector();
	private Hashtable htDesc = new Hashtable();
	private int iPage = 0;
	private JPanel pnlCards;
	private CardLayout cards = new CardLayout(5, 5);
	private eSwingButPanel btnPnl = new eSwingButPanel();
	private eSwingComboBox cbConns = new eSwingComboBox();
	private JList jlQuestions = new JList();
	private JTextArea taDesc = new JTextArea(4, 40);
	private NowLater nowLater;

	/**
	 * Shows the wizard for a new customized scan in folder and returns when it is closed.
	 * @param frame parent frame
	 * @param folder the folder that gets the scan (its server's connections are offered)
	 * @param title dialog title
	 * @param w width
	 * @param h height
	 * @param tt the tree
	 * @param lxmp connection to the folder's server
	 */
	public CustomWizardComp(Frame frame, Folder folder, String title, int w, int h, TestTree tt, LxmpConnection lxmp)
	{
		this(frame, title, w, h, tt.getConnectionsList(folder), folder, tt, lxmp, null, true);
	}

	/**
	 * Builds and shows the wizard; with chEdit the scan chEdit is redone under its plan name
	 * (a new name only when bRename).
	 */
	protected CustomWizardComp(Frame frame, String title, int w, int h, Vector vConns, Folder fldParent,
			LxActionListener lxal, LxmpConnection lxmp, Channel chEdit, boolean bRename)
	{
		super(frame, title, true);
		this.vConns = (vConns == null) ? new Vector() : vConns;
		this.fldParent = fldParent;
		this.lxal = lxal;
		this.lxmp = lxmp;
		this.chEdit = chEdit;
		this.bRename = bRename;

		for (int i = 0; i < this.vConns.size(); i++)
			cbConns.addItem(((LxFolder) this.vConns.elementAt(i)).lxFolderName);
		JPanel pnlConn = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		pnlConn.add(new eSwingLabel("Connection"));
		pnlConn.add(cbConns);
		JPanel pnl0 = new JPanel(new BorderLayout(5, 5));
		pnl0.add(new ImageMsgPanel(null,
				"This wizard creates a customized scan: a task that runs questions of your choice on one connection.\n"
				+ "First choose the connection, then its questions, then the name of the task and when it runs.",
				w - 40, 80), BorderLayout.NORTH);
		pnl0.add(pnlConn, BorderLayout.CENTER);

		jlQuestions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlQuestions.addListSelectionListener(this);
		LxPortal.setMainFont(jlQuestions);
		JScrollPane spQ = new JScrollPane(jlQuestions);
		spQ.setBorder(BorderFactory.createTitledBorder("Questions"));
		spQ.setPreferredSize(new Dimension(w - 40, h - 230));
		taDesc.setEditable(false);
		taDesc.setLineWrap(true);
		taDesc.setWrapStyleWord(true);
		LxPortal.setMainFont(taDesc);
		JScrollPane spD = new JScrollPane(taDesc);
		spD.setBorder(BorderFactory.createTitledBorder("Description"));
		JPanel pnl1 = new JPanel(new BorderLayout(5, 5));
		pnl1.add(new eSwingLabel("Select the questions to be run in the scan"), BorderLayout.NORTH);
		pnl1.add(spQ, BorderLayout.CENTER);
		pnl1.add(spD, BorderLayout.SOUTH);

		nowLater = new NowLater(null, btnPnl);
		if (chEdit != null)
		{
			nowLater.planname.setText(chEdit.lxFolderName);
			// NowLater switches the field's enabled state itself, so a fixed name is made read-only.
			nowLater.planname.setEditable(bRename);
		}

		pnlCards = new JPanel(cards);
		pnlCards.add(pnl0, "0");
		pnlCards.add(pnl1, "1");
		pnlCards.add(nowLater, "2");

		btnPnl.addSwingButPanelListener(this);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(pnlCards, BorderLayout.CENTER);
		getContentPane().add(btnPnl, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(w, h);
		LxPortal.setDialogLocation(this);
		showPage(0);
		setVisible(true);
	}

	private void showPage(int i)
	{
		iPage = i;
		cards.show(pnlCards, "" + i);
		btnPnl.setBackEnabled(i > 0);
		btnPnl.setNextEnabled(i < PAGES - 1);
		btnPnl.setFinishEnabled(i == PAGES - 1);
		if (i == PAGES - 1)
			nowLater.requestFocus(0);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Cancel"))
		{
			setVisible(false);
			dispose();
		}
		else if (cmd.equals("<Back"))
			showPage(iPage - 1);
		else if (cmd.equals("Next>"))
		{
			String msg = (iPage == 0) ? loadQuestions() : null;
			if (iPage == 1 && jlQuestions.getSelectedIndices().length == 0)
				msg = "Please select at least one question.";
			if (msg != null)
				MessageDialog.okMessage(getTitle(), msg, this);
			else
				showPage(iPage + 1);
		}
		else if (cmd.equals("Finish"))
		{
			String msg = finish();
			if (msg != null)
			{
				MessageDialog.okMessage(getTitle(), msg, this);
				return;
			}
			bCancelled = false;
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Lists the questions (ConnectionMonitor folders) below the chosen connection.
	 */
	private String loadQuestions()
	{
		int iConn = cbConns.getSelectedIndex();
		if (iConn < 0)
			return "No connection available.";
		LxFolder cf = (LxFolder) vConns.elementAt(iConn);
		vQuestions.removeAllElements();
		Vector vNames = new Vector();
		Enumeration en = cf.depthFirstEnumeration();
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if (o instanceof ConnectionMonitor && ((ConnectionMonitor) o).getMonitorQuestion() != null)
			{
				vQuestions.addElement(o);
				vNames.addElement(((LxFolder) o).lxFolderName);
			}
		}
		if (vQuestions.size() == 0)
			return "Connection " + cf.lxFolderName + " has no questions.\nPlease add questions to the connection first.";
		jlQuestions.setListData(vNames);
		taDesc.setText("");
		return null;
	}

	/**
	 * Shows the description of the question last clicked, read from the server once.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int i = jlQuestions.getLeadSelectionIndex();
		if (e.getValueIsAdjusting() || i < 0 || i >= vQuestions.size())
			return;
		ConnectionMonitor cm = (ConnectionMonitor) vQuestions.elementAt(i);
		String sKey = cm.group + "/" + cm.getMonitorQuestion();
		String sDesc = (String) htDesc.get(sKey);
		if (sDesc == null)
		{
			try
			{
				String[] sInfo = new LxQuestion(lxmp, cm.group, cm.getMonitorQuestion(), LxQuestion.EXISTING_QUESTION)
						.getQuestion();
				// [17] is the long description, [1] the short one.
				sDesc = (sInfo[17] != null) ? sInfo[17] : sInfo[1];
			}
			catch (JHLException ex)
			{
				sDesc = "Description not available: " + ex.getMessage();
			}
			if (sDesc == null)
				sDesc = "";
			htDesc.put(sKey, sDesc.trim());
		}
		taDesc.setText((String) htDesc.get(sKey));
		taDesc.setCaretPosition(0);
	}

	/**
	 * Builds and starts the scan; returns an error text, or null when done.
	 */
	private String finish()
	{
		String msg = nowLater.validateName();
		if (msg != null)
			return msg;
		String sName = nowLater.getPlanName();
		boolean bNewName = (chEdit == null) || !sName.equals(chEdit.lxFolderName);
		if (bNewName && fldParent != null && lxal.checkDuplicateName(fldParent, sName))
			return "An item with name " + sName + " already exists in folder " + fldParent.lxFolderName + ".";
		String sStart = null;
		if (nowLater.getRadioValue().equals("Later"))
		{
			sStart = nowLater.getPlanDate(true);
			if (sStart == null)
				return "Please choose when the task is to be started.";
		}

		// The scan being redone loses its old plan first, so the plan name stays unique.
		if (chEdit != null && chEdit.getChannelPlanName() != null)
		{
			try
			{
				if (!Plan.deletePlan(lxmp, chEdit.getChannelPlanName()))
					LxmpUtils.DebgMesg("CustomWizardComp: old scan " + chEdit.getChannelPlanName() + " not deleted");
			}
			catch (Exception ex)
			{
				LxmpUtils.DebgMesg("CustomWizardComp: " + ex.getMessage());
			}
		}

		ConnectionFolder cf = (ConnectionFolder) vConns.elementAt(cbConns.getSelectedIndex());
		String sProfile = cf.getConnectionProfile().getProfileName();
		Plan plan;
		try
		{
			MultiplePlanCreator mpc = new MultiplePlanCreator(sName, lxmp);
			int[] iSel = jlQuestions.getSelectedIndices();
			for (int i = 0; i < iSel.length; i++)
				mpc.appendData(((ConnectionMonitor) vQuestions.elementAt(iSel[i])).getMonitorQuestion(), sProfile, "$");
			plan = mpc.getPlan("");
			mpc.clearLxmpConnection();
			plan.setPlanType(1);
		}
		catch (MPCException ex)
		{
			return "The scan could not be created.\nReason: " + ex.getMessage();
		}

		Channel ch = chEdit;
		if (ch == null)
			ch = new Channel(Channel.CUSTOMIZED_CHANNEL);
		ch.setLxFolderName(sName);
		ch.setChannelPlan(plan);
		chResult = ch;
		if (chEdit != null)
			LxPortal.LxTreeChanged = true;
		try
		{
			if (!plan.executePlan(LxPortal.PROFILE, sName + "- CustomScan", "Display", sStart))
				MessageDialog.okMessage(getTitle(), "The scan was created but not started.\nReason: " + plan.getErrorDetails(), this);
		}
		catch (JHLException ex)
		{
			MessageDialog.okMessage(getTitle(), "The scan was created but not started.\nReason: " + ex.getMessage(), this);
		}
		return null;
	}

	/**
	 * The new customized scan, or null when the wizard was cancelled.
	 */
	public Channel getChannel()
	{
		return chResult;
	}
}
