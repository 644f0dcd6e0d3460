import java.io.IOException;

/**
 * A scan (plan) on an LXMP server: a stored plan (its plan name) and a run of it (its unique plan
 * name, <code>&lt;plan name&gt;-&lt;sequence&gt;</code>), with the output the run produced.
 * <p>
 * The work is done with the LDF.PLN_* / LDF.TSK_* / LCM.OUT_* commands of LxmpConnection:
 * <ul>
 * <li>open: <code>LDF.PLN_OPEN A:&lt;name&gt; A:0</code> opens an existing plan or run,
 * <code>A:1</code> makes a new run of a stored plan (or a new plan) and answers its unique name;
 * <li>execute now: <code>LDF.PLN_EXEC A:&lt;unique&gt; A:now|now+&lt;seconds&gt;|yyyyMMdd HHmmss
 * A:&lt;user&gt;@&lt;host&gt; A:&lt;title&gt;;&lt;Download|Display&gt;</code>; later with the task
 * executor: <code>LDF.TSK_CREATE A:&lt;unique&gt; A:&lt;start&gt;
 * A:&lt;user&gt;@&lt;host&gt;;&lt;title&gt;;&lt;Download|Display&gt;</code>;
 * <li>status <code>LDF.PLN_PROGRESS</code> (see PlanStatus), list <code>LDF.PLN_ACTIVE</code> /
 * <code>LDF.PLN_EXISTING</code>, limit <code>LDF.PLN_LIMIT</code>, kill <code>LDF.PLN_KILL</code>
 * on the opened run, reset <code>LDF.PLN_RESET</code>, rename <code>LDF.PLN_RENAME</code>, delete
 * <code>LDF.PLN_DELETE</code> on the opened plan;
 * <li>output: <code>LCM.OUT_GET</code> (container path), <code>LCM.OUT_GETEXT</code> /
 * <code>LOC.OUT_GETEXT</code> (service file path), <code>LCM.OUT_SAVE</code>,
 * <code>LCM.OUT_DELETE</code>.
 * </ul>
 * Saved output goes to <code>output/&lt;name&gt;.tar</code>, the folder the MasterDownload tool
 * displays.
 */
public class Plan {
	/** Plan type of a configuration (service) scan. */
	public static final int TYPE_SERVICE = 0;
	/** Plan type of a customized-scan channel. */
	public static final int TYPE_CHANNEL = 1;

	/** PLN_OPEN tag: open an existing plan or run. */
	private static final String OPEN_EXISTING = "0";
	/** PLN_OPEN tag: make a new run (or plan). */
	private static final String OPEN_NEW = "1";
	/** Folder of saved output. */
	private static final String SAVE_FOLDER = "output/";

	/**
	 * Stays TYPE_SERVICE unless setPlanType is called; getPlanTypeAsString reports any other value
	 * as "unknown(n)".
	 */
	private int iPlanType = TYPE_SERVICE;
	private String sPlanName;
	private String sUniquePlanName;
	private String sOutputName;
	private String sLastError;
	private LxmpConnection lxmp;

	/**
	 * Creates an empty plan; its names are set with setUniquePlanName.
	 */
	public Plan() {
	}

	/**
	 * @param iType TYPE_SERVICE or TYPE_CHANNEL
	 */
	public void setPlanType(int iType) {
		iPlanType = iType;
	}

	/** @return the plan type as text */
	public String getPlanTypeAsString() {
		if (iPlanType == TYPE_SERVICE)
			return "service";
		if (iPlanType == TYPE_CHANNEL)
			return "channel";
		return "unknown(" + iPlanType + ")";
	}

	/**
	 * Sets the unique name of the run; the plan name is that name without "-&lt;sequence&gt;".
	 * "name-" names the plan "name" whose run is not known yet.
	 * @param sName the unique plan name
	 */
	public void setUniquePlanName(String sName) {
		sUniquePlanName = sName;
		// The plan name is derived from the unique name, so "scan-12" and "scan-" both give plan
		// name "scan".
		sPlanName = stripSequence(sName);
	}

	/** @return the unique name of the run */
	public String getUniquePlanName() {
		return sUniquePlanName;
	}

	/** @return the plan name (without the sequence) */
	public String getPlanName() {
		return sPlanName;
	}

	/** @param con the connection to the server the plan is on (null to drop it) */
	public void setLxmpConnection(LxmpConnection con) {
		lxmp = con;
	}

