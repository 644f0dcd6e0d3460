import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the questions (connection monitors) the repository of a server has for a connection.
 * LCM.REP_RETRIEVE with the template and type of the connection answers with the names of the
 * questions, separated by SOH; the template names the question group (LCM.QST_GET reads a
 * question by group and name). An entry may carry its tree info after a "#": 0 default (the
 * default when absent), 1 normal, 2 hidden.
 */
public class RepositoryReader {

	/**
	 * The default (option 0) or normal (option 1) questions for a connection.
	 * @param owner owner of the new question folders
	 * @return the questions, or null if the repository can't be read
	 */
	public static ConnectionMonitor[] getConnectionMonitors(Profile prof, String owner, int option,
			LxmpConnection con) {
		return read(prof, owner, option, con);
	}

	/**
	 * All questions (default and normal) for a connection.
	 * @return the questions, or null if the repository can't be read
	 */
	public static ConnectionMonitor[] getConnectionMonitors(Profile prof, String owner, LxmpConnection con) {
		return read(prof, owner, -1, con);
	}

	private static ConnectionMonitor[] read(Profile prof, String owner, int option, LxmpConnection con) {
		String sList;
		try {
			sList = con.LCM_GetRepository(prof.getProfileTemplate(), prof.getProfileType());
		} catch (IOException e) {
			LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(e, "Repository not read."));
			return null;
		}
		if (sList == null) {
			LxmpUtils.DebgMesg("++ RepositoryReader: " + con.getErrorText());
			return null;
		}
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(sList, "\01\0");
		while (st.hasMoreTokens()) {
			String sQuestion = st.nextToken();
			int iInfo = 0;
			int i = sQuestion.indexOf('#');
			if (i >= 0) {
				try {
					iInfo = Integer.parseInt(sQuestion.substring(i + 1).trim());
				} catch (NumberFormatException e) {
				}
				sQuestion = sQuestion.substring(0, i);
			}
			if (iInfo == 2 || (option >= 0 && iInfo != option))
				continue;
			ConnectionMonitor cm = new ConnectionMonitor();
			cm.setLxFolderName(sQuestion);
			cm.setMonitorQuestion(sQuestion);
			cm.setQuestionGroup(prof.getProfileTemplate());
			cm.setTreeInfo(iInfo);
			cm.setFolderOwner(owner);
			cm.setConnectionProfile(prof);
			v.addElement(cm);
		}
		ConnectionMonitor[] result = new ConnectionMonitor[v.size()];
		v.copyInto(result);
		return result;
	}
}
