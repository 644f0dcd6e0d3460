import java.io.IOException;
import java.util.Vector;

/**
 * Reads the questions (connection monitors) the repository of a server has for a connection.
 * LCM.REP_RETRIEVE with the template and type of the connection answers with the name of a file
 * of the server that lists the questions, one a line: "treeinfo#question#group#component"
 * (as in the tree's &lt;Qdata&gt;); tree info 0 default, 1 normal, 2 hidden.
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
		// -1 takes both default and normal questions; hidden ones are still dropped.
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
		// The server refused; this is only logged as a debug message.
		if (sList == null) {
			LxmpUtils.DebgMesg("++ RepositoryReader: " + con.getErrorText());
			return null;
		}
		Vector vLines;
		try {
			vLines = new getFilefromServer(con, sList).readFileIntoVector();
		} catch (JHLException e) {
			LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(e, "Repository not read."));
			return null;
		}
		Vector v = new Vector();
		for (int j = 0; j < vLines.size(); j++) {
			// A limit of -1 keeps trailing empty fields, so "0#q#g#" has four fields with an empty
			// component.
			String[] sFields = ((String) vLines.elementAt(j)).split("#", -1);
			// Lines with fewer than four fields are skipped, and fields after the fourth are
			// ignored.
			if (sFields.length < 4)
				continue;
			int iInfo = 0;
			try {
				// A tree info that is not a number counts as 0, the default.
				iInfo = Integer.parseInt(sFields[0].trim());
			} catch (NumberFormatException e) {
			}
			if (iInfo == 2 || (option >= 0 && iInfo != option))
				continue;
			ConnectionMonitor cm = new ConnectionMonitor();
			// The question field is both the folder name and the question.
			cm.setLxFolderName(sFields[1]);
			cm.setMonitorQuestion(sFields[1]);
			cm.setQuestionGroup(sFields[2]);
			cm.setQuestionComponent(sFields[3].trim());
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