	/** @return the connection to the server the plan is on */
	public LxmpConnection getLxmpConnection() {
		return lxmp;
	}

	/** @return the connection to the server the plan is on */
	public LxmpConnection getConnection() {
		return lxmp;
	}

	/** @return the output name of the run */
	public String getOutputName() {
		return sOutputName;
	}

	/** @param sName the output name of the run */
	public void setOutputName(String sName) {
		sOutputName = sName;
	}

	/** @return the text of the last error (this plan's or the connection's) */
	public String getErrorDetails() {
		// This plan's own error comes first, because the connection's text may already belong to a
		// later request.
		if (sLastError != null)
			return sLastError;
		if (lxmp != null)
			return lxmp.getErrorText();
		return "no connection";
	}

	// ------------------------------------------------------------------ names

	/**
	 * Removes a trailing "-&lt;digits&gt;" or "-".
	 */
	private static String stripSequence(String sName) {
		if (sName == null)
			return null;
		// Only the part after the last '-' is tested, so "a-b-7" gives "a-b" while "a-b" stays as
		// it is.
		int iPos = sName.lastIndexOf('-');
		if (iPos < 0)
			return sName;
		// When nothing follows the '-', the loop does not run and the bare '-' is cut: "name-"
		// gives "name".
		for (int i = iPos + 1; i < sName.length(); i++)
			if (!Character.isDigit(sName.charAt(i)))
				return sName;
		return sName.substring(0, iPos);
	}

	/**
	 * The name of a plan as shown to the user: a title "name- service" gives "name", a unique
	 * name "name-12" gives "name", and a host or user part after '@' is left out
	 * ("#nd00042@user@host-3" gives "#nd00042").
	 * @param sName a plan name, unique plan name or title
	 * @return the display name, null for null
	 */
	public static String parsePlanName(String sName) {
		if (sName == null)
			return null;
		// A "- " separator (title form) wins over the sequence rule; iPos > 0 leaves a leading "-
		// " or '@' in place.
		int iPos = sName.indexOf("- ");
		if (iPos > 0)
			sName = sName.substring(0, iPos);
		else
			sName = stripSequence(sName);
		// The sequence is cut before the '@' part: "#nd00042@user@host-3" becomes
		// "#nd00042@user@host", then "#nd00042".
		iPos = sName.indexOf('@');
		if (iPos > 0)
			sName = sName.substring(0, iPos);
		return sName.trim();
	}

	/**
	 * The sequence of a run: the digits after the last '-'.
	 * @param sUnique the unique plan name
	 * @return the sequence, "" when there is none
	 */
	public static String ExtractSequenceNumber(String sUnique) {
		if (sUnique == null)
			return "";
		String sBase = stripSequence(sUnique);
		// The base is never longer than the input, so equal lengths mean no sequence. "name-12"
		// gives "12", while "name-" gives "".
		if (sBase.length() >= sUnique.length())
			return "";
		return sUnique.substring(sBase.length() + 1);
	}

	// ------------------------------------------------------------------ lists

	/**
	 * Active plans of a user (LDF.PLN_ACTIVE).
	 * @param con the server
	 * @param sFilter <code>&lt;user&gt;@&lt;host&gt;;[&lt;plan name&gt;-]</code>
	 * @return pairs (unique plan name, state), null if none
	 * @throws JHLException when the request fails
	 */
	public static String[] getActivePlans(LxmpConnection con, String sFilter) throws JHLException {
		try {
			String[] sPlans = con.LDF_GetAllActivePlans(sFilter);
			// An empty reply is mapped to null, so callers only have to test for null.
			if (sPlans == null || sPlans.length == 0)
				return null;
			return sPlans;
		} catch (IOException e) {
			throw new JHLException("Failed to list active scans [" + e.getMessage() + "]");
		}
	}

	/**
	 * All plans on the server (LDF.PLN_EXISTING).
	 * @param con the server
	 * @return the plan names, null on failure
	 * @throws JHLException when the request fails
	 */
	public static String[] getExistingPlans(LxmpConnection con) throws JHLException {
		try {
			return con.LDF_ExistingPlans();
		} catch (IOException e) {
			throw new JHLException("Failed to list scans [" + e.getMessage() + "]");
		}
	}

