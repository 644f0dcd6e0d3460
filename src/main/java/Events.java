/**
 * One event of a scan, as wrapDom reads it from an <code>event</code> element of the service
 * file: the program and connection (code) it came from, its type, where and when it happened,
 * the user, the question and a description.
 */
public class Events {
	private String sProgram, sCode, sType, sHostName, sDate, sTime;
	private String sOsUser, sUser, sQuestion, sDescription, sHref;
	private String sQuestionDescription;

	/**
	 * @param program e_program
	 * @param code connection profile name or code
	 * @param type e_type
	 * @param hostName e_hostname
	 * @param date e_date
	 * @param time e_time
	 * @param osUser e_os_user
	 * @param user e_user
	 * @param question e_quest
	 * @param description e_edesc
	 * @param href e_href
	 */
	public Events(String program, String code, String type, String hostName, String date, String time,
			String osUser, String user, String question, String description, String href) {
		sProgram = program;
		sCode = code;
		sType = type;
		sHostName = hostName;
		sDate = date;
		sTime = time;
		sOsUser = osUser;
		sUser = user;
		sQuestion = question;
		sDescription = description;
		sHref = href;
	}

	/** @return the connection profile name or code the event belongs to */
	public String getCode() {
		return sCode;
	}

	/** @param s the description of the event's question (e_qdesc) */
	public void setQuestionDescription(String s) {
		sQuestionDescription = s;
	}

	/**
	 * The event as a table row: program, type, host, date, time, OS user, user, question,
	 * description.
	 * @return the row
	 */
	public String[] getRow() {
		String sQuest = sQuestion;
		if (sQuestionDescription != null)
			sQuest = (sQuest == null) ? sQuestionDescription : sQuest + " " + sQuestionDescription;
		return new String[] { sProgram, sType, sHostName, sDate, sTime, sOsUser, sUser, sQuest, sDescription };
	}

	/** Column headers matching getRow. */
	public static final String[] columnNames = { "Program", "Type", "Host", "Date", "Time", "OS User", "User",
			"Question", "Description" };

	/** @return the reference (e_href) of the event, may be null */
	public String getHref() {
		return sHref;
	}

	public String toString() {
		return sProgram + ";" + sCode + ";" + sType + ";" + sHostName + ";" + sDate + " " + sTime + ";" + sDescription;
	}
}
