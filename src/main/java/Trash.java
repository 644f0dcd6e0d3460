/**
 * The Recycle Bin (folder type 6): deleted folders wait here, remembering their previous parent
 * and index, until they are recovered or deleted for good.
 */
public class Trash extends Folder
{
	/**
	 * An empty Recycle Bin.
	 */
	public Trash()
	{
		super();
		// Type 6 marks the Recycle Bin.
		setFolderType(6);
	}
}
