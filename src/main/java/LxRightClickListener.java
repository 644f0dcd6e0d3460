import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Right-click callbacks of the folder tree to its host (implemented by TestTree).
 */
public interface LxRightClickListener {
	/** A node was right-clicked at (x, y). */
	public void rightClick(DefaultMutableTreeNode dmn, int x, int y);

	/**
	 * A folder was right-clicked at (x, y); the host fills and shows the popup menu.
	 * @param flag the kind of click
	 * @param pp the popup menu
	 * @param lxf the folder
	 */
	public void rightClick(int flag, JPopupMenu pp, LxFolder lxf, int x, int y);
}
