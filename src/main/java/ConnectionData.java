import java.util.Vector;

/**
 * One connection of a scan's output, as wrapDom reads it from a <code>connection</code> element
 * of the service file: the connection (profile name, interface, profile, template, type), the
 * questions answered on it and the events it raised.
 */
public class ConnectionData {
	private String sProfileName, sInterface, sProfile, sTemplate, sConnection;
	/**
	 * The vectors are stored as given, not copied; later changes by the caller show through the
	 * getters.
	 */
	private Vector<Question> vQuestions;
	private Vector<Events> vEvents;
	private boolean bConnData;

	/**
	 * @param profileName connection profile name
	 * @param iface interface
	 * @param profile profile value
	 * @param template template
	 * @param connType connection type
	 * @param questions the questions with their answers
	 * @param events the events
	 * @param isConnData true when the connection came from a conndata element (not a reference)
	 */
	public ConnectionData(String profileName, String iface, String profile, String template, String connType,
			Vector<Question> questions, Vector<Events> events, boolean isConnData) {
		sProfileName = profileName;
		sInterface = iface;
		sProfile = profile;
		sTemplate = template;
		sConnection = connType;
		vQuestions = questions;
		vEvents = events;
		bConnData = isConnData;
	}

	/** @return the events */
	public Vector<Events> getEventVector() {
		return vEvents;
	}

	/** @return the questions */
	public Vector<Question> getQuestionVector() {
		return vQuestions;
	}

	/** @return the connection profile name */
	public String getProfileName() {
		return sProfileName;
	}

	/** @param s the connection profile name */
	public void setProfileName(String s) {
		sProfileName = s;
	}

	/** @param s the profile value */
	public void setProfilevalue(String s) {
		// Sets the profile value, not the profile name held by sProfileName.
		sProfile = s;
	}

	/** @param s the interface */
	public void setInterface(String s) {
		sInterface = s;
	}

	/** @param s the template */
	public void setTemplate(String s) {
		sTemplate = s;
	}

	/** @param s the connection type */
	public void setConnection(String s) {
		sConnection = s;
	}

	/** @return the template */
	public String getTemplate() {
		return sTemplate;
	}

	/**
	 * The connection as shown to the user: "profile name [template]".
	 * @return the text
	 */
	public String toString() {
		// A connection without a profile name is shown as "Connection".
		String s = (sProfileName == null) ? "Connection" : sProfileName;
		// The template is added only when non-empty: name "db1", template "t1" shows "db1 [t1]".
		if (sTemplate != null && sTemplate.length() > 0)
			s += " [" + sTemplate + "]";
		return s;
	}
}
