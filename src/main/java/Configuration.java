/**
 * A configuration folder (type 15) inside a service folder. Its data lives in a text file on the
 * server, &lt;subdirectory of the service&gt;/&lt;name&gt;@&lt;profile&gt;@&lt;host&gt;.txt below the
 * configuration top directory; ConfigLib reads and writes it. While scans of the configuration run
 * the folder is locked.
 */
public class Configuration extends Folder
{
	/** The server file name of the configuration. */
	public String sName;

	/** Number of running scans started for the configuration. */
	private int iActive;
	/** The configuration data of an open view, null when none is open. */
	private transient ConfigLib activeData;

	/**
	 * @param treeName the name shown in the tree
	 * @param serverFileName the server file holding the configuration
	 */
	public Configuration(String treeName, String serverFileName)
	{
		super();
		setFolderType(15);
		lxFolderName = treeName;
		sName = serverFileName;
	}

	/**
	 * The server file name.
	 */
	public String getServerFileName()
	{
		return sName;
	}

	/**
	 * The file path below the configuration top directory: the service folder's sub-directory and
	 * the file name (in the Recycle Bin, the service folder it came from).
	 */
	public String getServerFilePath()
	{
		// In the Recycle Bin the previous parent wins, so the path still points into the service
		// directory that holds the file.
		LxFolder parent = (getPrevParent() != null) ? getPrevParent() : getParentFolder();
		if (parent instanceof ServiceFolder)
			return ((ServiceFolder) parent).getSubDirectory() + "/" + sName;
		return sName;
	}

	/**
	 * True when the server file was made by the current profile (its name carries "@profile@").
	 */
	public boolean isOwnerOfServerFile()
	{
		return sName != null && sName.indexOf("@" + LxPortal.PROFILE + "@") > 0;
	}

	/**
	 * Deletes the configuration's server file.
	 * @param con an open connection to the configuration's server
	 * @return null on success, otherwise the reason
	 */
	public String deleteConfiguration(LxmpConnection con)
	{
		String sPath = LxPortal.getFullPath(1, getServerFilePath());
		try
		{
			// A false return and an exception are both reported as text; null alone means deleted.
			if (!con.deleteFile(sPath))
				return "File " + sPath + " could not be deleted.";
		}
		catch (Exception e)
		{
			return LxmpUtils.getExceptionText(e);
		}
		return null;
	}

	/**
	 * Tree name and server file, for debugging.
	 */
	public String getValues()
	{
		return "Configuration: " + lxFolderName + "; file = " + sName + "; path = " + getServerFilePath();
	}

	/**
	 * Remembers the data of the view opened on the configuration (null when it closes).
	 */
	public void setActiveData(ConfigLib data)
	{
		activeData = data;
	}

	/**
	 * Counts a scan started (true) or ended (false); the folder is locked while any runs.
	 */
	public void setFolderActive(boolean b)
	{
		if (b)
		{
			// Each start must be matched by an end; the lock lifts only when the count is back to
			// zero.
			iActive++;
			setFolderLocked(true);
		}
		else
		{
			// Extra end calls never drive the count below zero.
			if (iActive > 0)
				iActive--;
			if (iActive == 0)
				setFolderLocked(false);
		}
	}

	/**
	 * Drops a stale lock. With bMine (load and save of the own tree) a folder locked by running
	 * scans stays locked, and nothing changes while a view of it is open; otherwise (logout) every
	 * lock goes.
	 */
	public void checkLockedState(boolean bMine)
	{
		// With bMine and an open view nothing changes, not even a stale lock.
		if (bMine && activeData != null)
			return;
		// At logout the count is reset, so the lock always goes.
		if (!bMine)
			iActive = 0;
		if (iActive == 0)
			setFolderLocked(false);
	}
}
