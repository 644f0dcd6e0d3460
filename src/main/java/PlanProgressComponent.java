/*
 * Shows the progress of one server-side scan (a Plan) as a Details table, an Advanced Details
 * table and a progress bar, with buttons to display, save, mail, download, delete or rerun its
 * output. showPlanProgress must run first: it picks the visible buttons by plan type, allocates
 * the planDetails and advDetails row arrays, reads the first status and builds both tables.
 * ReadPlanStatus copies each fetched PlanStatus into those arrays, and setGUIByPlanStatus maps the
 * state code to button states and starts a new eTimer whose ticks reach timerTicked. timerTicked
 * keeps polling until the bar is complete. Button presses enter actionPerformed; display, mail and
 * download run processOutput on a LoadThread, which hands control back to the event thread through
 * postProcessing. Shared flags such as bLoadThreadBusy, activePlanCheck and dlgShow block new
 * actions and timer polls while work is in progress.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Listens to its own six buttons (ActionListener) and to the polling eTimer (TimerListener).
 */
public class PlanProgressComponent extends eSwingPanel implements ActionListener, TimerListener {
	private LxmpConnection lxmpCon;
	int colWid;
	/**
	 * When true, postProcessing deletes the output and plan after a successful display, mail or
	 * download. When false, the plan is kept in deletePlanAfterwards for postponedDelete.
	 */
	private boolean bDeleteOutputAfterRead;

	/**
	 * The 450 becomes colWid, the width of the progress bar.
	 */
	public PlanProgressComponent(LxmpConnection lxmpCon, boolean bDeleteOutputAfterRead, Folder fldCur) {
		this(450, lxmpCon, bDeleteOutputAfterRead, fldCur);
	}

	/**
	 * Plan-type codes compared against planType. CUSTOM_CHANNEL shows Rerun, MIGRATION_SCAN shows
	 * Download and Mail, and CUSTOM_CHANNEL, MONITOR_GROUP and MIGRATION_SCAN show Display.
	 */
	public static final int MONITOR_GROUP = 1;
	public static final int CONNECTION_SERVICE = 0;
	public static final int CHANNEL = 2;
	public static final int CUSTOM_CHANNEL = 3;
	public static final int MIGRATION_SCAN = 4;

	/**
	 * Action codes that requestedAction derives from the pressed button; LoadThread receives them
	 * as its command.
	 */
	public static final int ACT_SAVE = 0;
	public static final int ACT_DOWNLOAD = 1;
	public static final int ACT_MAIL = 2;
	public static final int ACT_DISPLAY = 3;
	public static final int ACT_DELETE = 4;
	public static final int ACT_RERUN = 5;
	public static final int ACT_KILL = 6;

	/**
	 * Poll intervals given to eTimer by setGUIByPlanStatus and the rerun paths: short near
	 * completion, medium while running, long for state 12.
	 */
	private static final int TIM_SHORT = 1000;
	private static final int TIM_MEDIUM = 4000;
	private static final int TIM_LONG = 7000;

	private static final String titlePPC = "Scan Progress Component";
	private static final String titlePP = "Scan Progress";
	private static final String titleCC = "Customized Scan";
	private static final String titleDEL = "Scan Output Delete";

	private static final int PANEL_WIDTH = 450;
	private static final int iBtnW = 83;
	private static final int iBtnH = 23;
	/**
	 * Height shared by this component and by both tab panels.
	 */
	private static final int iPPheight = 285;

	Container frame;
	JTabbedPane tabPane;
	eSwingPanelFrame pnlAdvance;

	/**
	 * Set from the plan type in showPlanProgress; a Display press is ignored while false.
	 */
	private boolean bDisplayAllowed;
	/**
	 * While true, a Mail press first asks for confirmation, and any reply other than 0 cancels it.
	 */
	private boolean bMailSendBefore;
	/**
	 * True from startLoadThread until postProcessing. While set, actionPerformed refuses new
	 * presses and postponedDelete defers closing lxmpLocal.
	 */
	private boolean bLoadThreadBusy = false;
	/**
	 * Set by postponedDelete; postProcessing then closes lxmpLocal and skips the table update
	 * after deleting.
	 */
	private boolean bTerminating = false;
	/**
	 * Set by enableSaveButton and cleared after a successful save; setButtons enables Save only
	 * while it is set.
	 */
	private boolean bSaveButtonActive = false;
	/**
	 * Error text from sending mail, shown and cleared by postProcessing.
	 */
	private String mailStatus = null;

	int planType;
	String planName;
	String uniquePlanName;
	/**
	 * Current plan. It is set to null after a successful delete or save of a non-custom plan, and
	 * later presses then return early in actionPerformed.
	 */
	Plan plan;
	private String sMsg = null;
	/**
	 * Portal status text saved by makeOutputWindow and restored by clearStatusLine.
	 */
	private String sStatusMsg = null;
	eSwingPanel espButtons = new eSwingPanel();
	eSwingProgressBar epb;
	eSwingPanel panelStatus = new eSwingPanel();
	eSwingPanelFrame espf = new eSwingPanelFrame("Execute");
	JTable jTablePlan;
	JTable jTableAdvance;
	JScrollPane jspPlan;
	JScrollPane jspAdv;
	/**
	 * Widths of the Parameter and Value columns, passed to TableView.calcColumnSizes.
	 */
	private int iPlanWidth[] = new int[] { 140, 305 };
	private int iAdvWidth[] = new int[] { 140, 305 };
	/**
	 * Current poll timer, or null when polling is stopped; timerTicked ignores ticks while it is
	 * null.
	 */
	eTimer et;
	String sService;
	private Container fCursor = LxPortal.parentFrame;
	/**
	 * Cursor saved by switchCursor(0); it is non-null only until switchCursor(1) restores it.
	 */
	private Cursor myCursor;
	private Folder fldCur;
	/**
	 * Output name taken from the plan status. Save and Display refuse to run while it is null.
	 */
	private String sOutName = null;
	private String sOutputError;
	private LxmpConnection lxmpLocal;
	/**
	 * Last status read. The rerun path clears it so that the next read fetches it fresh.
	 */
	PlanStatus planStatus = null;

	/**
	 * Plan whose output was kept after reading, with its type in savedPlanType; postponedDelete
	 * removes it.
	 */
	Plan deletePlanAfterwards;
	int savedPlanType;

	String sUserName;
	Channel cc;
	LxActionListener lxal;

	/**
	 * Set on the load thread by getOutputForDisplay and makeOutputWindow, then read by
	 * postProcessing to choose which buttons to re-enable.
	 */
	private boolean bSetDelete;
	private boolean bSetRerun;

