import java.util.Vector;

/**
 * The navigation tree's services for the portal, the menu bar and the dialogs
 * (implemented by TestTree).
 */
public interface LxActionListener {
	/**
	 * Runs a tree command ("save", "exit", "cascade windows", ...).
	 * @param action the command
	 */
	public void doAction(String action);

	/**
	 * Checks the lock state of the configurations.
	 * @param bMine true for the user's own configurations
	 */
	public void checkLockedFolders(boolean bMine);

	/** Gives the focus to the tree. */
	public void setInitialFocus();

	/**
	 * Adds a connection folder for a profile under a parent folder.
	 * @return the new connection folder
	 */
	public ConnectionFolder addNewConnection(Profile cPar, Folder parent, String owner,
			boolean dislocateQuGrp, LxmpConnection lxmpCon);

	/**
	 * Records an action for undo.
	 * @param iAction the action code
	 * @param theNode the node acted on
	 * @param sParent the parent's name
	 */
	public void addUndoAction(int iAction, Object theNode, String sParent);

	/**
	 * Selects a folder in the tree.
	 * @param folder the folder
	 */
	public void changeCurrentSelection(LxFolder folder);

	/**
	 * @return true if pFolder already holds a child named sName
	 */
	public boolean checkDuplicateName(Folder pFolder, String sName);

	/**
	 * @return true if a folder named pname exists below start
	 */
	public boolean isExists(Folder start, String pname);

	/**
	 * @return the component list of the server the folder belongs to
	 */
	public ComponentList getComponentList(Folder lxf, LxmpConnection lc);

	/**
	 * @return the connection folders of a server
	 */
	public Vector getConnectionsList(ServerInfo si);

	/**
	 * @return the connection folders of a server given by host and port
	 */
	public Vector getConnectionsList(String esHttp, int port);

	/**
	 * @return the remote servers (outposts) in the tree
	 */
	public OutPost[] getTreeRemoteServers();

	/**
	 * @return the folder name for an id number
	 */
	public String getFolderNameViaIdnumber(String cmd);

	/**
	 * Lets the undo manager enable or disable the undo button.
	 * @param button the undo button (a JButton)
	 */
	public void toggleUndoButton(Object button);
}
