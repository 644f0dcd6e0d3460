import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * The global sharing data (profiles/share.bin): for each user the folders he shares with others.
 * Each shared folder is kept as a tree path (TreeNode[]) whose last element is a copy of the
 * folder with its subtree, detached from the user's tree.
 */
public class ShareDetails implements Serializable {

	/** user name -> Vector of TreeNode[] */
	private Hashtable hUsers = new Hashtable();

	/** something was changed since the last confirmChanges() */
	private transient boolean bChanged;

	public ShareDetails() {
	}

	/** @return the names of all users with shared folders */
	public Enumeration getAllUserNames() {
		return hUsers.keys();
	}

	/** @return the shared folders of a user as tree paths (TreeNode[]); empty if none */
	public Vector getSharedFolders(String user) {
		// The empty Vector for an unknown user is not stored, so adding to it records nothing.
		// Edits to a stored Vector do not set bChanged.
		Vector v = (Vector) hUsers.get(user);
		if (v == null)
			v = new Vector();
		return v;
	}

	/** @return true if the user shares any folder */
	public boolean isUserExists(String user) {
		return hUsers.containsKey(user);
	}

	/**
	 * Records a folder shared by its owner. A copy of the folder and its subtree is kept, so the
	 * user's own tree is not written with the sharing data.
	 */
	public void addShareFolder(String owner, Folder folder) {
		Vector v = (Vector) hUsers.get(owner);
		if (v == null) {
			v = new Vector();
			hUsers.put(owner, v);
		}
		// Sharing the same folder twice keeps two copies.
		Folder copy = copyTree(folder);
		v.addElement(copy.getPath());
		bChanged = true;
	}

	/**
	 * Removes the shared folders of a user.
	 * @param bEverywhere also take the user out of the access lists of the other users' shares
	 */
	public void removeUser(String user, boolean bEverywhere) {
		// Marks a change only if the user had shared folders.
		if (hUsers.remove(user) != null)
			bChanged = true;
		if (!bEverywhere)
			return;
		Enumeration e = hUsers.elements();
		while (e.hasMoreElements()) {
			Vector v = (Vector) e.nextElement();
			for (int i = 0; i < v.size(); i++) {
				TreeNode[] path = (TreeNode[]) v.elementAt(i);
				Folder f = (Folder) path[path.length - 1];
				// Every share with a non-empty access list counts as changed, even if the user was
				// not in it.
				if (f.getFolderPermissions().size() > 0) {
					f.setShareUserByName(user, null);
					bChanged = true;
				}
			}
		}
	}

	/**
	 * @return true if anything was changed since the last call (the data must be written back)
	 */
	public boolean confirmChanges() {
		// Read-and-clear: a second call returns false until the next change.
		boolean b = bChanged;
		bChanged = false;
		return b;
	}

	/** Writes the sharing data to the console (debugging). */
	public void listSharingData(String tag) {
		LxmpUtils.ConsMesg("++ sharing data [" + tag + "]: " + hUsers.size() + " user(s)");
		Enumeration e = hUsers.keys();
		while (e.hasMoreElements()) {
			String user = (String) e.nextElement();
			Vector v = getSharedFolders(user);
			for (int i = 0; i < v.size(); i++) {
				TreeNode[] path = (TreeNode[]) v.elementAt(i);
				Folder f = (Folder) path[path.length - 1];
				LxmpUtils.ConsMesg("++   " + user + ": " + f.lxFolderName + " (" + f.getShareName() + ") "
						+ f.getFolderPermissions());
			}
		}
	}

	/** A detached copy of a folder and its subtree (bin references dropped). */
	private static Folder copyTree(Folder f) {
		Folder copy = (Folder) f.clone();
		// Bin references are dropped so the copy does not hold on to the Recycle Bin.
		copy.setPrevParent(null);
		copy.setOldParent(null);
		Enumeration e = f.children();
		while (e.hasMoreElements())
			copy.add(copyTree((Folder) e.nextElement()));
		return copy;
	}
}