	/**
	 * Only builds the layout; the tables are created later by showPlanProgress. Field
	 * initializers, including the buttons declared further down, run before this body, so they
	 * already exist here.
	 */
	public PlanProgressComponent(int colWid, LxmpConnection canLxCon, boolean pbDeleteOutputAfterRead, Folder fldCur) {
		this.lxmpCon = canLxCon;
		// Dialogs use this component as their parent.
		this.frame = this;
		this.fldCur = fldCur;

		this.bDisplayAllowed = true;
		this.bDeleteOutputAfterRead = pbDeleteOutputAfterRead;
		this.bMailSendBefore = false;
		// setButtons asks this mailer whether Mail can be enabled.
		this.mailer = new Mailer(true);

		this.colWid = colWid;
		tabPane = new JTabbedPane();
		LxPortal.setMainFont(tabPane);
		pnlAdvance = new eSwingPanelFrame("Advanced Details");
		pnlAdvance.setLayout(new BorderLayout());
		panelStatus.setLayout(new BorderLayout());
		epb = new eSwingProgressBar(this.colWid, 25);
		espf.setLayout(new BorderLayout());

		Dimension myDim = new Dimension(PANEL_WIDTH, iPPheight);
		espf.setMinimumSize(myDim);
		espf.setPreferredSize(myDim);
		espf.setBounds(0, 0, PANEL_WIDTH, iPPheight);
		pnlAdvance.setMinimumSize(myDim);
		pnlAdvance.setPreferredSize(myDim);
		pnlAdvance.setBounds(0, 0, PANEL_WIDTH, iPPheight);
		espButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		myDim = new Dimension(PANEL_WIDTH, 80);
		espButtons.setMinimumSize(myDim);
		espButtons.setPreferredSize(myDim);

		epb.setStepColor(Color.blue);
		espButtons.add(epb);

		// Every button starts disabled; setGUIByPlanStatus and setButtons enable them per state.
		// Save also stays hidden until enableSaveButton runs.
		esbRerun.setEnabled(false);
		esbRerun.addActionListener(this);
		esbRerun.setToolTipText("Press button to rerun the scan");
		espButtons.add(esbRerun);

		esbSave.setEnabled(false);
		esbSave.addActionListener(this);
		esbSave.setVisible(false);
		esbSave.setToolTipText("Save generated output for later viewing");
		espButtons.add(esbSave);

		esbDisplay.setEnabled(false);
		esbDisplay.addActionListener(this);
		esbDisplay.setToolTipText("Display generated output");
		espButtons.add(esbDisplay);

		esbMail.setEnabled(false);
		esbMail.addActionListener(this);
		esbMail.setToolTipText("Send generated output as mail message");
		espButtons.add(esbMail);

		esbDownload.setEnabled(false);
		esbDownload.addActionListener(this);
		esbDownload.setToolTipText("Download generated output");
		espButtons.add(esbDownload);

		esbDelete.setEnabled(false);
		esbDelete.addActionListener(this);
		esbDelete.setToolTipText("Delete generated output");
		espButtons.add(esbDelete);

		// showPlanProgress later adds the plan table into panelStatus. ReadPlanStatus switches tab
		// index 1 (Advanced Details) on and off.
		espf.add(panelStatus, BorderLayout.CENTER);
		tabPane.add(espf, "Details");
		tabPane.add(pnlAdvance, "Advanced Details");
		setBounds(0, 0, PANEL_WIDTH, iPPheight);
		setLayout(new BorderLayout());
		add(tabPane, BorderLayout.CENTER);
		add(espButtons, BorderLayout.SOUTH);
	}

	String Title = "Scan Progress";
	int NORESIZE = JTable.AUTO_RESIZE_OFF;
	int HPOLICY = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
	int VPOLICY = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
	/**
	 * Row order fixes the indexes used throughout: 0 name, 1 status, 2 start, 3 current, 4 end
	 * time.
	 */
	String planParameter[] = { "Scan Name", "Scan Status", "Start Date/Time", "Current Date/Time", "End Date/Time" };
	String planTitle[] = { "Parameter", "Value" };
	Object planDetails[][];

	StatusTableModel planTabMod;
	/**
	 * Row labels of the advanced table; advDetails[i] holds row i.
	 */
	String advTitle[] = { "Scan Sequence", "Scan Component", "Short Description", "Question", "User Profile",
			"User Service", "User Service Type", "PID" };
	Object advDetails[][];
	StatusTableModel advTabMod;
	AppletContext aplc;

	String tempNameStr = null;
	boolean activePlanCheck = true;
	Mailer mailer;

	/**
	 * Field initializers, so the buttons exist before the constructor body adds listeners to them.
	 */
	eSwingButton esbRerun = new eSwingButton("Rerun", iBtnW, iBtnH);
	eSwingButton esbDisplay = new eSwingButton("Display", iBtnW, iBtnH);
	eSwingButton esbSave = new eSwingButton("Save", iBtnW, iBtnH);
	eSwingButton esbMail = new eSwingButton("Mail", iBtnW, iBtnH);
	eSwingButton esbDelete = new eSwingButton("Delete", iBtnW, iBtnH);
	eSwingButton esbDownload = new eSwingButton("Download", iBtnW, iBtnH);

	/**
	 * True while a DownLoadDetails object or an output window is being built; timerTicked skips
	 * polling meanwhile.
	 */
	boolean dlgShow = false;
	eSwingButPanel btnPanelRef = null;
	/**
	 * Makes btnPanelRef.setFinishEnabled(false) run only once, on the first finished state or
	 * tick.
	 */
	boolean start_disable = true;

	/**
	 * Fetches the status by unique plan name and writes its fields into column 1 of planDetails
	 * and advDetails, updates the bar, then calls setGUIByPlanStatus. The JTables are refreshed
	 * later by the caller through updateTables. It returns with no GUI change when there is no
	 * plan or no unique name.
	 */
	private void ReadPlanStatus() throws JHLException {
		// Stays -1 unless a status arrives. It becomes -2 when none is delivered, which
		// setGUIByPlanStatus shows as a possibly removed task.
		int planStat = -1;
		if (plan == null) {
			return;
		}
		String uniquePlanName = plan.getUniquePlanName();
		if (uniquePlanName == null) {
			// A custom scan without a unique name has nothing running, so Rerun is offered.
			if (this.planType == CUSTOM_CHANNEL) {
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
			}
			return;
		} else {

			planStatus = Plan.getPlanStatus(uniquePlanName, lxmpCon);
		}
		String sTimeArr_0 = " ";
		if (planStatus != null) {

			planStat = planStatus.getPlanStat();

			if (planStatus.getPlanName() != null) {
				planDetails[0][1] = Plan.parsePlanName(planStatus.getPlanName());
				if (planDetails[0][1] != null) {
					this.tempNameStr = planDetails[0][1].toString();
				}
			}

			String sOut = planStatus.getPlanOutput();
			if (sOut != null) {
				plan.setOutputName(sOut);
				this.sOutName = sOut;
			}
			String stateName = planStatus.getPlanState();
			if (stateName == null) {
				stateName = PlanStatus.stateToString(planStat);
			}
			planDetails[1][1] = stateName;

			String[] sTimeArr = planStatus.getTimeArray();

			if (sTimeArr != null) {
				// For state code 8 the start cell gets a blank instead of the start time;
				// setGUIByPlanStatus does the same.
				if ((planStat != 8) && (sTimeArr[0] != null)) {
					sTimeArr_0 = sTimeArr[0];
				}
				planDetails[2][1] = sTimeArr_0;
				// Expects at least three entries in the time array: start, current and end time.
				planDetails[3][1] = sTimeArr[1];
				planDetails[4][1] = sTimeArr[2];
			}

			advDetails[0][1] = planStatus.getPlanSequence();
			advDetails[1][1] = planStatus.getPlanComponent();
			advDetails[2][1] = planStatus.getShortDescription();
			advDetails[3][1] = planStatus.getQuestion();
			advDetails[4][1] = planStatus.getUserProfile();
			advDetails[5][1] = Plan.parsePlanName(planStatus.getShortUserService());
			advDetails[6][1] = planStatus.getUserServiceType();
			advDetails[7][1] = planStatus.getPID();
			if (advTitle.length > 8) {
				advDetails[8][1] = planStatus.getPlanArguments();
			}
			tabPane.setEnabledAt(1, true);

			int iMaxSteps = planStatus.getTotalSteps();
			// A ready plan fills the bar and stops polling. setGUIByPlanStatus below still decides
			// from the state code whether a new timer starts.
			if (planStatus.isPlanReady()) {
				epb.setComplete();
				stopTimerThread();
				if (this.planType == CUSTOM_CHANNEL) {
					if (this.jTablePlan != null) {
						this.jTablePlan.setValueAt(planStatus.getPlanState(), 1, 1);
					}
				}
			} else {
				// An unknown total (0 or less) shows an empty bar. Otherwise, for example, 10
				// total steps with 4 done gives 4 of 10 steps.
				if (iMaxSteps <= 0) {
					epb.reset();
					epb.progress(0);
				} else {
					epb.setStep(iMaxSteps);
					epb.progress(planStatus.getStepsDone());
				}
			}
		} else { // planStatus = null
			planStat = -2;
			tabPane.setEnabledAt(1, false);
		}
		setGUIByPlanStatus(planStat, planStatus);
	}

