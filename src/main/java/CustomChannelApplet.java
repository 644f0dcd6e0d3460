import java.awt.BorderLayout;

/**
 * The applet of a customized-scan channel (set by TestTree): shows the progress of the channel's
 * plan in a PlanProgressComponent, with Rerun, Display and Delete. The plan is on the server of
 * the channel (the outpost for a remote channel).
 */
@SuppressWarnings("serial")
public class CustomChannelApplet extends eSwingApplet {
	private static final String sTitle = "Customized Scan";

	protected LxmpConnection lxmpCon;
	protected PlanProgressComponent ppc;
	private boolean bDestroyed = false;

	public CustomChannelApplet() {}

	/**
	 * Opens a connection to the channel's server and shows the plan's progress.
	 */
	public void init() {
		Folder fld = getFolder();
		// Only a Channel can be shown; any other folder marks init failed.
		if (!(fld instanceof Channel)) {
			MessageDialog.okMessage(sTitle, "This customized scan is in corrupted state.");
			setInitFailed(true);
			return;
		}
		Channel channel = (Channel) fld;
		if (!openConnection(sTitle))
			return;
		ppc = new PlanProgressComponent(lxmpCon, false, channel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(ppc, BorderLayout.CENTER);
		ppc.showPlanProgress(channel, PlanProgressComponent.CUSTOM_CHANNEL, getAppletContext(), getTreeMenuPane());
	}

	/**
	 * Opens lxmpCon to the server of the folder (the outpost for a remote one).
	 * @return false, with the failure shown and init marked failed, when there is no connection
	 */
	protected boolean openConnection(String sTitle) {
		try {
			// A remote folder is reached through its outpost; otherwise the default server is
			// used.
			if (getRemote() != null)
				lxmpCon = new LxmpConnection(getRemote());
			else
				lxmpCon = new LxmpConnection();
			lxmpCon.openLxmpConnection();
		} catch (Exception e) {
			MessageDialog.okMessage(sTitle, "No connection to the server of " + getFolder().lxFolderName + ".\n" + e.getMessage());
			setInitFailed(true);
			return false;
		}
		return true;
	}

	/**
	 * Stops polling, removes output kept for display and closes the connection.
	 */
	public void destroy() {
		// destroy may be called more than once; the flag makes later calls do nothing.
		if (bDestroyed)
			return;
		bDestroyed = true;
		if (ppc != null) {
			// Polling stops before output is deleted and the connection closed, so no timer run
			// uses a closed connection.
			ppc.stopTimerThread();
			ppc.postponedDelete();
			// Fields are cleared so nothing uses the released component or connection afterwards.
			ppc = null;
		}
		if (lxmpCon != null) {
			lxmpCon.closeLxmpConnection();
			lxmpCon = null;
		}
	}
}
