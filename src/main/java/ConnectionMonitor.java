/**
 * A question (folder type 10) of a connection: a repository question of a question group and
 * component, opened as an applet on the connection's profile.
 */
public class ConnectionMonitor extends ConnectionFolder
{
	/** Where the question is shown: 0 default, 1 normal, 2 hidden. */
	private int treeInfo;
	/** The question name. */
	public String question;
	/** The question group. */
	public String group;
	/** The component the question belongs to. */
	public String component;
	/** The full name of the profile the question runs on. */
	private String sProfileName;

	/**
	 * An empty question.
	 */
	public ConnectionMonitor()
	{
		// Kind 2 (question); folder type 10 then replaces the 4 set by ConnectionFolder.
		super(2);
		setFolderType(10);
	}

	/** 0 default, 1 normal, 2 hidden. */
	public int getTreeInfo()
	{
		return treeInfo;
	}

	public void setTreeInfo(int info)
	{
		treeInfo = info;
	}

	public String getMonitorQuestion()
	{
		return question;
	}

	public void setMonitorQuestion(String name)
	{
		question = name;
	}

	public void setQuestionGroup(String name)
	{
		group = name;
	}

	public void setQuestionComponent(String name)
	{
		component = name;
	}

	/**
	 * Prepares the question to be opened as an applet (ConnectionServiceApplet) on the given
	 * profile (an empty name: the profile of the connection it sits in).
	 */
	public void presetParams(String profileName)
	{
		sProfileName = profileName;
		setTargetType(TARGET_APPLET);
		setTargetApplet("ConnectionServiceApplet");
	}

	/**
	 * The applet parameters: the stored "width|height" (or "475|375"), then the profile, the
	 * question group, the question and the component, separated by '|'.
	 */
	public String getAppletParameters()
	{
		String sProfile = sProfileName;
		// A null or empty profile name falls back to the profile of the connection the question
		// sits in.
		if (sProfile == null || sProfile.length() == 0)
		{
			// In the Recycle Bin the previous parent is used, so the original connection still
			// gives the profile.
			LxFolder parent = (getPrevParent() != null) ? getPrevParent() : getParentFolder();
			// Without such a parent sProfile stays as it was, and concatenation writes "null" for
			// a null value.
			if (parent instanceof ConnectionFolder && ((ConnectionFolder) parent).getConnectionProfile() != null)
				sProfile = ((ConnectionFolder) parent).getConnectionProfile().getProfileName();
		}
		// Example: no stored size, profile "p", group "g", question "q", component "c" gives
		// "475|375|p|g|q|c".
		String sSize = (sAppletParameters != null) ? sAppletParameters : "475|375";
		return sSize + "|" + sProfile + "|" + group + "|" + question + "|" + component;
	}
}
