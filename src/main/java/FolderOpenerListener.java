/**
 * Callback a folder uses to have its applet opened on the desktop (implemented by TestTree).
 */
public interface FolderOpenerListener {
	/**
	 * Opens the applet of a folder.
	 * @param currentFolder the folder
	 */
	public void loadApplet(Folder currentFolder);
}