	/**
	 * Whether a plan of a kind exists (LDF.PLN_EXISTING A:&lt;kind&gt;).
	 * @param con the server
	 * @param sName the plan name
	 * @param sKind the kind, e.g. "pred" for predefined plans
	 * @return true when it exists
	 * @throws JHLException when the request fails
	 */
	public static boolean isPlanExisting(LxmpConnection con, String sName, String sKind) throws JHLException {
		try {
			String[] sPlans = con.LDF_ExistingPlans(sKind);
			if (sPlans == null || sName == null)
				return false;
			for (int i = 0; i < sPlans.length; i++)
				if (sName.equals(sPlans[i]))
					return true;
			return false;
		} catch (IOException e) {
			throw new JHLException("Failed to list scans [" + e.getMessage() + "]");
		}
	}

	// ------------------------------------------------------------------ status

	/**
	 * Status of a run (LDF.PLN_PROGRESS).
	 * @param sUnique the unique plan name
	 * @param con the server
	 * @return the status, null when the server has none
	 * @throws JHLException when the request fails
	 */
	public static PlanStatus getPlanStatus(String sUnique, LxmpConnection con) throws JHLException {
		try {
			String[] sLines = con.LDF_PlanProgress(sUnique);
			if (sLines == null)
				return null;
			return new PlanStatus(sLines);
		} catch (IOException e) {
			throw new JHLException("Failed to get scan status [" + e.getMessage() + "]");
		}
	}

	/**
	 * Status of this plan's run.
	 * @return the status, null when the server has none
	 * @throws JHLException when the request fails
	 */
	public PlanStatus getPlanStatus() throws JHLException {
		PlanStatus ps = getPlanStatus(sUniquePlanName, lxmp);
		// The cached output name is only replaced when the server reports one, so an earlier name
		// survives a status without output.
		if (ps != null && ps.getPlanOutput() != null)
			sOutputName = ps.getPlanOutput();
		return ps;
	}

	/**
	 * Checks the execution limits of the service (LDF.PLN_LIMIT).
	 * @param sService the service folder name, used in the messages
	 * @param bStartLater whether the run starts later
	 * @return null when the plan may run; {"0", question} for a warning the user may accept;
	 * {"1", message} when it must not run
	 */
	public String[] limitExecution(String sService, boolean bStartLater) {
		int iLimit;
		try {
			iLimit = lxmp.LDF_LimitPlan(sUniquePlanName);
		} catch (IOException e) {
			return new String[] { "1", "Failed to check the execution limit of " + sService + " [" + e.getMessage() + "]" };
		}
		String sWhen = bStartLater ? "at the requested time" : "now";
		// 0 allows the run, 1 refuses it and 2 asks the user. Any other value, including error
		// codes, is treated as a failed check and uses the connection's error text.
		switch (iLimit) {
			case 0:
				return null;
			case 1:
				return new String[] { "1", "The execution limit of " + sService + " is reached.\nThe scan cannot be started " + sWhen + "." };
			case 2:
				return new String[] { "0", "The execution limit of " + sService + " is almost reached.\nDo you want to start the scan " + sWhen + "?" };
			default:
				return new String[] { "1", "Failed to check the execution limit of " + sService + " [" + lxmp.getErrorText() + "]" };
		}
	}

	// ------------------------------------------------------------------ execution

	/**
	 * Makes a new run of the stored plan (LDF.PLN_OPEN A:&lt;plan name&gt; A:1) and takes its
	 * unique name.
	 * @return true when opened
	 * @throws JHLException when the server refuses
	 */
	public boolean doOpenPlan() throws JHLException {
		String sUnique;
		try {
			// The new run is opened from the plan name; the plan name itself is left unchanged.
			sUnique = lxmp.LDF_OpenPlan(sPlanName, OPEN_NEW);
		} catch (IOException e) {
			throw new JHLException("Failed to open scan " + sPlanName + " [" + e.getMessage() + "]");
		}
		if (sUnique == null)
			throw new JHLException("Failed to open scan " + sPlanName + " [" + lxmp.getErrorText() + "]");
		sUniquePlanName = sUnique;
		// A new run has no output yet; a kept name would make deleteOutput or getOutput act on the
		// previous run's output.
		sOutputName = null;
		return true;
	}