	/**
	 * Polling stops first and restarts only on paths that call setGUIByPlanStatus or create a
	 * timer. All buttons are disabled before the action, and each branch re-enables what fits its
	 * outcome.
	 */
	public void actionPerformed(ActionEvent ae) {

		if (bLoadThreadBusy) {
			callMessageDialog("Loading Output", "Please wait until previous action is completed.");
			return;
		}
		Object source = ae.getSource();
		stopTimerThread(); // will be restarted if necessaire
		// After the plan is dropped, a press only stops polling and changes no buttons.
		if (plan == null)
			return;
		setButtons(false, false);
		plan.setLxmpConnection(lxmpCon);
		int iAction = requestedAction(source);

		if (iAction == ACT_DELETE) {
			try {
				if (this.planType != CUSTOM_CHANNEL) {
					if (planStatus == null) {
						planStatus = plan.getPlanStatus();
					}
					// For non-custom plans whose user service contains "- Support Portal", the
					// case description for the known output is removed as well.
					if ((planStatus != null) && (planStatus.getUserService().lastIndexOf("- Support Portal") != -1)
							&& (sOutName != null)) {
						DownLoadDetails.deleteCaseDescription(sOutName);
					}
					// With bUseReplies true, deleteOutputAndPlan always returns null, so the
					// success branch always runs here.
					sMsg = deleteOutputAndPlan(plan, planType, true);
					if (sMsg == null) {
						deletePlanAfterwards = null;
						sMsg = new StringBuffer("Scan ").append(plan.getUniquePlanName())
								.append(" is successfully deleted from the server").toString();
						plan = null;
						epb.reset();
					}
				} else {
					// Custom scans are reset rather than deleted, so the plan stays and Rerun is
					// offered again.
					sMsg = deleteOutputAndPlan(plan, planType, true);
					if (sMsg == null) {
						deletePlanAfterwards = null;
						esbRerun.setEnabled(true);
						esbRerun.requestFocus();
						jTablePlan.setValueAt(new String("Inactive"), 1, 1);
						sMsg = "Output is successfully deleted from the server";
						epb.reset();
					}
				}
			} catch (JHLException jhle) {
				jhle.printStackTrace();
				sMsg = jhle.getMessage();
			}
			if (sMsg != null) {
				callMessageDialog(titleDEL, sMsg);
			}
			return;
		}

		if ((iAction == ACT_MAIL) && (bMailSendBefore)) {
			int reply = MessageDialog.Message(frame, "Output has been mailed already.\nDo you want to mail it again?",
					titlePP, 3, 0);
			if (reply != 0) {
				return;
			}
		}

		// Download and Mail need the status for the output and service names, so it is fetched if
		// missing.
		if ((iAction == ACT_DOWNLOAD) || (iAction == ACT_MAIL)) {
			if (planStatus == null) {
				sMsg = null;
				try {
					planStatus = plan.getPlanStatus();
					if (planStatus == null) {
						sMsg = "Failed to get status details [no status delivered].";
					}
				} catch (JHLException jhle) {
					sMsg = new StringBuffer("Failed to get status details [").append(jhle.getMessage()).append("].")
							.toString();
				}
				if (sMsg != null) {
					callErrorMesg(sMsg);
					return;
				}
			}
			String sAct = "Download";
			if (iAction == ACT_MAIL) {
				sAct = "Mail";
				if (mailer.isMailSettingsToBeDone()) {
					MailWizard mailMgr = new MailWizard(null, mailer);
					mailMgr.setVisible(true);
				}
			}
			sOutName = planStatus.getPlanOutput();
			if (sOutName == null) {
				callErrorMesg("Failed to get output details [output undefined].");
				return;
			}

			String sServiceName = planStatus.getUserService();
			// Keeps the text after the last '-', trimmed; for example "abc - XYZ" becomes "XYZ".
			// Without a '-' the whole string is kept.
			sServiceName = sServiceName.substring(sServiceName.lastIndexOf("-") + 1).trim();

			// Blocks timer polls while DownLoadDetails is constructed; its results are read right
			// after.
			dlgShow = true;

			DownLoadDetails dd = new DownLoadDetails(lxmpCon, sServiceName, sOutName, true);
			dlgShow = false;

			sMsg = dd.getErrorText();
			if (sMsg != null) {
				callErrorMesg(new StringBuffer(sMsg).append("\n").append(sAct).append(" operation not executed.")
						.toString());
			} else if (!dd.isValidData() || !dd.isUpdated()) {
				// "xx" is only a marker. It is never shown, but it makes the next check re-enable
				// the buttons and stop before loading.
				sMsg = "xx";
			}
			if (sMsg != null) {
				setButtons(true, false);
				return;
			}
		}

		// Loading runs on a LoadThread; postProcessing restores the cursor and the buttons.
		if ((iAction == ACT_DOWNLOAD) || (iAction == ACT_MAIL)) {
			switchCursor(0);
			startLoadThread(iAction);
			return;
		}

		if (iAction == ACT_SAVE) {
			if (sOutName == null) {
				callErrorMesg("Output could not be retrieved [output structure undefined]");
				return;
			}

			String fileName = null;
			int ver = 0;
			// The file name has the form <parsed plan name>-<sequence number>@<profile>.
			String curPlanName = plan.getUniquePlanName();
			String sFileBase = Plan.parsePlanName(curPlanName);
			sFileBase += "-";
			sFileBase += Plan.ExtractSequenceNumber(curPlanName);
			sFileBase += ("@" + LxPortal.PROFILE);

			if (ver > 0) {
				fileName = sFileBase + "." + ver;
			} else {
				fileName = sFileBase;
			}
			sMsg = null;
			try {
				boolean bOK = false;
				switchCursor(0);
				if (lxmpCon.isRemote()) {
					bOK = Plan.saveRemoteOutput(lxmpCon, sOutName, fileName);
				} else {
					bOK = Plan.saveLocalOutput(lxmpCon, sOutName, fileName);
				}
				switchCursor(1);
				if (!bOK) {
					sMsg = new StringBuffer("Output could not be saved [").append(plan.getErrorDetails()).append("]")
							.toString();
				} else {
					bSaveButtonActive = false;
					// Because the condition includes true, a successful save is always followed by
					// deleting the output and plan (or a reset for custom scans).
					if ((bDeleteOutputAfterRead) || (true)) {
						// With bUseReplies false, output-delete warnings appear as a dialog and
						// plan delete or reset errors come back in sMsg.
						sMsg = deleteOutputAndPlan(plan, planType, false);
						if (sMsg == null) {
							if (this.planType != CUSTOM_CHANNEL) {
								plan = null;
							}
							setButtons(false, true);
						}
					} else {
						deletePlanAfterwards = plan;
						savedPlanType = planType;
						setButtons(true, false);
					}
					if (sMsg == null) {
						callMessageDialog(titlePP, "Output is saved and can be viewed via Master Download.");
						return;
					}
				}
			} catch (JHLException jhle) {
				switchCursor(1);
				sMsg = new StringBuffer("Clean-up of output/scan failed.\nError: ").append(plan.getErrorDetails())
						.toString();
			}
			if (sMsg != null) {
				callErrorMesg(sMsg);
				setButtons(true, false);
			}
			return;
		}

		if (iAction == ACT_DISPLAY) {
			if (bDisplayAllowed == false) {
				return;
			}
			if (sOutName == null) {
				callErrorMesg("Output could not be retrieved [output structure undefined]");
				return;
			}
			switchCursor(0);
			startLoadThread(iAction);
			return;
		}

		if (iAction == ACT_RERUN) {
			// Rerun applies only to customized scans.
			if (this.planType != CUSTOM_CHANNEL)
				return;
			this.activePlanCheck = false;
			planStatus = null;
			int planStat = -1;
			int result;
			boolean sharedScan = false;

			// sharedScan is true only when the folder owner is the current profile and the current
			// folder is set and not in the neighborhood; only then is editing offered.
			if (cc.folderOwner.equalsIgnoreCase(LxPortal.PROFILE) && (fldCur != null) && !fldCur.isInNeighborhood()) {
				sharedScan = true;
			}

			// result 0: edit the scan first, 1: execute directly, other: cancel
			if (sharedScan) {
				result = MessageDialog.Message(this, "Do you want to change the scan before executing it?",
						titlePPC, -1, 0);
			} else {
				if (!cc.folderOwner.equalsIgnoreCase(LxPortal.PROFILE)) {
					result = 1;
				} else {
					// Reply 0 to this notice is turned into direct execution.
					result = MessageDialog.Message(this,
							"Shared customized scan cannot be modified.\nScan execution will start directly.",
							titlePPC, -1, 2);
					if (result == 0)
						result = 1;
				}
			}

			// Direct execution opens and runs the plan under the name suffixed "- CustomScan",
			// clears the tables through updateTableStatus and starts a medium poll timer if none
			// exists.
			if (result == 1) {
				if (this.plan == null)
					return;
				String user = LxPortal.PROFILE;
				String planName = this.plan.getPlanName();
				if ((user != null) && (planName != null)) {
					try {
						plan.doOpenPlan();
						plan.executePlan(user, planName + "- CustomScan", "Display", null);
						this.sOutName = plan.getOutputName();
						planDetails[1][1] = "Not started";
						this.epb.reset();
						updateTableStatus();
						this.activePlanCheck = true;
						if (this.et == null) {
							this.et = new eTimer("et1", TIM_MEDIUM);
							this.et.addTimerListener(this);
							this.et.start();
						}
					} catch (JHLException jhle) {
						callMessageDialog(titlePPC, jhle.getMessage());
						return;
					}
				}
			} else {
				if (result != 0) {
					esbRerun.setEnabled(true);
					esbRerun.requestFocus();
					return;
				}

				// Edit path: Rerun stays disabled while the channel is edited, and a cancelled
				// edit or a missing channel re-enables it.
				esbRerun.setEnabled(false);
				CustomChannelEdit cce = new CustomChannelEdit(this, lxmpCon, lxal, cc, false);
				planStatus = null;
				this.cc.setFolderLocked(false);
				Channel cc1 = cce.getCustomChannel();
				if ((cc1 == null) || (cce.isCancelDone())) {
					esbRerun.setEnabled(true);
					esbRerun.requestFocus();
					return;
				}
				try {
					this.plan = cc1.getChannelPlan();
					jTablePlan.setValueAt(Plan.parsePlanName(this.plan.getPlanName()), 0, 1);
					plan.setPlanType(1);
					this.plan.setLxmpConnection(this.lxmpCon);
					this.activePlanCheck = true;
					planStatus = this.plan.getPlanStatus();
					if (planStatus != null) {
						planStat = planStatus.getPlanStat();
					}
					// State 3 is reset before polling starts; updateTableStatus does the same.
					if (planStat == 3) {
						Plan.resetPlan(this.plan.getUniquePlanName(), this.lxmpCon);
					}
				} catch (JHLException jhle) {
					LxmpUtils.ConsMesg("PPC JHLE:" + jhle.getMessage());
				}
				setGUIByPlanStatus(planStat, planStatus);

				updateTables();
				epb.reset();
				// Polls at the short interval after an edit, and only when no timer is running.
				if (et == null) {
					et = new eTimer("et1", TIM_SHORT);
					et.addTimerListener(this);
					et.start();
				}
			}
			return;
		}

		return;
	}

