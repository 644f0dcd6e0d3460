/**
 * A connection (folder type 4): a connection profile on the server, holding the questions and
 * connection services that run over it. ConnectionService and ConnectionMonitor extend it.
 */
public class ConnectionFolder extends Folder
{
	/** The kind of connection folder: 0 simple, 1 service, 2 monitor (question). */
	public int connectionType;
	/** The connection profile. */
	public Profile connectionProfile;

	/**
	 * @param type 0 simple connection, 1 connection service, 2 question
	 */
	public ConnectionFolder(int type)
	{
		super();
		// Every connection kind starts as folder type 4; subclasses set their own type after this
		// call.
		setFolderType(4);
		// The connection kind, separate from the folder type.
		connectionType = type;
	}

	/**
	 * 0 simple connection, 1 connection service, 2 question.
	 */
	public int getConnectionType()
	{
		return connectionType;
	}

	public Profile getConnectionProfile()
	{
		return connectionProfile;
	}

	public void setConnectionProfile(Profile profile)
	{
		connectionProfile = profile;
	}
}