	/**
	 * Starts the opened run, now (LDF.PLN_EXEC) or at a time; a later start goes to the task
	 * executor (LDF.TSK_CREATE) when LxPortal.useTaskExecutor is set.
	 * @param sUser the user profile
	 * @param sTitle the title (user service) of the run
	 * @param sMode "Download" or "Display"
	 * @param sStart null or "now" for now, "now+&lt;seconds&gt;" or "yyyyMMdd HHmmss"
	 * @return true when started
	 * @throws JHLException when the request fails
	 */
	public boolean executePlan(String sUser, String sTitle, String sMode, String sStart) throws JHLException {
		boolean bOK;
		if (sStart == null)
			sStart = "now";
		// The profile always names the portal's host, e.g. user "ops" gives "ops@" plus
		// LxPortal.sHostName.
		String sProfile = sUser + "@" + LxPortal.sHostName;
		try {
			// Only a later start goes to the task executor. With the flag off, PLN_EXEC gets the
			// later time itself. The two commands take profile, title and mode in different
			// argument layouts.
			if (!sStart.equals("now") && LxPortal.useTaskExecutor)
				bOK = lxmp.LDF_CreateTask(sUniquePlanName, sStart, sProfile + ";" + sTitle + ";" + sMode);
			else
				bOK = lxmp.LDF_ExecutePlan(sUniquePlanName, sStart, sProfile, sTitle + ";" + sMode);
		} catch (IOException e) {
			throw new JHLException("Failed to start scan " + sUniquePlanName + " [" + e.getMessage() + "]");
		}
		// The error is kept on success as well as failure, so getErrorDetails never reports a
		// stale failure after a successful start.
		if (!bOK)
			sLastError = lxmp.getErrorText();
		else
			sLastError = null;
		// The output name is cleared whether or not the start succeeded.
		sOutputName = null;
		return bOK;
	}