	/**
	 * Error dialogs always carry the Scan Progress title, while callMessageDialog takes its title
	 * from the caller.
	 */
	private void callErrorMesg(String msg) {
		MessageDialog.Message(this.frame, msg, titlePP, 0, -1);
	}

	private void callMessageDialog(String title, String msg) {
		MessageDialog.Message(frame, msg, title, -1, -1);
	}

	/**
	 * Restores the status text saved by makeOutputWindow at most once, because it clears the saved
	 * copy.
	 */
	final void clearStatusLine() {
		if (sStatusMsg != null) {
			LxPortal.statusShow(sStatusMsg);
			sStatusMsg = null;
		}
	}

	/**
	 * Rebuilds the advanced table from advDetails, removing any earlier scroll pane first. It uses
	 * planTitle as the column headers, and advDetails must already be allocated by
	 * showPlanProgress.
	 */
	private void createAdvanceTable() {
		if (jspAdv != null) {
			pnlAdvance.remove(jspAdv);
			jspAdv = null;
		}
		jTableAdvance = null;
		advTabMod = new StatusTableModel(advDetails, planTitle);
		jTableAdvance = new JTable(advTabMod);
		jTableAdvance.setAutoResizeMode(NORESIZE);
		jTableAdvance.setRowSelectionAllowed(false);
		jTableAdvance.getTableHeader().setReorderingAllowed(false);
		jTableAdvance.setPreferredScrollableViewportSize(new Dimension(450, 50));
		jspAdv = new JScrollPane(jTableAdvance);
		jspAdv.setHorizontalScrollBarPolicy(HPOLICY);
		// The eight rows are shown without a vertical scroll bar.
		jspAdv.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		pnlAdvance.add(jspAdv, BorderLayout.CENTER);
		// Row 6 (user service type) is passed through parsePlanName before it is shown.
		if (advDetails[6][1] != null) {
			advDetails[6][1] = Plan.parsePlanName(advDetails[6][1].toString());
		}
		for (int i = 0; i < advTitle.length; i++) {
			jTableAdvance.setValueAt(advDetails[i][0], i, 0);
			if (advDetails[i][1] != null) {
				jTableAdvance.setValueAt(advDetails[i][1], i, 1);
			}
		}
		advTabMod.fireTableStructureChanged();
		advTabMod.fireTableDataChanged();
		TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
	}

