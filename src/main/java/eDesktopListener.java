/**
 * The desktop as seen by the applets it holds (implemented by eDeskTop): loading and
 * unloading applets in desktop frames and the window commands.
 */
public interface eDesktopListener {
	/** Cascades the open frames. */
	public void cascadeWins();

	/** Minimizes all open frames. */
	public void minimizeAll();

	/** Minimizes the selected frame. */
	public void minimizeCurrentContent();

	/** Activates the next frame. */
	public void nextApple();

	/** Activates the previous frame. */
	public void previousApple();

	/** @return the number of open frames */
	public int nrWindowsOpened();

	/** Closes all frames. */
	public void unloadAll();

	/** Closes all frames except the selected one. */
	public void unloadOthers();

	/**
	 * Closes the frame of the applet with the given index.
	 * @param index the applet's index
	 */
	public void unloadContent(long index);

	/** @param flag whether frames opened next can be maximized */
	public void setFrameMaximizable(boolean flag);

	/** @param flag whether frames opened next can be resized */
	public void setFrameResizable(boolean flag);

	/** @param show whether the navigation tree is shown */
	public void setLeftComponent(boolean show);

	/** @param pass the user's new password */
	public void passwordChanged(String pass);

	/**
	 * Loads the applet a folder names in a new frame.
	 * @param folder the folder
	 * @param outpost the remote server, null for the local one
	 */
	public void loadApplet(LxFolder folder, OutPost outpost)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException;

	/**
	 * Loads an applet in a new frame for a remote server.
	 * @param aName the frame title
	 * @param appletName the applet class
	 * @param outpost the remote server
	 * @param aIconFileNames the icon path on the server
	 * @param width frame width
	 * @param height frame height
	 */
	public void loadApplet(String aName, String appletName, OutPost outpost, String aIconFileNames, int width, int height)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException;

	/**
	 * Loads an applet in a new frame.
	 * @param title the frame title
	 * @param appletName the applet class
	 * @param params the applet's parameters
	 * @param width frame width
	 * @param height frame height
	 * @param iconUrl the icon URL, may be null
	 * @return the applet's index, -1 if it could not be loaded
	 */
	public long loadApplet(String title, String appletName, String params[], int width, int height, String iconUrl)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException;

	/**
	 * Logs out from the tree.
	 * @param index 0 for a plain logout
	 */
	public void logoutFromTree(int index) throws Exception;
}