	/**
	 * Kills a run: opens it (LDF.PLN_OPEN A:&lt;unique&gt; A:0) and sends LDF.PLN_KILL.
	 * @param sUnique the unique plan name
	 * @param con the server
	 * @return true when the kill was accepted
	 * @throws JHLException when the request fails
	 */
	public static boolean abortPlan(String sUnique, LxmpConnection con) throws JHLException {
		try {
			// PLN_KILL acts on the opened run, so the run must be opened first; if it cannot be
			// opened, no kill is sent.
			if (con.LDF_OpenPlan(sUnique, OPEN_EXISTING) == null)
				return false;
			return con.LDF_KillPlan("0");
		} catch (IOException e) {
			throw new JHLException("Failed to kill scan " + sUnique + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Resets a run (LDF.PLN_RESET, type 0).
	 * @param sUnique the unique plan name
	 * @param con the server
	 * @return true when reset
	 * @throws JHLException when the request fails
	 */
	public static boolean resetPlan(String sUnique, LxmpConnection con) throws JHLException {
		return resetPlan(sUnique, con, 0);
	}

	/**
	 * Resets a run (LDF.PLN_RESET).
	 * @param sUnique the unique plan name
	 * @param con the server
	 * @param iType 0 reset, 1 reset for a rerun of a channel, 2 remove the run
	 * @return true when reset
	 * @throws JHLException when the request fails
	 */
	public static boolean resetPlan(String sUnique, LxmpConnection con, int iType) throws JHLException {
		try {
			return con.LDF_ResetPlan(sUnique, iType);
		} catch (IOException e) {
			throw new JHLException("Failed to reset scan " + sUnique + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Renames the stored plan (LDF.PLN_RENAME); refused by the server while it runs.
	 * @param sNewName the new plan name
	 * @param con the server
	 * @return true when renamed
	 * @throws JHLException when the request fails
	 */
	public boolean renameExistingPlan(String sNewName, LxmpConnection con) throws JHLException {
		try {
			if (!con.LDF_RenamePlan(sPlanName, sNewName))
				return false;
		} catch (IOException e) {
			throw new JHLException("Failed to rename scan " + sPlanName + " [" + e.getMessage() + "]");
		}
		// The new unique name has no sequence ("newname-"), so the plan name becomes the new name
		// and no run is known until one is opened.
		setUniquePlanName(sNewName + "-");
		return true;
	}

	/**
	 * Deletes a plan or run: opens it and sends LDF.PLN_DELETE.
	 * @param con the server
	 * @param sName the plan name or unique plan name
	 * @return true when deleted
	 * @throws JHLException when the request fails
	 */
	public static boolean deletePlan(LxmpConnection con, String sName) throws JHLException {
		try {
			// PLN_DELETE acts on the opened plan, so the open must come first and must succeed.
			if (con.LDF_OpenPlan(sName, OPEN_EXISTING) == null)
				return false;
			return con.LDF_DeletePlan();
		} catch (IOException e) {
			throw new JHLException("Failed to delete scan " + sName + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Deletes this plan's run.
	 * @return true when deleted
	 * @throws JHLException when the request fails
	 */
	public boolean deletePlan() throws JHLException {
		boolean bOK = deletePlan(lxmp, sUniquePlanName);
		sLastError = bOK ? null : lxmp.getErrorText();
		return bOK;
	}

	/**
	 * Checks that this plan's connection goes to the given remote server.
	 * @param op the remote server, null for the local one
	 * @param sTask title for the message shown when it does not
	 * @return true when it does
	 */
	public boolean validateOutPost(OutPost op, String sTask) {
		boolean bOK = lxmp != null;
		// For a remote server, the host must match ignoring case and the port exactly; for the
		// local one, any connection is enough.
		if (bOK && op != null)
			bOK = lxmp.getHostName().equalsIgnoreCase(op.getRemoteHost()) && lxmp.getPort() == op.getRemotePort();
		if (!bOK)
			MessageDialog.okMessage(sTask, "Scan " + sPlanName + " is not on the server it is to be deleted from.");
		return bOK;
	}

	/**
	 * Deletes the plan completely: the output of its last run, its runs and the stored plan.
	 * @param op the remote server the plan is on, null for the local one (used in messages)
	 * @param con the connection to use, null for the plan's own
	 * @param sTask title of the operation (used in messages)
	 * @return null when deleted, else the error text
	 */
	public String deleteFullPlan(OutPost op, LxmpConnection con, String sTask) {
		// The given connection takes precedence; the plan's own is only the fallback.
		if (con == null)
			con = lxmp;
		String sWhere = (op == null) ? "" : " on " + op.getRemoteHost();
		if (con == null)
			return sTask + ": no connection to the server of scan " + sPlanName;
		try {
			PlanStatus ps = getPlanStatus(sUniquePlanName, con);
			if (ps != null) {
				// A running run is killed under the server's unique name. If the kill fails,
				// nothing is deleted, not even the output.
				if (!ps.isPlanReady() && !abortPlan(ps.getPlanName(), con))
					return "Scan " + sPlanName + sWhere + " is running and cannot be killed [" + con.getErrorText() + "]";
				// The output is deleted before the reset with type 2 removes the run. Failures of
				// these two steps are ignored; only the kill and the final delete stop the
				// sequence.
				if (ps.getPlanOutput() != null)
					deleteOutput(con, ps.getPlanOutput());
				if (ps.getPlanName() != null)
					resetPlan(ps.getPlanName(), con, 2);
			}
			// The stored plan is deleted last, by plan name, after its run is gone.
			if (!deletePlan(con, sPlanName))
				return "Scan " + sPlanName + sWhere + " not deleted [" + con.getErrorText() + "]";
		} catch (JHLException e) {
			// Failures are returned as text rather than thrown, matching the "null when deleted"
			// contract.
			return e.getMessage();
		}
		return null;
	}

	// ------------------------------------------------------------------ output

	/**
	 * Deletes an output (LCM.OUT_DELETE).
	 * @param con the server
	 * @param sOut the output name
	 * @return true when deleted
	 * @throws JHLException when the request fails
	 */
	public static boolean deleteOutput(LxmpConnection con, String sOut) throws JHLException {
		try {
			return con.LCM_DeleteOutput(sOut);
		} catch (IOException e) {
			throw new JHLException("Failed to delete output " + sOut + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Deletes the output of this plan's run; without an output there is nothing to delete.
	 * @return true when deleted or absent
	 * @throws JHLException when the request fails
	 */
	public boolean deleteOutput() throws JHLException {
		// Without a cached output name the server is asked once; if it reports none, there is
		// nothing to delete and the method reports success.
		if (sOutputName == null)
			getPlanStatus();
		if (sOutputName == null)
			return true;
		boolean bOK = deleteOutput(lxmp, sOutputName);
		sLastError = bOK ? null : lxmp.getErrorText();
		// The name is only forgotten once the delete succeeded, so a failed delete can be retried.
		if (bOK)
			sOutputName = null;
		return bOK;
	}

	/**
	 * The container of this run's output (LCM.OUT_GET), for download or mail.
	 * @return its path on the server, null on failure (see getErrorDetails)
	 * @throws JHLException when the request fails
	 */
	public String getOutput() throws JHLException {
		if (sOutputName == null)
			getPlanStatus();
		if (sOutputName == null) {
			// The message is left in sLastError so getErrorDetails can explain the null.
			sLastError = "No output defined for scan " + sUniquePlanName;
			return null;
		}
		try {
			String sPath = lxmp.LCM_GetOutput(sOutputName);
			sLastError = (sPath == null) ? lxmp.getErrorText() : null;
			return sPath;
		} catch (IOException e) {
			throw new JHLException("Failed to get output " + sOutputName + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * The service file of an output, unpacked for display (LCM.OUT_GETEXT, LOC.OUT_GETEXT on a
	 * remote server).
	 * @param con the server
	 * @param sOut the output name
	 * @return the path of the service file, null on failure (error on the connection)
	 * @throws JHLException when the request fails
	 */
	public static String getOutputExtended(LxmpConnection con, String sOut) throws JHLException {
		try {
			// A remote server is asked with LOC.OUT_GETEXT, a local one with LCM.OUT_GETEXT; only
			// the first reply line, the path, is used.
			String[] sLines = con.isRemote() ? con.LOC_GetOutputExtended(sOut) : con.LCM_GetOutputExtended(sOut);
			if (sLines == null || sLines.length == 0)
				return null;
			return sLines[0];
		} catch (IOException e) {
			throw new JHLException("Failed to get output " + sOut + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Copies the output of a run on a server of a multi-server scan to the main server
	 * (LOC.OUT_GETEXT A:&lt;out&gt; A:&lt;port&gt;:&lt;host&gt; A:multi on the main server).
	 * @param sOut the output name on the server
	 * @param main the main (portal) server
	 * @param srv the server the run was on
	 * @return the name of the copy on the main server
	 * @throws JHLException when the copy fails
	 */
	public static String getOutputRemoteMulti(String sOut, LxmpConnection main, LxmpConnection srv) throws JHLException {
		String[] sLines;
		try {
			// The last argument true requests the multi-server copy. Unlike getOutputExtended, a
			// missing result throws instead of returning null.
			sLines = main.LOC_GetOutputExtended(sOut, srv.getHostName(), srv.getPort(), true);
		} catch (IOException e) {
			throw new JHLException("Failed to fetch output " + sOut + " [" + e.getMessage() + "]");
		}
		if (sLines == null || sLines.length == 0 || sLines[0] == null)
			throw new JHLException("Failed to fetch output " + sOut + " [" + main.getErrorText() + "]");
		return sLines[0];
	}

	/**
	 * Saves an output on the server it is on, as output/&lt;file&gt;.tar (LCM.OUT_SAVE).
	 * @param con the server
	 * @param sOut the output name
	 * @param sFile the name to save under
	 * @return true when saved
	 * @throws JHLException when the request fails
	 */
	public static boolean saveLocalOutput(LxmpConnection con, String sOut, String sFile) throws JHLException {
		try {
			// The file name becomes a path in the save folder, e.g. "scan1" gives
			// "output/scan1.tar"; any non-null reply counts as saved.
			return con.LCM_SaveLocalOutput(sOut, SAVE_FOLDER + sFile + ".tar", null) != null;
		} catch (IOException e) {
			throw new JHLException("Failed to save output " + sOut + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Saves the output of a run on a remote server on the portal's server, as
	 * output/&lt;file&gt;.tar: LOC.OUT_GETEXT on the portal's server copies it, EPIC RENAME moves
	 * the copy.
	 * @param con the remote server
	 * @param sOut the output name
	 * @param sFile the name to save under
	 * @return true when saved
	 * @throws JHLException when the request fails
	 */
	public static boolean saveRemoteOutput(LxmpConnection con, String sOut, String sFile) throws JHLException {
		LxmpConnection main = LxPortal.lxmpLogin;
		try {
			// Passing false makes a plain (not multi-server) copy onto the portal's server; that
			// copy is then renamed into the save folder on the same server.
			String[] sLines = main.LOC_GetOutputExtended(sOut, con.getHostName(), con.getPort(), false);
			if (sLines == null || sLines.length == 0 || sLines[0] == null)
				return false;
			return main.renameFileDir(sLines[0], SAVE_FOLDER + sFile + ".tar");
		} catch (IOException e) {
			throw new JHLException("Failed to save output " + sOut + " [" + e.getMessage() + "]");
		} catch (EpicException e) {
			throw new JHLException("Failed to save output " + sOut + " [" + e.getMessage() + "]");
		}
	}
}
