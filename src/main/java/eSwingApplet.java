import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JApplet;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 * The Swing version of eApplet: a JApplet extended with the features the desktop needs
 * (desktop listener, tree and menu-bar panes, parameter list, index, title, folder and
 * remote outpost the applet was opened for).
 */
@SuppressWarnings("serial")
public class eSwingApplet extends JApplet {
	private eDesktopListener desktopListener = null;
	// scriptObject is the DOM-Javascript-Java bridge
	private JSObject scriptObject = null;
	private LxActionListener treeMenuPane;
	private Component menuBarPane;
	private String[] appleParameters = null;
	/** Set through setIndex; the desktop unloads the applet by this identifier. */
	private long appleID = 0;
	/**
	 * Shown on the frame until setTitle or setStyle is called.
	 */
	private String sTitle = "Untitled";
	private LxFolder lxFolder;
	private OutPost opRemote;
	/** A rigid applet keeps the size given by setBounds as its preferred and minimum size. */
	private boolean bRigid = false;
	private Dimension eDimension;
	/**
	 * Stays false unless the subclass reports a failed init.
	 */
	private boolean bInitFailed = false;

	/**
	 * Default Constructor.
	 */
	public eSwingApplet() {}

	/**
	 * Returns the desktop listener set by the desktop.
	 * @return the listener, null if none is set
	 */
	public eDesktopListener getDesktopListener() {
		return desktopListener;
	}

	/**
	 * Sets the desktop listener.
	 * @param listener the desktop
	 */
	public void setDesktopListener(eDesktopListener listener) {
		desktopListener = listener;
	}

	/**
	 * Gets the applet's identifier on the desktop.
	 * @return the identifier
	 */
	public long getIndex() {
		return appleID;
	}

	/**
	 * Sets the applet's identifier on the desktop.
	 * @param index the identifier
	 */
	public void setIndex(long index) {
		appleID = index;
	}

	/**
	 * Retrieves the DOM-Javascript-Java bridge.
	 * @return the page's script object
	 */
	public JSObject getScriptObject() {
		return scriptObject;
	}

	/**
	 * Sets the DOM-Javascript-Java bridge.
	 * @param scriptObj the page's script object
	 */
	public void setScriptObject(JSObject scriptObj) {
		scriptObject = scriptObj;
	}

	/**
	 * Retrieves the reference to the tree menu pane.
	 * @return the tree menu pane
	 */
	public LxActionListener getTreeMenuPane() {
		return treeMenuPane;
	}

	/**
	 * Sets the reference to the tree menu pane.
	 * @param treeMenu the tree
	 */
	public void setTreeMenuPane(LxActionListener treeMenu) {
		treeMenuPane = treeMenu;
	}

	/**
	 * Retrieves the reference to the menu bar pane.
	 * @return the menu bar
	 */
	public Component getMenuBarPane() {
		return menuBarPane;
	}

	/**
	 * Sets the reference to the menu bar pane.
	 * @param menuBar the menu bar
	 */
	public void setMenuBarPane(Component menuBar) {
		menuBarPane = menuBar;
	}

	/**
	 * Sets the String array of parameters read by getParameter(int).
	 * @param parameterList the applet's parameters
	 */
	public void setParameters(String[] parameterList) {
		appleParameters = parameterList;
	}

	/**
	 * Returns a parameter from the list set with setParameters().
	 * @param index position of the parameter in the list
	 * @return the trimmed parameter, null if missing or empty
	 */
	public String getParameter(int index) {
		String label = null;

		// An index past the end and an absent list both give null, the same as a missing
		// parameter.
		if (appleParameters != null && index < appleParameters.length) {
			label = appleParameters[index];
			if (label != null) {
				// For example, " abc " gives "abc", and "   " gives null.
				label = label.trim();
				if (label.length() < 1)
					label = null;
			}
		}
		return label;
	}

	/**
	 * Returns the applet's title.
	 * @return the title
	 */
	public String getTitle() {
		return sTitle;
	}

	/**
	 * Sets the applet's title (the desktop shows it on the applet's frame).
	 * @param title the title
	 */
	public void setTitle(String title) {
		sTitle = title;
	}

	/**
	 * Sets the applet's title and shows it on the desktop frame that holds the applet.
	 * @param title the title
	 */
	public void setStyle(String title) {
		setTitle(title);
		// Finds the internal frame around the applet. While the applet is in no frame, only the
		// stored title changes.
		JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, getContentPane());
		if (frame != null)
			frame.setTitle(title);
	}

	/**
	 * Returns the folder the applet was opened for.
	 * @return the folder, null if none
	 */
	public Folder getFolder() {
		// The cast fails with a ClassCastException if the folder set is an LxFolder that is not a
		// Folder. A null passes through.
		return (Folder) lxFolder;
	}

	/**
	 * Sets the folder the applet was opened for.
	 * @param folder the folder
	 */
	public void setFolder(LxFolder folder) {
		lxFolder = folder;
	}

	/**
	 * Returns the remote server (outpost) the applet works on.
	 * @return the outpost, null for the local server
	 */
	public OutPost getRemote() {
		return opRemote;
	}

	/**
	 * Sets the remote server (outpost) the applet works on.
	 * @param outpost the outpost
	 */
	public void setRemote(OutPost outpost) {
		opRemote = outpost;
	}

	/**
	 * Sets whether the applet keeps the size given by setBounds when laid out.
	 * @param rigid true to keep the size
	 */
	public void setRigid(boolean rigid) {
		bRigid = rigid;
	}

	/**
	 * Sets the applet's bounds; a rigid applet keeps this size as its preferred size.
	 */
	public void setBounds(int x, int y, int width, int height) {
		// Remembered on every call, rigid or not, so a later setRigid(true) uses the last bounds.
		eDimension = new Dimension(width, height);
		super.setBounds(x, y, width, height);
	}

	/**
	 * Returns the preferred size: the size set last by setBounds for a rigid applet.
	 */
	public Dimension getPreferredSize() {
		// Before the first setBounds, a rigid applet still reports its normal size.
		if (bRigid && eDimension != null)
			return eDimension;
		return super.getPreferredSize();
	}

	/**
	 * Returns the minimum size: the size set last by setBounds for a rigid applet.
	 */
	public Dimension getMinimumSize() {
		if (bRigid && eDimension != null)
			return eDimension;
		return super.getMinimumSize();
	}

	/**
	 * Tells whether init() failed; the desktop then closes the applet's frame again.
	 * @return true if init failed
	 */
	public boolean hasInitFailed() {
		return bInitFailed;
	}

	/**
	 * Marks init() as failed (called by the subclass in its init()).
	 * @param failed true if init failed
	 */
	protected void setInitFailed(boolean failed) {
		bInitFailed = failed;
	}
}
