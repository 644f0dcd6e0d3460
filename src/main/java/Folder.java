import java.applet.AppletContext;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A folder of the navigation tree: its type (0 folder, 1 document, 2 web link, 3 channel,
 * 4 connection, 5 calendar, 6 Recycle Bin, 7 init folder, 8 connection sub-folder, 9 connection
 * service, 10 question, 11 Neighborhood, 12 Remote Servers, 13 OutPost, 14 service folder,
 * 15 configuration), its owner, sharing and the permissions other users have on it.
 */
public class Folder extends LxFolder implements Cloneable
{
	/** The folder type (0-15). */
	public int folderType;
	/** The profile that owns the folder. */
	public String folderOwner;
	/** The name under which the folder is shared. */
	public String sharename;
	/** Rights of other users, indexed by prFolder.PRP_RENAME ... PRP_SHARE. */
	public boolean[] ownedProps = new boolean[6];
	/** The servers known to the tree (root only; element 0 is the local server). */
	public Vector vAllServers;
	/** Set while the folder is being moved in the tree. */
	public transient boolean beingMoved;

	/** Users the folder is shared with, as "user|access". */
	protected Vector vShareUsers = new Vector();
	/** True for the copies shown below the Neighborhood. */
	protected boolean bNeighborhood;
	/** Only one window of the folder may be open at a time. */
	protected boolean bSingleExec;
	/** A window of the folder is open. */
	protected transient boolean bActive;
	/** The tree told when a Recycle Bin is adopted below this folder. */
	protected transient FolderTree trashSetListener;

	private static final String[] TYPE_NAMES = {
		"Folder", "Document", "Web", "Channel", "Connection", "Calendar", "Recycle Bin",
		"Init Folder", "Connection Folder", "Connection Service", "Question", "Neighborhood",
		"Remote Servers", "Remote Server", "Service Folder", "Configuration"};

	/**
	 * An empty folder of type 0 that opens nothing.
	 */
	public Folder()
	{
		super();
	}

	/**
	 * A folder of the given type and name.
	 * @param type the folder type
	 * @param name the name shown in the tree
	 * @param context the applet context used to show links (may be null)
	 */
	public Folder(int type, String name, AppletContext context)
	{
		this();
		folderType = type;
		lxFolderName = name;
		opener = context;
	}

	public int getFolderType()
	{
		return folderType;
	}

	public void setFolderType(int type)
	{
		folderType = type;
	}

	/**
	 * The display name of a folder type.
	 */
	public String getFolderTypeAsString(int type)
	{
		if (type >= 0 && type < TYPE_NAMES.length)
			return TYPE_NAMES[type];
		return "???";
	}

	public String getFolderOwner()
	{
		return folderOwner;
	}

	public void setFolderOwner(String owner)
	{
		folderOwner = owner;
	}

	/**
	 * Adds a child; a Recycle Bin adopted into the tree is reported to the tree.
	 */
	public void addChild(LxFolder child)
	{
		super.addChild(child);
		if (child instanceof Trash)
		{
			Object root = getRoot();
			if (root instanceof Folder && ((Folder) root).trashSetListener != null)
				((Folder) root).trashSetListener.setTrash((Folder) child);
		}
	}

