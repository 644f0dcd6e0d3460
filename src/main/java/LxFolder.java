import java.applet.AppletContext;
import java.io.Serializable;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the navigation tree: name, server, icons, what opening it starts, and the Recycle Bin
 * bookkeeping (previous parent and index). The whole tree is saved by Java serialization
 * (profiles/&lt;user&gt;/config.bin); transient fields are rebuilt after loading (see
 * Folder.fillIcons).
 */
public class LxFolder extends DefaultMutableTreeNode implements Serializable
{
	/**
	 * Target types: what opening the folder does.
	 */
	public static final int TARGET_URL = 0;
	public static final int TARGET_APPLET = 1;
	public static final int TARGET_NONE = 2;
	public static final int TARGET_FRAME = 3;

	/**
	 * The name shown in the tree.
	 */
	public String lxFolderName;

	/**
	 * The server the folder belongs to (null means the local portal server).
	 */
	public ServerInfo srvRef;

	/**
	 * True when the folder lives on a remote server (below an OutPost).
	 */
	public boolean bIsRemoteFolder;

	/**
	 * Marker of the delete passes: 0 not handled, 1 queued, 2 handled.
	 */
	public transient int iDeleteDone;

	/** Id number; the root holds the highest id given out. */
	protected int idNumber;
	/** Order of deletion into the Recycle Bin; the root holds the last sequence given out. */
	protected int iSeqDeleted;
	/** Index in the parent before the folder went to the Recycle Bin. */
	protected int prevIndex;
	/** Parent before the folder went to the Recycle Bin; non-null means it is in the bin. */
	protected LxFolder prevParent;
	/** Parent before the last move or delete (used by undo). */
	protected LxFolder oldParent;

	/** Icon paths, relative to the code base, e.g. "/html/folder.gif". */
	protected String sSmallIcon;
	protected String sBigIcon;
	protected String sIconClose;
	protected transient ImageIcon smallIcon;
	protected transient ImageIcon bigIcon;
	protected transient ImageIcon iconClose;

	protected String sToolTip;
	protected String sSubTitle;

	/** What opening does: TARGET_URL, TARGET_APPLET, TARGET_NONE or TARGET_FRAME. */
	protected int targetType = TARGET_NONE;
	protected String sTargetApplet;
	/** Applet parameters "width|height|param|param...". */
	protected String sAppletParameters;
	protected String sTargetFrame;
	protected String sLinkURL;

	protected boolean bOpenEnabled = true;
	protected boolean bShortCut;
	protected boolean bLocked;

	protected transient AppletContext opener;
	protected transient FolderOpenerListener openerListener;

	/**
	 * Adds a child at the end.
	 */
	public void addChild(LxFolder child)
	{
		add(child);
	}

	/**
	 * Returns the child at the given index.
	 */
	public LxFolder getChildByIndex(int index)
	{
		// Every child must be an LxFolder, or this cast throws.
		return (LxFolder) getChildAt(index);
	}

	/**
	 * Returns the parent folder, null for the root.
	 */
	public LxFolder getParentFolder()
	{
		// The parent must be an LxFolder as well.
		return (LxFolder) getParent();
	}

	/**
	 * Takes over server reference and remote flag of another folder.
	 */
	public void copyServerInfo(LxFolder from)
	{
		// A null source leaves the server reference and remote flag unchanged.
		if (from == null)
			return;
		srvRef = from.srvRef;
		bIsRemoteFolder = from.bIsRemoteFolder;
	}

	/**
	 * Host name of the folder's server.
	 */
	public String getRemoteHost()
	{
		if (srvRef != null && srvRef.getHostName() != null)
			return srvRef.getHostName();
		// Without a server reference the folder belongs to the portal's own host and port.
		return LxPortal.HOSTNAME;
	}

	/**
	 * Port of the folder's server.
	 */
	public int getRemotePort()
	{
		if (srvRef != null)
			return srvRef.getHostPort();
		return LxPortal.HOSTPORT;
	}

	/**
	 * True when the folder lives on a remote server.
	 */
	public boolean isRemoteFolder()
	{
		return bIsRemoteFolder;
	}

	/**
	 * The id number; a folder without one gets the next free id (TestTree.maxposition).
	 */
	public int getIdNumber()
	{
		// This getter has a side effect. The first call on a folder without an id takes the next
		// id. With maxposition 41, the folder gets 42 and the counter moves to 42.
		if (idNumber == 0)
			idNumber = ++TestTree.maxposition;
		return idNumber;
	}

	/**
	 * The deletion order (0 when not deleted); on the root, the last sequence given out.
	 */
	public int getDeleteSequence()
	{
		return iSeqDeleted;
	}

	public LxFolder getPrevParent()
	{
		return prevParent;
	}

	/**
	 * Sets the parent before deletion. A non-null parent puts the folder in the Recycle Bin and
	 * gives it the next deletion sequence; null takes it out.
	 */
	public void setPrevParent(LxFolder parent)
	{
		prevParent = parent;
		// Each call with a non-null parent takes a new sequence, even if the folder is already in
		// the bin. Null resets the sequence to 0.
		if (parent == null)
			iSeqDeleted = 0;
		else
			iSeqDeleted = ++TestTree.iSeqDeleted;
	}

	public LxFolder getOldParent()
	{
		return oldParent;
	}

	public void setOldParent(LxFolder parent)
	{
		oldParent = parent;
	}

	public int getPrevIndex()
	{
		return prevIndex;
	}

	public void setPrevIndex(int index)
	{
		prevIndex = index;
	}

	public void setLxFolderName(String name)
	{
		lxFolderName = name;
	}

