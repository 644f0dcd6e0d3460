import java.applet.AppletContext;

/**
 * A document folder (type 1): a link to a file on a UNIX or NT machine or an expert system entry.
 * New documents can no longer be added; the class remains for trees saved with them.
 */
public class LxDocument extends Folder
{
	/** How the document is reached: 0 FTP, 1 shared. */
	private int accessType;
	/** Kind of document: 0 UNIX, 1 NT, 2 expert system. */
	private int docType;
	private String linkOS;
	private String linkUser;
	private String linkFolder;
	private String machine;

	/**
	 * An empty document folder.
	 */
	public LxDocument()
	{
		super();
		// Only this constructor forces type 1.
		setFolderType(1);
	}

	/**
	 * A document folder with a name.
	 */
	public LxDocument(int type, String name, AppletContext context)
	{
		// Here the folder type is whatever the caller passes; it is not set to 1.
		super(type, name, context);
	}

	/** 0 FTP, 1 shared. */
	public int getAccessType()
	{
		return accessType;
	}

	/** 0 UNIX, 1 NT, 2 expert system. */
	public int getDocType()
	{
		return docType;
	}

	public String getLinkOS()
	{
		return linkOS;
	}

	public String getLinkUser()
	{
		return linkUser;
	}

	public String getLinkFolder()
	{
		return linkFolder;
	}

	public String getMachine()
	{
		return machine;
	}
}
