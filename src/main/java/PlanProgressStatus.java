import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The plans tool (ToolObj.TOOL_PLANS): lists the active scans of the user on the portal's server
 * and shows the progress of the chosen one in a PlanProgressComponent. Also holds the table titles
 * of the execution status dialog and the mailing of scan output.
 */
@SuppressWarnings("serial")
public class PlanProgressStatus extends eSwingApplet implements ActionListener {
	/** Column headers of the plan table (server, configuration, status). */
	public static final String[] planTitle = { "Server", "Configuration", "Status" };
	/** Row labels of the plan details table. */
	public static final String[] descTitle = { "User Profile", "User Service", "Scan Name", "Scan Sequence",
			"Scan Status", "Short Description", "Question", "Start Date/Time", "Current Date/Time",
			"End Date/Time", "Output" };
	/** Column headers of the plan details table. */
	public static final String[] descTableTitle = { "Parameter", "Value" };

	private static final String sTitle = "Scan Progress";

	private LxmpConnection lxmpCon;
	private eSwingComboBox cbPlans;
	private eSwingButton btnRefresh, btnShow, btnClose;
	private JPanel pnlCenter;
	private PlanProgressComponent ppc;
	/** Unique plan names, in the order of the combo box. */
	private String[] sPlanIds;
	private boolean bDestroyed = false;

	public PlanProgressStatus() {}

	/**
	 * Mails a file from the server with the mailer's settings.
	 * @param urlInfo where the file is when it has to be read over HTTP
	 * @param mailer the mail settings
	 * @param con the server the file is on
	 * @param sFile the file to attach
	 * @return null when sent, "#bad" when no connection to the SMTP server (already reported),
	 * else the error text
	 */
	public static String sendMail(URLInfo urlInfo, Mailer mailer, LxmpConnection con, String sFile) {
		// A new client is built for each mail from the mailer's current settings.
		smtpClient smtp = new smtpClient(mailer.smtpServer, mailer.smtpPort, mailer.mailTo, mailer.mailFrom);
		smtp.setSubject(mailer.mailSubject);
		smtp.setBody(mailer.mailBody);
		return smtp.send(urlInfo, con, sFile);
	}

	/**
	 * Opens a connection to the server and builds the list of scans.
	 */
	public void init() {
		setStyle(sTitle);
		// The tool stays disabled while it is open; every exit path, the failed init here and
		// destroy, must enable it again.
		ToolObj.setToolEnabled(ToolObj.TOOL_PLANS, false);
		try {
			lxmpCon = new LxmpConnection();
			lxmpCon.openLxmpConnection();
		} catch (Exception e) {
			MessageDialog.okMessage(sTitle, "No connection to the server.\n" + e.getMessage());
			setInitFailed(true);
			ToolObj.setToolEnabled(ToolObj.TOOL_PLANS, true);
			return;
		}
		cbPlans = new eSwingComboBox();
		btnShow = new eSwingButton("Show");
		btnShow.setToolTipText("Show the progress of the selected scan");
		btnShow.addActionListener(this);
		btnRefresh = new eSwingButton("Refresh");
		btnRefresh.setToolTipText("Read the list of scans again");
		btnRefresh.addActionListener(this);
		btnClose = new eSwingButton("Close");
		btnClose.addActionListener(this);

		JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		pnlTop.add(new eSwingLabel("Scan"));
		pnlTop.add(cbPlans);
		pnlTop.add(btnShow);
		pnlTop.add(btnRefresh);
		JPanel pnlBottom = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		pnlBottom.add(btnClose);
		pnlCenter = new JPanel(new BorderLayout());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlTop, BorderLayout.NORTH);
		getContentPane().add(pnlCenter, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
		// This must come after the combo box and the Show button exist, because refreshList fills
		// the one and enables the other.
		refreshList();
	}

	/**
	 * Fills the combo box with the user's active scans (LDF.PLN_ACTIVE A:&lt;user&gt;@&lt;host&gt;).
	 */
	private void refreshList() {
		String[] sPairs = null;
		try {
			// The filter has no plan name after ';', so it lists all active scans of this user on
			// this host.
			sPairs = Plan.getActivePlans(lxmpCon, LxPortal.PROFILE + "@" + LxPortal.sHostName + ";");
		} catch (JHLException e) {
			MessageDialog.okMessage(sTitle, e.getMessage());
		}
		cbPlans.removeAllItems();
		// The reply is (unique name, state) pairs; an odd trailing entry is dropped by the
		// division.
		int iCount = (sPairs == null) ? 0 : sPairs.length / 2;
		sPlanIds = new String[iCount];
		for (int i = 0; i < iCount; i++) {
			sPlanIds[i] = sPairs[2 * i];
			// The label is built from the unique name and its state, e.g. "#nd00042@user@host-3"
			// in state Running shows "#nd00042-3 [Running]".
			cbPlans.addItem(Plan.parsePlanName(sPairs[2 * i]) + "-" + Plan.ExtractSequenceNumber(sPairs[2 * i]) + " ["
					+ sPairs[2 * i + 1] + "]");
		}
		// The placeholder has no entry in sPlanIds; Show is disabled, and showSelected's bounds
		// check also rejects it.
		if (iCount == 0)
			cbPlans.addItem("No active scans");
		btnShow.setEnabled(iCount > 0);
	}

	/**
	 * Shows the progress of the selected scan. Configuration scans ("#nd...") offer Download and
	 * Mail, other scans Display; all offer Save once finished.
	 */
	private void showSelected() {
		int iSel = cbPlans.getSelectedIndex();
		if (iSel < 0 || iSel >= sPlanIds.length)
			return;
		// The previous component is removed first so its polling timer does not keep running
		// beside the new one.
		removeProgress();
		Plan plan = new Plan();
		plan.setUniquePlanName(sPlanIds[iSel]);
		// The "#nd" prefix marks a configuration scan; every other scan is shown as a monitor
		// group.
		int iType = sPlanIds[iSel].startsWith("#nd") ? PlanProgressComponent.MIGRATION_SCAN : PlanProgressComponent.MONITOR_GROUP;
		ppc = new PlanProgressComponent(lxmpCon, false, null);
		// the output of a finished scan can be saved for later viewing (Master Download)
		ppc.enableSaveButton();
		pnlCenter.add(ppc, BorderLayout.CENTER);
		ppc.showPlanProgress(plan, iType, getAppletContext(), getTreeMenuPane());
		pnlCenter.revalidate();
		pnlCenter.repaint();
	}

	private void removeProgress() {
		if (ppc != null) {
			// The timer is stopped before the output is deleted and the component removed, so no
			// poll runs on a component that is being taken down.
			ppc.stopTimerThread();
			ppc.postponedDelete();
			pnlCenter.remove(ppc);
			ppc = null;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnShow)
			showSelected();
		else if (e.getSource() == btnRefresh)
			refreshList();
		else if (e.getSource() == btnClose)
			getDesktopListener().unloadContent(getIndex());
	}

	/**
	 * Stops polling, deletes output kept for display and closes the connection.
	 */
	public void destroy() {
		// The guard makes a second call do nothing, so the connection is not closed twice and the
		// tool is not enabled again.
		if (bDestroyed)
			return;
		bDestroyed = true;
		// pnlCenter is null when init failed before the layout was built.
		if (pnlCenter != null)
			removeProgress();
		if (lxmpCon != null) {
			// The connection is closed only after the progress component, which was given this
			// connection, has been removed.
			lxmpCon.closeLxmpConnection();
			lxmpCon = null;
		}
		ToolObj.setToolEnabled(ToolObj.TOOL_PLANS, true);
	}
}