	/**
	 * The tool tip; without one, "name on host[port]".
	 */
	public String getLxToolTip()
	{
		if (sToolTip != null)
			return sToolTip;
		// Example: a folder "Logs" on host alpha, port 8080, gives "Logs on alpha[8080]".
		return lxFolderName + " on " + getRemoteHost() + "[" + getRemotePort() + "]";
	}

	public void setLxToolTip(String tip)
	{
		sToolTip = tip;
	}

	/**
	 * The window title used when the folder is opened (null: the caller builds one).
	 */
	public String getSubTitle()
	{
		return sSubTitle;
	}

	/**
	 * Sets the window title; the tool tip follows it.
	 */
	public void setSubTitle(String title)
	{
		sSubTitle = title;
		// Setting a null title also clears the explicit tip, so the generated one is used again.
		sToolTip = title;
	}

	/**
	 * Icon path: 0 small (open), 1 big, 2 small closed.
	 */
	public String getIconURLString(int which)
	{
		switch (which)
		{
			case 0:
				return sSmallIcon;
			case 1:
				return sBigIcon;
			case 2:
				return sIconClose;
		}
		return null;
	}

	/**
	 * True when the icon does not change between open and closed.
	 */
	public boolean hasFixedIcon()
	{
		// A missing closed icon counts as fixed, so the open icon is used for both states.
		return sIconClose == null || sIconClose.equals(sSmallIcon);
	}

	public void setSmallIcon(String path)
	{
		sSmallIcon = path;
		// This may be null before the code base is known. The getter tries again while the cached
		// icon is null.
		smallIcon = loadIcon(path);
	}

	public void setBigIcon(String path)
	{
		sBigIcon = path;
		bigIcon = loadIcon(path);
	}

	public void setIconClose(String path)
	{
		sIconClose = path;
		iconClose = loadIcon(path);
	}

	public ImageIcon getSmallIcon()
	{
		if (smallIcon == null)
			smallIcon = loadIcon(sSmallIcon);
		return smallIcon;
	}

	public ImageIcon getBigIcon()
	{
		if (bigIcon == null)
			bigIcon = loadIcon(sBigIcon);
		return bigIcon;
	}

	/**
	 * The small icon of the closed folder (the tree's renderer).
	 */
	public ImageIcon getIconClose()
	{
		if (iconClose == null)
			iconClose = loadIcon(sIconClose);
		return iconClose;
	}

	/**
	 * Loads an icon from the code base; null when there is no path or no code base yet.
	 */
	protected ImageIcon loadIcon(String path)
	{
		// sCodeBase is unset until the portal has started, so no URL can be built yet.
		if (path == null || LxPortal.sCodeBase == null)
			return null;
		try
		{
			return new ImageIcon(new URL(LxPortal.makeURLstring(path)));
		}
		catch (Exception e)
		{
			// A bad path or URL gives no icon instead of an exception.
			return null;
		}
	}

	public int getTargetType()
	{
		return targetType;
	}

	public void setTargetType(int type)
	{
		targetType = type;
	}

	public String getTargetApplet()
	{
		return sTargetApplet;
	}

	public void setTargetApplet(String applet)
	{
		sTargetApplet = applet;
	}

	public String getAppletParameters()
	{
		return sAppletParameters;
	}

	public void setAppletParameters(String params)
	{
		sAppletParameters = params;
	}

	/**
	 * The browser frame a link opens in.
	 */
	public void setTargetFrame(String frame)
	{
		sTargetFrame = frame;
	}

	public String getLinkURLString()
	{
		return sLinkURL;
	}

	public void setLinkURL(String url)
	{
		sLinkURL = url;
	}

	/**
	 * The applet parameters after width and height ("w|h|p1|p2" gives {p1, p2}).
	 */
	public String[] getTokens(String params)
	{
		if (params == null)
			return null;
		// StringTokenizer skips empty fields, so "640||480|a" counts as three fields and yields
		// {"a"}. "640|480|a|b" yields {"a", "b"}. Fewer than three fields yields an empty array.
		StringTokenizer st = new StringTokenizer(params, "|");
		Vector v = new Vector();
		for (int i = 0; st.hasMoreTokens(); i++)
		{
			String s = st.nextToken();
			if (i >= 2)
				v.addElement(s);
		}
		String[] aRet = new String[v.size()];
		v.copyInto(aRet);
		return aRet;
	}

	/**
	 * The window width: first field of the applet parameters (0 when absent).
	 */
	public int getWidth(String params)
	{
		return getSizeToken(params, 0);
	}

	/**
	 * The window height: second field of the applet parameters (0 when absent).
	 */
	public int getHeight(String params)
	{
		return getSizeToken(params, 1);
	}

	private int getSizeToken(String params, int index)
	{
		if (params == null)
			return 0;
		StringTokenizer st = new StringTokenizer(params, "|");
		// With too few fields the size is 0. "640|480" gives 640 for index 0 and 480 for index 1.
		// Text that is not a number also gives 0.
		if (st.countTokens() <= index)
			return 0;
		String s = null;
		for (int i = 0; i <= index; i++)
			s = st.nextToken();
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public boolean getOpenEnabled()
	{
		return bOpenEnabled;
	}

	public void setOpenEnabled(boolean b)
	{
		bOpenEnabled = b;
	}

	/**
	 * The applet context used to show links.
	 */
	public void setOpener(AppletContext context)
	{
		opener = context;
	}

	/**
	 * Who loads the applet when the folder is opened.
	 */
	public void setOpenerListener(FolderOpenerListener listener)
	{
		openerListener = listener;
	}

	public boolean hasShortCut()
	{
		return bShortCut;
	}

	public boolean isFolderLocked()
	{
		return bLocked;
	}

	/**
	 * Locks the folder while an action on it runs.
	 */
	public void setFolderLocked(boolean b)
	{
		bLocked = b;
	}
}
