/**
 * A connection service (folder type 9): runs its predefined ("pred") plan over the connection it
 * sits in.
 */
public class ConnectionService extends ConnectionFolder
{
	/** The name of the service's predefined plan. */
	private String sPlanName;

	/**
	 * @param type the connection type (1, service)
	 */
	public ConnectionService(int type)
	{
		super(type);
		// Set after super, so 9 replaces the 4 set by ConnectionFolder.
		setFolderType(9);
	}

	public String getPlanName()
	{
		return sPlanName;
	}

	public void setPlanName(String name)
	{
		sPlanName = name;
	}
}