	/**
	 * Stops polling and deletes the output, then resets the plan (custom scans) or deletes it.
	 * Output-delete problems are never returned: they are only shown when bUseReplies is false.
	 * The returned text comes from the reset or delete step, and it is always null when
	 * bUseReplies is true.
	 */
	private String deleteOutputAndPlan(Plan plan1, int planKind, boolean bUseReplies) {
		String sMsg1 = null;
		boolean bOK = false;

		// Keeps timer ticks from polling while the plan is being removed; the flag is set back to
		// true at the end.
		this.activePlanCheck = false;
		stopTimerThread();

		try {
			bOK = plan1.deleteOutput();
			if (!bOK) {
				sMsg1 = new StringBuffer("Warning: error during delete output.\nError: ").append(plan1.getErrorDetails())
						.toString();
			}
		} catch (JHLException jhle) {
			jhle.printStackTrace();
			sMsg1 = new StringBuffer("Warning: exception during delete output.\nError: ").append(jhle.getMessage())
					.toString();
		}

		if (sMsg1 != null) {
			if (!bUseReplies) {
				callErrorMesg(sMsg1);
			}
			sMsg1 = null;
		}

		if (planKind == CUSTOM_CHANNEL) {
			try {
				bOK = Plan.resetPlan(plan1.getUniquePlanName(), plan1.getConnection(), 1);
				if (!bOK) {
					sMsg1 = plan1.getErrorDetails();
					if (sMsg1 == null) {
						sMsg1 = "Unspecified error during reset plan.";
					}
				}
			} catch (JHLException jhle) {
				sMsg1 = jhle.getMessage();
				if (sMsg1 == null) {
					sMsg1 = "Unspecified exception during reset plan.";
				}
			}

		} else {
			try {
				plan1.deletePlan();
			} catch (JHLException jhle) {
				sMsg1 = jhle.getMessage();
				if (sMsg1 == null) {
					sMsg1 = "Unspecified exception during delete plan.";
				}
			}
		}

		this.activePlanCheck = true;
		if (bUseReplies) {
			sMsg1 = null;
		}
		return sMsg1;
	}

	public void enableSaveButton() {
		bSaveButtonActive = true;
		esbSave.setVisible(true);
	}

	/**
	 * Returns null for a null error and the raw text for other components. For component "LCM" it
	 * rewrites the text, e.g. "Reason: <text> [error <code>]", with a fixed message for "Unable to
	 * generate filelist".
	 */
	public static String getLCMerror(LxmpError rError) {
		String sOutputError = null;
		if (rError != null) {
			sOutputError = rError.Text;
			if (rError.Comp.equals("LCM")) {
				if (sOutputError.equals("Unable to generate filelist")) {
					sOutputError = "Reason: output container is removed";
				} else {
					sOutputError = new StringBuffer("Reason: ").append(sOutputError).append(" [error ")
							.append(rError.Code).append("]").toString();
				}
			}
		}
		return sOutputError;
	}

	/**
	 * Runs on the load thread. A missing output produces a message and sets bSetRerun for every
	 * plan type, but only custom scans get the rerun hint. An exception sets the error text
	 * without bSetRerun.
	 */
	private String getOutputForDisplay() {
		String tmpOut = null;
		sOutputError = null;
		bSetRerun = false;
		bSetDelete = false;
		try {
			tmpOut = Plan.getOutputExtended(lxmpCon, sOutName);
			if (tmpOut == null) {
				sOutputError = getLCMerror(lxmpCon.getErrorInfo());
			}
			if (tmpOut == null) {
				String msg = "Output of previous run is not available any longer.";
				if (sOutputError != null)
					msg += ("\n" + sOutputError);
				if (this.planType == CUSTOM_CHANNEL)
					msg += "\nYou can Rerun the scan.";
				bSetRerun = true;
				sOutputError = msg;
			}
		} catch (JHLException jhle) {
			sOutputError = new StringBuffer().append(plan.getErrorDetails()).append(" error while retrieving output.")
					.toString();
			tmpOut = null;
			LxmpUtils.ConsMesg(sOutputError);
			jhle.printStackTrace();
		}
		return tmpOut;
	}

