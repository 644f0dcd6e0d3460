import java.util.StringTokenizer;

/**
 * The status of one scan (plan) run, as the server reports it in the reply to
 * <code>LDF.PLN_PROGRESS A:&lt;unique plan name&gt;</code>, and the plan states with their names.
 * <p>
 * Each reply line after the status line is <code>key=value</code>; the keys are
 * <code>plan</code> (unique plan name), <code>state</code> (state number), <code>statetext</code>
 * (optional state text), <code>sequence</code>, <code>component</code>, <code>description</code>,
 * <code>question</code>, <code>profile</code> (user profile, <code>user@host</code>),
 * <code>service</code>, <code>servicetype</code> (Download or Display), <code>pid</code>,
 * <code>arguments</code>, <code>output</code>, <code>start</code>, <code>current</code>,
 * <code>end</code> (date/times), <code>steps</code> (steps done) and <code>total</code> (total
 * steps). Unknown keys are ignored, missing ones stay null (or 0 for the numbers).
 * <p>
 * States: 1 inactive, 2 created, 3 inactive (reset needed), 4-7 errors, 8 waiting, 9-14 running,
 * 15 finished, 16 killed, 17 ended otherwise, 18 kill pending.
 */
public class PlanStatus {
	/** State names, indexed by state number. */
	private static final String[] stateNames = {
		"Undefined",			// 0
		"Inactive",				// 1
		"Created",				// 2
		"Inactive, reset needed",	// 3
		"Plan error",			// 4
		"Check error",			// 5
		"Execution error",		// 6
		"Output error",			// 7
		"Waiting",				// 8
		"Starting",				// 9
		"Running",				// 10
		"Running step",			// 11
		"Waiting for component",	// 12
		"Collecting output",	// 13
		"Finishing",			// 14
		"Execution finished",	// 15
		"Killed",				// 16
		"Ended",				// 17
		"Scan is being killed"	// 18
	};

	private int iState = -1;
	private String sStateText;
	private String sPlanName, sSequence, sComponent, sDescription, sQuestion;
	private String sProfile, sService, sServiceType, sPID, sArguments, sOutput;
	private String[] sTimes = new String[3];
	private int iStepsDone, iTotalSteps;

	/**
	 * Builds the status from the reply lines of LDF.PLN_PROGRESS.
	 * @param sLines the <code>key=value</code> lines
	 */
	public PlanStatus(String[] sLines) {
		for (int i = 0; i < sLines.length; i++) {
			if (sLines[i] == null)
				continue;
			int iPos = sLines[i].indexOf('=');
			if (iPos <= 0)
				continue;
			// Keys are trimmed and matched case-insensitively. Lines without '=' or starting with
			// it, such as the status line, are skipped, and a repeated key keeps its last value.
			String sKey = sLines[i].substring(0, iPos).trim().toLowerCase();
			String sVal = sLines[i].substring(iPos + 1).trim();
			// An empty value is stored as null rather than "".
			if (sVal.length() == 0)
				sVal = null;
			if (sKey.equals("plan")) sPlanName = sVal;
			else if (sKey.equals("state")) iState = toInt(sVal, -33);
			else if (sKey.equals("statetext")) sStateText = sVal;
			else if (sKey.equals("sequence")) sSequence = sVal;
			else if (sKey.equals("component")) sComponent = sVal;
			else if (sKey.equals("description")) sDescription = sVal;
			else if (sKey.equals("question")) sQuestion = sVal;
			else if (sKey.equals("profile")) sProfile = sVal;
			else if (sKey.equals("service")) sService = sVal;
			else if (sKey.equals("servicetype")) sServiceType = sVal;
			else if (sKey.equals("pid")) sPID = sVal;
			else if (sKey.equals("arguments")) sArguments = sVal;
			else if (sKey.equals("output")) sOutput = sVal;
			else if (sKey.equals("start")) sTimes[0] = sVal;
			else if (sKey.equals("current")) sTimes[1] = sVal;
			else if (sKey.equals("end")) sTimes[2] = sVal;
			else if (sKey.equals("steps")) iStepsDone = toInt(sVal, 0);
			else if (sKey.equals("total")) iTotalSteps = toInt(sVal, 0);
		}
	}

	private static int toInt(String s, int iDefault) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	/**
	 * Name of a state number.
	 * @param iState the state
	 * @return the name; "Not active" for -1, "No status" below -1, "Unknown state n" otherwise
	 */
	public static String stateToString(int iState) {
		// Numbers from 19 upward, or equal to 0 but beyond the table, fall through to "Unknown
		// state n"; -1 and values below it have their own texts.
		if (iState >= 0 && iState < stateNames.length)
			return stateNames[iState];
		if (iState == -1)
			return "Not active";
		if (iState < -1)
			return "No status";
		return "Unknown state " + iState;
	}

