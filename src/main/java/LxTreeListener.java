import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Callbacks of the folder tree (FolderTree) to its host for clicks, moves, renames and
 * deletions (implemented by TestTree).
 */
public interface LxTreeListener {
	/** A node was clicked. */
	public void clickedNode(DefaultMutableTreeNode node);

	/** @return true if node may be moved to treeNode */
	public boolean checkMovement(DefaultMutableTreeNode node, DefaultMutableTreeNode treeNode);

	/** @return true if node may be moved to treeNode */
	public boolean checkMovement(LxFolder node, LxFolder treeNode);

	/** @return the kind of move from source to target */
	public int getMovementType(DefaultMutableTreeNode source, DefaultMutableTreeNode target);

	/** @return the kind of move from source to target */
	public int getMovementType(LxFolder source, LxFolder target);

	/** A node was moved. */
	public void moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode trg);

	/** A folder was moved. */
	public void moveFolder(LxFolder startNode, LxFolder oldNode);

	/** @return true if the node may be renamed to sName */
	public boolean renameNode(DefaultMutableTreeNode dmtn, String sName);

	/** @return true if the folder may be renamed to sString */
	public boolean renameFolder(LxFolder lx, String sString);

	/** @return true if the node may be deleted */
	public boolean checkDeleteNode(DefaultMutableTreeNode node);

	/** @return true if the folder may be deleted */
	public boolean checkDeleteNode(LxFolder node);

	/** Deletes a folder from the tree; @return true when done */
	public boolean deleteFolderInTree(LxFolder lxfolder, boolean flag);

	/** The selection changed to lxf. */
	public void setCurrentSelection(LxFolder lxf);

	/** Sets the recycle bin. */
	public void setTrash(Folder lxf);

	/** A new folder was added and is to be shown. */
	public void showNewFolder(LxFolder lxf);
}
