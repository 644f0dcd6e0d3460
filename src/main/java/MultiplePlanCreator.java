import java.io.IOException;
import java.util.Vector;

/**
 * Builds the execution plan of a configuration scan on one server from the configuration's steps
 * (one step template with the connection or profile it runs on per line) and stores it there.
 * <p>
 * The plan is named <code>&lt;prefix&gt;@[multi@]&lt;user&gt;@&lt;host&gt;</code> ("multi@" when
 * it is part of a scan over several servers) and is made on the server with
 * <code>LDF.PLN_OPEN A:&lt;name&gt; A:1</code> (answer: the unique name of the run),
 * <code>LDF.PLN_PUT</code> (the plan text) and <code>LDF.PLN_CHECK</code> (answer: number of
 * errors, number of warnings, number of steps). The plan stays open on the connection, so that
 * it can be executed or deleted (LDF.PLN_DELETE) next.
 * <p>
 * Plan text: the lines <code>#plan:&lt;name&gt;</code>, <code>#user:&lt;user&gt;</code>,
 * <code>#machine:&lt;machine&gt;</code> (multi-server scans only), then one line per step:
 * <code>&lt;step&gt;&lt;sep&gt;&lt;connection&gt;</code>.
 */
public class MultiplePlanCreator {
	private String sPrefix;
	private LxmpConnection lxmp;
	private Vector vSteps = new Vector();

	/**
	 * @param sPlanPrefix the plan name prefix (<code>#nd&lt;folder id&gt;</code>)
	 * @param con the server the plan is for
	 */
	public MultiplePlanCreator(String sPlanPrefix, LxmpConnection con) {
		sPrefix = sPlanPrefix;
		lxmp = con;
	}

	/**
	 * Adds a step.
	 * @param sStep the step (template section)
	 * @param sConnection the connection or profile it runs on
	 * @param sSep the separator between both in the plan text
	 */
	public void appendData(String sStep, String sConnection, String sSep) {
		// The separator is given per step, and steps keep the order in which they are added.
		vSteps.addElement(sStep + sSep + sConnection);
	}

	/**
	 * Stores the plan on the server and returns it, opened.
	 * @param sMachine the remote host for a multi-server scan, "" for a single server
	 * @return the plan (type service) with its unique name and connection
	 * @throws MPCException when the plan cannot be made
	 */
	public Plan getPlan(String sMachine) throws MPCException {
		if (lxmp == null)
			throw new MPCException("No connection to the server for scan " + sPrefix);
		// An empty plan is rejected before any request reaches the server.
		if (vSteps.size() == 0)
			throw new MPCException("No steps for scan " + sPrefix);
		// A null or "" machine means a single server: no "multi@" in the name and no #machine
		// line.
		boolean bMulti = (sMachine != null) && (sMachine.length() > 0);
		// Example: prefix "#nd12" in a multi-server scan gives
		// "#nd12@multi@<PROFILE>@<sHostName>".
		String sName = sPrefix + "@" + (bMulti ? "multi@" : "") + LxPortal.PROFILE + "@" + LxPortal.sHostName;
		// Used only in the error messages.
		String sHost = lxmp.getShortHostName();

		StringBuffer sbText = new StringBuffer();
		sbText.append("#plan:").append(sName).append("\n");
		sbText.append("#user:").append(LxPortal.PROFILE).append("\n");
		if (bMulti)
			sbText.append("#machine:").append(sMachine).append("\n");
		for (int i = 0; i < vSteps.size(); i++)
			sbText.append((String) vSteps.elementAt(i)).append("\n");

		try {
			String sUnique = lxmp.LDF_OpenPlan(sName, "1");
			if (sUnique == null)
				throw new MPCException("Unable to create scan " + sName + " on server " + sHost + " [" + lxmp.getErrorText() + "]");
			if (!lxmp.LDF_PutPlan(sbText.toString().toCharArray())) {
				// Taken before LDF_DeletePlan so the message reports why the put failed.
				String sErr = lxmp.getErrorText();
				// The opened plan is deleted so that no broken plan stays open on the connection.
				lxmp.LDF_DeletePlan();
				throw new MPCException("Unable to store scan " + sName + " on server " + sHost + " [" + sErr + "]");
			}
			int[] iCheck = lxmp.LDF_CheckPlan();
			// Only iCheck[0], the number of errors, rejects the plan; warnings are accepted.
			if (iCheck == null || iCheck[0] != 0) {
				String sErr = (iCheck == null) ? lxmp.getErrorText() : iCheck[0] + " error(s)";
				lxmp.LDF_DeletePlan();
				throw new MPCException("Scan " + sName + " on server " + sHost + " is not valid [" + sErr + "]");
			}
			// The returned plan holds the connection with the plan still open; the caller executes
			// or deletes it.
			Plan pl = new Plan();
			pl.setPlanType(Plan.TYPE_SERVICE);
			pl.setUniquePlanName(sUnique);
			pl.setLxmpConnection(lxmp);
			return pl;
		} catch (IOException e) {
			throw new MPCException("Unable to create scan " + sName + " on server " + sHost + " [" + e.getMessage() + "]");
		}
	}

	/**
	 * Drops the reference to the connection (the caller keeps it).
	 */
	public void clearLxmpConnection() {
		lxmp = null;
	}
}