	/**
	 * State number of a state given as number or as name (the state field of LDF.PLN_ACTIVE).
	 * @param sState the state
	 * @return the number, -1 when unknown
	 */
	public static int stateToInt(String sState) {
		if (sState == null)
			return -1;
		sState = sState.trim();
		// Numbers are taken as they are, even beyond the table (e.g. "25" gives 25). A negative
		// number falls through to the name lookup and ends as -1.
		int iState = toInt(sState, -1);
		if (iState >= 0)
			return iState;
		for (int i = 0; i < stateNames.length; i++)
			if (stateNames[i].equalsIgnoreCase(sState))
				return i;
		return -1;
	}

	/**
	 * Whether a plan in this state is not running (inactive, error or ended).
	 * @param iState the state
	 * @return true when ready
	 */
	private static boolean isReady(int iState) {
		// 0 (undefined), 8-14 (waiting or running) and 18 (kill pending) are not ready.
		return (iState >= 1 && iState <= 7) || (iState >= 15 && iState <= 17);
	}

	/**
	 * Whether a state, given as number or name, is a ready state.
	 * @param sState the state
	 * @return true when ready
	 */
	public static boolean isPlanReady(String sState) {
		return isReady(stateToInt(sState));
	}

	/**
	 * Actions a plan in the state allows.
	 * @param iState the state
	 * @return 2 = it runs and can be killed, 1 = it is ready and can be deleted, 0 = none
	 */
	public static int whichActions(int iState) {
		// State 18 allows no action: it is not killable again and not yet ready for deletion.
		if (iState >= 8 && iState <= 14)
			return 2;
		if (isReady(iState))
			return 1;
		return 0;
	}

	/** @return true when the plan does not run */
	public boolean isPlanReady() {
		return isReady(iState);
	}

	/** @return the state number */
	public int getPlanStat() {
		return iState;
	}

	/** @return the state text (the server's, else the name of the state number) */
	public String getPlanState() {
		if (sStateText != null)
			return sStateText;
		return stateToString(iState);
	}

	/**
	 * Sets the state locally (e.g. 18 after a kill request); the text then follows the number.
	 * @param iNewState the state
	 */
	public void changePlanState(int iNewState) {
		iState = iNewState;
		// The server's text is dropped so getPlanState shows the name of the new number.
		sStateText = null;
	}

	/** @return {start, current, end} date/times, entries may be null */
	public String[] getTimeArray() {
		// The internal array is returned, so changes made by the caller show in this status.
		return sTimes;
	}

	/** @return the number of steps done */
	public int getStepsDone() {
		return iStepsDone;
	}

	/** @return the total number of steps, 0 if unknown */
	public int getTotalSteps() {
		return iTotalSteps;
	}

	/** @return the unique plan name */
	public String getPlanName() {
		return sPlanName;
	}

	/** @return the plan name as shown to the user (see Plan.parsePlanName) */
	public String getShortPlanName() {
		return Plan.parsePlanName(sPlanName);
	}

	/** @return the output name of the run */
	public String getPlanOutput() {
		return sOutput;
	}

	/** @return the sequence (step) being executed */
	public String getPlanSequence() {
		return sSequence;
	}

	/** @return the component executing the step */
	public String getPlanComponent() {
		return sComponent;
	}

	/** @return the short description of the step */
	public String getShortDescription() {
		return sDescription;
	}

	/** @return the question being answered */
	public String getQuestion() {
		return sQuestion;
	}

	/** @return the user profile (<code>user@host</code>) that started the plan */
	public String getUserProfile() {
		return sProfile;
	}

	/** @return the user profile without the host part */
	public String getShortUserProfileName() {
		return beforeAt(sProfile);
	}

	/** @return the user service (title given at execution) */
	public String getUserService() {
		return sService;
	}

	/** @return the user service without a host part after '@' */
	public String getShortUserService() {
		return beforeAt(sService);
	}

	/** @return the service type (Download or Display) */
	public String getUserServiceType() {
		return sServiceType;
	}

	/** @return the process id of the run */
	public String getPID() {
		return sPID;
	}

	/** @return the arguments of the run */
	public String getPlanArguments() {
		return sArguments;
	}

	private static String beforeAt(String s) {
		if (s == null)
			return null;
		// StringTokenizer skips leading delimiters: "user@host" gives "user", but "@host" gives
		// "host", and "@" alone is returned unchanged.
		StringTokenizer st = new StringTokenizer(s, "@");
		return st.hasMoreTokens() ? st.nextToken() : s;
	}
}