	/**
	 * Registers the tree to be told about the Recycle Bin: at once for a bin already below this
	 * folder, later for each one added.
	 */
	public void addTrashSetListener(FolderTree tree)
	{
		trashSetListener = tree;
		Enumeration e = breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof Trash)
			{
				tree.setTrash((Folder) o);
				break;
			}
		}
	}

	/**
	 * Sets the server the folder belongs to.
	 */
	public void setServerReference(ServerInfo si)
	{
		srvRef = si;
	}

	/**
	 * IP address of the folder's server.
	 */
	public String getIPAddress()
	{
		if (srvRef != null && srvRef.getIPAddress() != null)
			return srvRef.getIPAddress();
		return LxPortal.IPADDRESS;
	}

	/**
	 * "host;ip" of the folder's server.
	 */
	public String getHostAndIP()
	{
		return getRemoteHost() + ";" + getIPAddress();
	}

	/**
	 * Sets the id number and the deletion sequence.
	 */
	public void setIdNumber(int id, int seqDeleted)
	{
		idNumber = id;
		iSeqDeleted = seqDeleted;
	}

	public void setShortCut(boolean b)
	{
		bShortCut = b;
	}

	public void setSingleExec(boolean b)
	{
		bSingleExec = b;
	}

	/**
	 * Marks a window of the folder open or closed.
	 * @return true when the folder is single-exec and already open, so no new window is wanted
	 */
	public boolean setActive(boolean b)
	{
		boolean bAlready = b && bSingleExec && bActive;
		bActive = b;
		return bAlready;
	}

	/**
	 * True when a single-exec folder already has its window open.
	 */
	public boolean isAlreadyActive()
	{
		return bSingleExec && bActive;
	}

	/**
	 * Opens the folder: shows its link or has the opener listener load its applet.
	 */
	public void openFolder(int iTargetType)
	{
		if (!bOpenEnabled)
			return;
		if (iTargetType == TARGET_APPLET)
		{
			if (openerListener != null)
				openerListener.loadApplet(this);
		}
		else if (iTargetType == TARGET_URL || iTargetType == TARGET_FRAME)
		{
			if (opener == null || sLinkURL == null)
				return;
			try
			{
				URL url;
				if (LxPortal.sCodeBase != null)
					url = new URL(new URL(LxPortal.sCodeBase), sLinkURL);
				else
					url = new URL(sLinkURL);
				if (sTargetFrame != null)
					opener.showDocument(url, sTargetFrame);
				else
					opener.showDocument(url);
			}
			catch (Exception e)
			{
				MessageDialog.okMessage("Can't open link " + sLinkURL + ".");
			}
		}
	}

	/**
	 * Gives this folder and all below it the opener, the opener listener and their icons (after
	 * loading the tree these are not there).
	 */
	public void fillIcons(FolderOpenerListener listener, AppletContext context)
	{
		Enumeration e = depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			LxFolder f = (LxFolder) e.nextElement();
			f.setOpener(context);
			f.setOpenerListener(listener);
			f.smallIcon = f.loadIcon(f.sSmallIcon);
			f.bigIcon = f.loadIcon(f.sBigIcon);
			f.iconClose = f.loadIcon(f.sIconClose);
		}
	}

	public void setRename(boolean b)
	{
		ownedProps[prFolder.PRP_RENAME] = b;
	}

	public void setMove(boolean b)
	{
		ownedProps[prFolder.PRP_MOVE] = b;
	}

	public void setDelete(boolean b)
	{
		ownedProps[prFolder.PRP_DELETE] = b;
	}

	public void setRelink(boolean b)
	{
		ownedProps[prFolder.PRP_RELINK] = b;
	}

	public void setReadWrite(boolean b)
	{
		ownedProps[prFolder.PRP_READWRITE] = b;
	}

	/**
	 * True when other users may rename the folder.
	 */
	public boolean canRename()
	{
		return ownedProps[prFolder.PRP_RENAME];
	}

	/**
	 * True when other users may delete the folder.
	 */
	public boolean canDelete()
	{
		return ownedProps[prFolder.PRP_DELETE];
	}

	/**
	 * True when the folder is shared.
	 */
	public boolean isShare()
	{
		return ownedProps[prFolder.PRP_SHARE];
	}

	public void setShare(boolean b)
	{
		ownedProps[prFolder.PRP_SHARE] = b;
	}

	/**
	 * The share name (the folder name when none is set).
	 */
	public String getShareName()
	{
		if (sharename != null)
			return sharename;
		return lxFolderName;
	}

	public void setShareName(String name)
	{
		sharename = name;
	}

	/**
	 * Shares the folder with a user.
	 */
	public void addShareUser(String user, String access)
	{
		setShareUserByName(user, access);
	}

	/**
	 * Sets the access of a user; null access removes the user.
	 */
	public void setShareUserByName(String user, String access)
	{
		for (int i = vShareUsers.size() - 1; i >= 0; i--)
		{
			String s = (String) vShareUsers.elementAt(i);
			if (s.substring(0, s.indexOf('|')).equals(user))
				vShareUsers.removeElementAt(i);
		}
		if (access != null)
			vShareUsers.addElement(user + "|" + access);
	}

	/**
	 * The users the folder is shared with, as "user|access".
	 */
	public Vector getFolderPermissions()
	{
		return vShareUsers;
	}

	/**
	 * Sets the rights of other users and the share users; null clears them.
	 * @param aProps rights indexed by prFolder.PRP_*
	 * @param vUsers "user|access" entries
	 */
	public void setFolderPermissions(boolean[] aProps, Vector vUsers)
	{
		ownedProps = new boolean[6];
		if (aProps != null)
			System.arraycopy(aProps, 0, ownedProps, 0, Math.min(aProps.length, 6));
		vShareUsers = new Vector();
		if (vUsers != null)
			for (int i = 0; i < vUsers.size(); i++)
				vShareUsers.addElement(vUsers.elementAt(i));
	}

	/**
	 * The nearest shared folder above this one, or null.
	 */
	public Folder getSharedParent()
	{
		for (LxFolder f = getParentFolder(); f != null; f = f.getParentFolder())
		{
			if (f instanceof Folder && ((Folder) f).isShare())
				return (Folder) f;
		}
		return null;
	}

	/**
	 * The first shared folder below this one, or null.
	 */
	public Folder hasSharedChild()
	{
		Enumeration e = breadthFirstEnumeration();
		e.nextElement();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof Folder && ((Folder) o).isShare())
				return (Folder) o;
		}
		return null;
	}

	public boolean isInNeighborhood()
	{
		return bNeighborhood;
	}

	public void setNeighborhood(boolean b)
	{
		bNeighborhood = b;
	}

	/**
	 * A copy without parent and children; rights and share users are copied, not shared.
	 */
	public Object clone()
	{
		Folder f = (Folder) super.clone();
		f.ownedProps = ownedProps.clone();
		f.vShareUsers = (Vector) vShareUsers.clone();
		f.trashSetListener = null;
		return f;
	}
}
