import java.awt.BorderLayout;

/**
 * The applet of the items of a connection: its connection services and question groups (named
 * by the component list) and its questions (set by ConnectionMonitor.presetParams). Opening one
 * runs it on the connection's server as a new scan and shows the scan's progress in a
 * PlanProgressComponent: a scan of one step, the predefined plan of a service or question group
 * or the question, on the connection's profile. A question group's first parameter is "group",
 * so its output can be displayed like a question's.
 */
@SuppressWarnings("serial")
public class ConnectionServiceApplet extends CustomChannelApplet {
	private static final String sTitle = "Connection Service";

	public ConnectionServiceApplet() {}

	/**
	 * Starts the scan of the folder and shows its progress.
	 */
	public void init() {
		Folder fld = getFolder();
		// On failure openConnection has already shown the message and marked init failed.
		if (!openConnection(sTitle))
			return;
		Plan plan;
		int iKind = PlanProgressComponent.MONITOR_GROUP;
		try {
			// a question's parameters: profile, question group, question, component
			String sStep = getParameter(2), sProfile = getParameter(0);
			// A service or question group runs its predefined plan on its own connection's
			// profile.
			if (fld instanceof ConnectionService) {
				sStep = ((ConnectionService) fld).getPlanName();
				sProfile = ((ConnectionService) fld).getConnectionProfile().getProfileName();
				// A question group, marked by "group", stays MONITOR_GROUP so its output displays
				// like a question's.
				if (!"group".equals(getParameter(0)))
					iKind = PlanProgressComponent.CONNECTION_SERVICE;
			}
			MultiplePlanCreator mpc = new MultiplePlanCreator(sStep, lxmpCon);
			mpc.appendData(sStep, sProfile, "$");
			plan = mpc.getPlan("");
			mpc.clearLxmpConnection();
			// A false return carries the server's error details into the message below.
			if (!plan.executePlan(LxPortal.PROFILE, fld.lxFolderName, "Display", "now"))
				throw new JHLException(plan.getErrorDetails());
		} catch (Exception e) {
			MessageDialog.okMessage(sTitle, "The scan of " + fld.lxFolderName + " could not be started.\n" + e.getMessage());
			setInitFailed(true);
			return;
		}
		// Built only after the scan has started, so a failed start shows no progress view.
		ppc = new PlanProgressComponent(lxmpCon, false, fld);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(ppc, BorderLayout.CENTER);
		ppc.showPlanProgress(plan, iKind, getAppletContext(), getTreeMenuPane());
	}
}