	/**
	 * Runs on the load thread and builds the output window without showing it; postProcessing
	 * shows it through showOutputWindow. It returns error text or null, and either kind of failure
	 * sets bSetDelete.
	 */
	private String makeOutputWindow(String sOutName1) {
		wActive = null; // output window

		String planName1 = plan.getPlanName();

		this.dlgShow = true;
		sStatusMsg = LxPortal.statusGet();
		LxPortal.statusShow(new StringBuffer("Loading output for task ").append(planName1).append("...").toString());
		final JFrame wAct = new JFrame(new StringBuffer("Output : ").append(lxmpCon.getHostName()).append("[")
				.append(lxmpCon.getPort()).append("] - ").append(planName1).toString());
		wAct.getContentPane().setLayout(new BorderLayout());
		// The window is placed at half this component's width and height.
		wAct.setLocation(getWidth() / 2, getHeight() / 2);
		wAct.setSize(750, 500);
		wAct.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				wAct.dispose();
			}
		});

		Object o = PresentationPanel.makePanel(wAct, sOutName1, lxmpCon.getURLbase(), true, lxmpCon, null);
		clearStatusLine();
		dlgShow = false;

		// makePanel returns a String on failure; "#stop#" stands for a failure that needs no
		// message.
		if (o instanceof String) { // failure
			String sAlarm = (String) o;
			wAct.dispose();
			bSetDelete = true;
			if (!sAlarm.equals("#stop#")) {
				return sAlarm;
			} else {
				return null;
			}
		} else {
			PresentationPanel pp = (PresentationPanel) o;

			wAct.getContentPane().add(pp, BorderLayout.CENTER);
			wActive = wAct;
		}
		return null;
	}

	/**
	 * Runs on the event thread after each load. Errors set the buttons by bSetRerun and
	 * bSetDelete, mail results are reported, and the output is then kept or deleted per
	 * bDeleteOutputAfterRead. Every path ends with showOutputWindow, so the window comes up after
	 * any dialogs.
	 */
	private void postProcessing() {
		// Clearing this first lets new presses through even when a later step fails.
		bLoadThreadBusy = false;
		switchCursor(1);

		if (sOutputError != null) {
			callErrorMesg(sOutputError);
			sOutputError = null;
			if (bSetRerun) {
				setButtons(false, true);
			} else {
				setButtons(true, false);
				if (bSetDelete) {
					esbDelete.setEnabled(true);
					esbDelete.requestFocus();
				}
			}
			showOutputWindow();
			return;
		}

		if (this.mailStatus != null) {
			callErrorMesg(mailStatus);
			mailStatus = null;
		}
		if (mailReport != null) {
			callMessageDialog("Mail Status", mailReport);
			mailReport = null;
		}

		if (bSetDelete) {
			esbDelete.setEnabled(true);
			esbDelete.requestFocus();
			showOutputWindow();
			return;
		}

		if (!bDeleteOutputAfterRead) {
			deletePlanAfterwards = plan;
			savedPlanType = planType;
			setButtons(true, false);
			if (esbRerun.isVisible())
				esbRerun.requestFocus();
			showOutputWindow();
			return;
		}

		sMsg = deleteOutputAndPlan(plan, planType, false);
		// When postponedDelete ran during the load, the connection is closed and the tables are
		// left untouched.
		if (bTerminating) { // in case the App was closed during display
			if (lxmpLocal != null) {
				lxmpLocal.closeLxmpConnection();
				lxmpLocal = null;
			}
			showOutputWindow();
			return;
		}

		if (sMsg == null) {
			jTablePlan.setValueAt(new String("Inactive"), 1, 1);
			if (this.planType != CUSTOM_CHANNEL) {
				plan = null;
			}
		} else { // failed delete
			callErrorMesg("Failure while removing scan.\nError: " + sMsg);
		}

		setButtons(false, true);
		showOutputWindow(); // at the very end
	}

	/**
	 * Removes any plan kept after reading. During a load it sets bDeleteOutputAfterRead instead of
	 * closing the connection, so postProcessing deletes the plan and closes lxmpLocal once the
	 * load ends.
	 */
	public void postponedDelete() {
		bTerminating = true;
		if (deletePlanAfterwards != null) {
			deleteOutputAndPlan(deletePlanAfterwards, savedPlanType, true);
			deletePlanAfterwards = null;
		}
		if (bLoadThreadBusy) {
			bDeleteOutputAfterRead = true; // will be removed later
		} else {
			if (lxmpLocal != null) {
				lxmpLocal.closeLxmpConnection();
				lxmpLocal = null;
			}
		}
	}

	/**
	 * Body of LoadThread. Display goes through getOutputForDisplay and the other actions through
	 * plan.getOutput. The output is reached at the URL path "/" + output name. It always finishes
	 * by queuing postProcessing, so bLoadThreadBusy is always cleared.
	 */
	private void processOutput(int iAction) {
		String sOut = null;
		if (iAction == ACT_DISPLAY) {
			sOut = getOutputForDisplay();
		} else {
			try {
				sOut = plan.getOutput();
				if (sOut == null) {
					sOutputError = plan.getErrorDetails();
				}
			} catch (JHLException jhle) {
				jhle.printStackTrace();
				sOutputError = new StringBuffer("Failed to get output details.\nError: ").append(jhle.getMessage())
						.toString();
				sOut = null;
			}
		}
		if (sOutputError == null) { // no error occured yet at this stage
			URLInfo urlInf = new URLInfo("http", lxmpCon.getIPAddress(), lxmpCon.getHostName(), lxmpCon.getPort(),
					new StringBuffer("/").append(sOut).toString(), lxmpCon.isRemote());
			if (iAction == ACT_MAIL) {
				mailStatus = PlanProgressStatus.sendMail(urlInf, mailer, lxmpCon, sOut);
				if (mailStatus == null) {
					mailReport = new StringBuffer("Mail sent to SMTP server ").append(mailer.smtpServer).toString();
				} else {
					// "#bad" is dropped without an error dialog.
					if (mailStatus.equals("#bad")) {
						mailStatus = null;
					}
				}
			} else {
				if (iAction == ACT_DISPLAY) {
					sOutputError = makeOutputWindow(sOut);
				} else {
					sOutputError = NetworkUtilities.downLoad(LxPortal.parentFrame, urlInf, true, lxmpCon.getUserID(),
							lxmpCon, sOut);
					if (sOutputError != null) {
						sOutputError = new StringBuffer("Download failed.\nDetails: ").append(sOutputError).toString();
					}
				}
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				postProcessing();
			}
		});
	}

	private String mailReport;

	/**
	 * Returns -1 for an unknown source, which falls through every branch of actionPerformed. With
	 * LxPortal.bDownloadTest set, Display acts as Download.
	 */
	private int requestedAction(Object source) {
		int result = -1;
		if (source.equals(esbDownload)) {
			result = ACT_DOWNLOAD;
		} else if (source.equals(esbMail)) {
			result = ACT_MAIL;
		} else if (source.equals(esbDisplay)) {
			result = ACT_DISPLAY;
			if (LxPortal.bDownloadTest) {
				result = ACT_DOWNLOAD;
			}
		} else if (source.equals(esbSave)) {
			result = ACT_SAVE;
		} else if (source.equals(esbRerun)) {
			result = ACT_RERUN;
		} else if (source.equals(esbDelete)) {
			result = ACT_DELETE;
		}
		return result;
	}

	/**
	 * With bSet true it enables the available actions and focuses the first visible one of
	 * Display, Download, Rerun and Save, else Delete; Mail is enabled only with a visible Download
	 * and mailer.mail(). With bSet false it disables everything except Rerun, which takes
	 * bRerunSet when visible.
	 */
	private void setButtons(boolean bSet, boolean bRerunSet) {
		boolean bOK = false;
		if (bSet) {
			bOK = false;
			esbDelete.setEnabled(true);

			if (esbDisplay.isVisible()) {
				esbDisplay.setEnabled(true);
				esbDisplay.requestFocus();
				bOK = true;
			}
			if (esbDownload.isVisible()) {
				esbDownload.setEnabled(true);
				if (!bOK) {
					esbDownload.requestFocus();
					bOK = true;
				}
				if (mailer.mail()) {
					esbMail.setEnabled(true);
				}
			}
			if (esbRerun.isVisible()) {
				esbRerun.setEnabled(bRerunSet);
				if ((!bOK) && (bRerunSet)) {
					esbRerun.requestFocus();
					bOK = true;
				}
			}
			if (bSaveButtonActive) {
				esbSave.setEnabled(true);
				if (!bOK) {
					esbSave.requestFocus();
					bOK = true;
				}
			}
			if (!bOK) {
				esbDelete.requestFocus();
			}
		} else {
			esbDelete.setEnabled(false);
			esbDisplay.setEnabled(false);
			esbDownload.setEnabled(false);
			esbMail.setEnabled(false);
			if (esbRerun.isVisible()) {
				esbRerun.setEnabled(bRerunSet);
				esbRerun.requestFocus();
			}
			esbSave.setEnabled(false);
		}
	}

	/**
	 * Stops the timer, maps the state code to buttons and the status text in planDetails[1][1],
	 * and starts a new timer only for codes 8 to 14.
	 */
	public void setGUIByPlanStatus(int planStat, PlanStatus planStatus) {
		String sStartTime = "";
		String sEndTime = "";
		String sState = PlanStatus.stateToString(planStat);
		String[] timeArr;
		int activePlanCheckTimer = -1;
		stopTimerThread();
		if (sState == null)
			sState = "";
		if (planStatus != null) {
			timeArr = planStatus.getTimeArray();
			if (timeArr != null) {
				if (timeArr[0] != null) {
					sStartTime = timeArr[0];
				}
				if (timeArr[2] != null) {
					sEndTime = timeArr[2];
				}
				if (planStat == 8) {
					sStartTime = "";
				}
			}
		}

		switch (planStat) {
			// Codes 1 and 3 show "Inactive" and leave only Rerun enabled (when visible).
			case 1:
			case 3:
				epb.reset();
				setButtons(false, true);
				sStartTime = sEndTime = "";
				sState = "Inactive";
				break;
			// Codes 4 to 7 leave only Delete enabled.
			case 4:
			case 5:
			case 6:
			case 7:
				setButtons(false, false);
				esbDelete.setEnabled(true);
				esbDelete.requestFocus();
				break;
			// Codes 8 to 14 keep polling with all buttons disabled: long interval for 12, and
			// short for 13 once steps done equal total steps.
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				setButtons(false, false);
				activePlanCheckTimer = TIM_MEDIUM;
				if (planStat == 12) {
					activePlanCheckTimer = TIM_LONG;
				} else {
					if (planStat == 13) {
						if ((planStatus != null) && (planStatus.getStepsDone() == planStatus.getTotalSteps())) {
							activePlanCheckTimer = TIM_SHORT;
						}
					}
				}
				break;
			// Codes 15 to 17 enable the output actions and turn off the Finish button once.
			case 15:
			case 16:
			case 17:
				setButtons(true, false);
				if (start_disable) {
					start_disable = false;
					if (btnPanelRef != null) {
						btnPanelRef.setFinishEnabled(false);
					}
				}
				break;
			default:
				epb.reset();
				setButtons(false, false);
				if (planStat < 0) {
					String sA1 = "previous task possibly removed";
					sState = "Not active";
					// Reads the previous status before it is overwritten. For example -2 right
					// after a rerun, with the row still "Not started", shows "Not active" rather
					// than "No status, ...".
					if ((planStat < -1) && (!planDetails[1][1].equals("Not started"))) {
						sState = "No status, " + sA1;
					}
					if (this.planType == CUSTOM_CHANNEL) {
						esbRerun.setEnabled(true);
						esbRerun.requestFocus();
					}
				}
				break;
		}
		planDetails[1][1] = sState;
		if (activePlanCheckTimer > 0) {
			et = new eTimer("et1", activePlanCheckTimer);
			et.addTimerListener(this);
			et.start();
		}
	}

	public void setReferenceButtonPanel(eSwingButPanel referenceButtonPanel) {
		this.btnPanelRef = referenceButtonPanel;
	}

	/**
	 * Window built by makeOutputWindow; showOutputWindow shows it once and then drops the
	 * reference.
	 */
	private JFrame wActive;

	private void showOutputWindow() {
		if (wActive != null) {
			wActive.setVisible(true);
			wActive.toFront();
			wActive = null;
		}
	}

	/**
	 * Must run before any action or tick, because it allocates planDetails and advDetails and
	 * builds both tables. Buttons are shown or hidden by plan type, the first status is read, and
	 * then the tables are filled from the arrays.
	 */
	public void showPlanProgress(Plan p, int type, AppletContext ac) {
		plan = p;
		this.aplc = ac;
		planType = type;
		this.bDisplayAllowed = false;
		if ((this.planType == CUSTOM_CHANNEL) || (this.planType == MONITOR_GROUP)
				|| (this.planType == MIGRATION_SCAN)) {
			this.bDisplayAllowed = true;
		}
		plan.setLxmpConnection(this.lxmpCon);
		boolean bFlag = false;
		if (type == CUSTOM_CHANNEL) {
			bFlag = true;
		}
		esbRerun.setVisible(bFlag);
		bFlag = false;

		if (type == MIGRATION_SCAN) {
			bFlag = true;
		}
		esbDownload.setVisible(bFlag);
		esbMail.setVisible(bFlag);

		esbDisplay.setVisible(bDisplayAllowed);

		setVisible(true);

		planDetails = new Object[planParameter.length][2];
		advDetails = new Object[advTitle.length][2];

		for (int i = 0; i < 5; i++) {
			planDetails[i][0] = planParameter[i];
			planDetails[i][1] = new String("");
		}
		for (int i = 5; i < planParameter.length; i++) {
			planDetails[i][0] = new Object();
			planDetails[i][1] = new String("");
		}

		advDetails[0][0] = advTitle[0];
		advDetails[1][0] = advTitle[1];
		advDetails[2][0] = advTitle[2];
		advDetails[3][0] = advTitle[3];
		advDetails[4][0] = advTitle[4];
		advDetails[5][0] = advTitle[5];
		advDetails[6][0] = advTitle[6];
		advDetails[7][0] = advTitle[7];
		if (advTitle.length > 8) {
			advDetails[8][0] = advTitle[8];
		}
		for (int i = 9; i < advDetails.length; i++) {
			advDetails[i][0] = advTitle[i];
		}

		planDetails[0][1] = "";
		// setGUIByPlanStatus checks for this exact text.
		planDetails[1][1] = "Not started";
		planDetails[2][1] = "";

		tempNameStr = plan.getPlanName();
		if (tempNameStr != null) {
			tempNameStr = Plan.parsePlanName(tempNameStr);
		}
		if (tempNameStr != null) {
			this.planDetails[0][1] = tempNameStr;
		}

		if (this.planType == CUSTOM_CHANNEL) {
			this.plan.setPlanType(1);

			String[] actPlans = null;
			try {
				// Lookup key has the form <profile>@<host>;<plan name>-. The first entry becomes
				// the unique name only when exactly two entries come back, and any exception
				// leaves the name unchanged.
				String key = LxPortal.PROFILE + "@" + LxPortal.sHostName + ";" + this.plan.getPlanName() + "-";
				actPlans = Plan.getActivePlans(this.lxmpCon, key);
			} catch (Exception e) {
			}
			if ((actPlans != null) && (actPlans.length == 2)) {
				this.plan.setUniquePlanName(actPlans[0]);
			}
		}

		try {
			ReadPlanStatus();
		} catch (JHLException jhle) {
			jhle.printStackTrace();
			callMessageDialog(titleCC,
					new StringBuffer("Failure preparing scan progress details.\nError: ").append(jhle.getMessage())
							.toString());
		}
		try {
			// The table is built after ReadPlanStatus so it shows the first status. ReadPlanStatus
			// checks jTablePlan for null because it does not exist yet at that point.
			planTabMod = new StatusTableModel(planDetails, planTitle);
			jTablePlan = new JTable(planTabMod);
			jTablePlan.setAutoResizeMode(NORESIZE);
			jTablePlan.setRowSelectionAllowed(true);
			jTablePlan.getTableHeader().setReorderingAllowed(false);
			jTablePlan.setPreferredScrollableViewportSize(new Dimension(450, 50));
			jspPlan = new JScrollPane(jTablePlan);
			jspPlan.setHorizontalScrollBarPolicy(HPOLICY);
			jspPlan.setVerticalScrollBarPolicy(VPOLICY);

			panelStatus.add(jspPlan, BorderLayout.CENTER);
			if (planDetails[0][1] != null) {
				planDetails[0][1] = Plan.parsePlanName(planDetails[0][1].toString());
			}
			for (int i = 0; i < planParameter.length; i++) {
				jTablePlan.setValueAt(planDetails[i][0], i, 0);
				if (planDetails[i][1] != null) {
					jTablePlan.setValueAt(planDetails[i][1], i, 1);
				}
			}
			planTabMod.fireTableStructureChanged();
			planTabMod.fireTableDataChanged();

			TableView.calcColumnSizes(jTablePlan, iPlanWidth);

			createAdvanceTable();
		} catch (Exception e) {
			e.printStackTrace();
			sMsg = e.getMessage();
			if (sMsg == null) {
				sMsg = "no details reported";
			}
			callMessageDialog(titleCC,
					new StringBuffer("Exception during show scan progress.\nError: ").append(sMsg).toString());
		}
	}

	/**
	 * Keeps the listener for a later channel edit and then shows the plan.
	 */
	public void showPlanProgress(Plan p, int type, AppletContext ac, LxActionListener lxActionListener) {
		this.lxal = lxActionListener;
		showPlanProgress(p, type, ac);
	}

	/**
	 * Shows the channel's plan and keeps the channel for rerun and edit; a null channel is
	 * reported and nothing is shown.
	 */
	public void showPlanProgress(Channel pc, int planKind, AppletContext ac, LxActionListener lxActionListener) {
		if (pc == null) {
			callMessageDialog(titleCC, "This customized scan is in corrupted state.");
			return;
		}
		cc = pc;
		lxal = lxActionListener;
		showPlanProgress(pc.getChannelPlan(), planKind, ac);
	}

	/**
	 * Clears the previous load results and marks the load busy; postProcessing clears the busy
	 * flag at the end.
	 */
	private void startLoadThread(int iAction1) {
		this.sOutputError = null;
		mailStatus = null;
		mailReport = null;
		bLoadThreadBusy = true;
		LoadThread loadThread = new LoadThread(this, iAction1);
		loadThread.start();
	}

	/**
	 * et is set to null so that ticks already queued are ignored by timerTicked.
	 */
	public void stopTimerThread() {
		if (et != null) {
			et.stop();
			et = null;
		}
	}

	/**
	 * Runs processOutput off the event thread so that network work does not block the UI.
	 */
	static class LoadThread extends Thread {
		final int iCmd;
		private final PlanProgressComponent component;

		public LoadThread(PlanProgressComponent component, int iCmd) {
			super("loadPPC");
			this.component = component;
			this.iCmd = iCmd;
		}

		public void run() {
			component.processOutput(iCmd);
		}
	}

	/**
	 * 0 sets the wait cursor, any other value restores the saved one. Only the first of repeated 0
	 * calls saves a cursor, and a restore with nothing saved does nothing.
	 */
	private void switchCursor(int iSwitch) {
		if (iSwitch == 0) {
			if (myCursor == null) {
				myCursor = LxPortal.LxCursor;
			}
			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else {
			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
		}
	}

	/**
	 * Skips the tick while checks are off, while a dialog is built or after the timer was stopped.
	 * A complete bar ends polling; otherwise the status is read again and the advanced table is
	 * created if missing. The tables are refreshed on every tick that gets past the first checks.
	 */
	public void timerTicked(String timeName) {
		if (!this.activePlanCheck || this.dlgShow)
			return;
		if (this.et == null)
			return;
		if (epb.isComplete()) {
			stopTimerThread(); // no unnecessaire plan status (once more)
			if (start_disable) {
				start_disable = false;
				if (btnPanelRef != null) {
					btnPanelRef.setFinishEnabled(false); // on finish
				}
			}

			if (this.planType == CUSTOM_CHANNEL) {
				jTablePlan.setValueAt(new String("Execution finished"), 1, 1);
			}
		} else {
			try {
				ReadPlanStatus();
			} catch (JHLException jhle) {
				stopTimerThread();
				jhle.printStackTrace();
				callErrorMesg(new StringBuffer("Error while retrieving scan progress.\nError: ")
						.append(jhle.getMessage()).toString());
			}
			if (jTableAdvance == null) {
				createAdvanceTable();
				tabPane.setEnabledAt(1, true);
			}
		}
		updateTables();
	}

	/**
	 * Used after a rerun: resets the bar, reads the status again, resets the plan when the state
	 * is 3 and blanks the value column of the advanced table.
	 */
	private void updateTableStatus() {
		epb.reset();
		int planStat = -1;
		planStatus = null;
		try {
			ReadPlanStatus();
		} catch (JHLException jhle) {
			callMessageDialog(titlePPC, jhle.getMessage());
			planStatus = null;
		}
		if (planStatus != null) {
			planStat = planStatus.getPlanStat();
		}
		// Negative codes become 8, so they never trigger the reset below.
		if (planStat < 0) {
			planStat = 8;
		}
		if (planStat == 3) {
			try {
				plan.setLxmpConnection(lxmpCon);
				Plan.resetPlan(plan.getUniquePlanName(), lxmpCon);
			} catch (JHLException jhle) {
				callMessageDialog(titlePPC, jhle.getMessage());
			}
		}

		updateTables();
		for (int i = 0; i < advTitle.length; i++) {
			jTableAdvance.setValueAt(advDetails[i][0], i, 0);
			jTableAdvance.setValueAt("", i, 1);
		}
		advTabMod.fireTableStructureChanged();
		advTabMod.fireTableDataChanged();
		TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
		jTableAdvance.validate();
	}

	/**
	 * Copies both arrays into their JTables, parses the name in row 0 again and refits the column
	 * widths.
	 */
	private void updateTables() {
		if (planDetails[0][1] != null) {
			planDetails[0][1] = Plan.parsePlanName(planDetails[0][1].toString());
		}
		for (int i = 0; i < planParameter.length; i++) {
			if (planDetails[i][0] != null) {
				jTablePlan.setValueAt(planDetails[i][0], i, 0);
			}
			if (planDetails[i][1] != null) {
				jTablePlan.setValueAt(planDetails[i][1], i, 1);
			}
		}
		planTabMod.fireTableStructureChanged();
		planTabMod.fireTableDataChanged();
		TableView.calcColumnSizes(jTablePlan, iPlanWidth);
		jTablePlan.validate();
		if ((jTableAdvance != null) && (advDetails != null)) {
			for (int i = 0; i < advTitle.length; i++) {
				jTableAdvance.setValueAt(advDetails[i][0], i, 0);
				if (advDetails[i][1] != null) {
					jTableAdvance.setValueAt(advDetails[i][1], i, 1);
				}
			}
		}
		advTabMod.fireTableStructureChanged();
		advTabMod.fireTableDataChanged();
		TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
		jTableAdvance.validate();
	}
}
