/*
 * Builds a Swing desktop panel: a horizontal split with a navigation tree on the left and a
 * JDesktopPane on the right, plus a menu bar placed to the north, and loads classes by name
 * through reflection into internal frames on that pane. The frames vector records opened frames in
 * the order they were added, and framePos indexes it for next/previous cycling. The vector and the
 * pane's own frame list can drift apart, so activateFrame, minimizeAll and unloadAll re-add
 * tracked frames that are missing from the pane before acting on them. loadNavigation must run
 * before any frame is loaded, because the split's panes are attached there and the toolbar
 * enabling methods call through menuBar. A right or middle click on the empty desktop opens a
 * popup with minimize, cascade, close-all and wallpaper-toggle commands.
 */
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import netscape.javascript.JSObject;

public class eDeskTop extends JPanel implements eDesktopListener, ActionListener
{
	private static final boolean DEBUG_LOST_FRAME = false;
	/**
	 * Vertical space kept for the menu bar; the tree panel and tree applet are sized to the
	 * desktop height minus this value.
	 */
	private static final int DESK_MENU_BAR_HEIGHT = 52;
	/**
	 * Width given to the tree panel and used as the split divider's initial location.
	 */
	public static final int DESK_TREE_MENU_WIDTH = 250;
	/**
	 * True while addFrame sets up a non-resizable frame; MyInternalFrame vetoes any maximize
	 * request while it is set.
	 */
	private boolean bAddingFrame;
	private Class cls;
	/**
	 * Frame most recently created by addFrame.
	 */
	private MyInternalFrame deskFrame;
	private JDesktopPane deskPane;
	private JPopupMenu deskPopup;
	private JSObject deskScriptObject = null;
	private JSplitPane deskSplit;
	/**
	 * Index into frames of the frame last added or activated; nextApple and previousApple wrap it
	 * around the vector's size.
	 */
	private int framePos;
	/**
	 * Frames in the order they were added; it can hold frames that are no longer children of
	 * deskPane.
	 */
	private Vector frames;
	/**
	 * Divider position saved when the tree is hidden, so that showing the tree again restores the
	 * same width.
	 */
	private int iDividerLocation;
	/**
	 * Result of the last addFrame call, or -1 after a failed init.
	 */
	private long indexOfApplet;
	private boolean isMaximizable;
	private boolean isResizable;
	private LxPortal lxPortal;
	private Component menuBar;
	private AppletStub parentStub;
	private Container rootCon;
	private Component treeMenu;
	private JPanel treePnl;
	/**
	 * Stays null when no background is configured or the image fails to load, and the Toggle
	 * Background item is then never added.
	 */
	private JLabel wpap;			//wallpaper

	/**
	 * Tears down the eSwingApplet hosted in a frame when that frame is closed, and keeps the
	 * toolbar and the frames vector in step with it.
	 */
	static class DeskWinListener extends InternalFrameAdapter
	{
		eSwingApplet applet;
		private final eDeskTop desk;
		public DeskWinListener(eDeskTop desk, Component component)
		{
			super();
			this.desk = desk;
			applet = (eSwingApplet)component;
		}

		public void internalFrameActivated(InternalFrameEvent e)
		{
		} 
		public void internalFrameClosed(InternalFrameEvent e)
		{
		} 


		public void internalFrameClosing(InternalFrameEvent e) 
		{
			// The closing frame is still counted here, so a count of 2 means one frame will remain
			// (Back/Forward disabled) and a count of 1 means none will remain (window commands
			// disabled too).
			int length = desk.deskPane.getAllFrames().length;
			if (length <= 2) 
			{
				desk.enableNextPrev(false);
				if (length <= 1) desk.enableWindows(false);
			}
			// Stops the applet before its folder is marked inactive and before it is destroyed;
			// the applet reference is then cleared so this listener holds nothing more.
			applet.stop();
			if (applet.getFolder() != null) applet.getFolder().setActive(false);
			applet.destroy();
			applet = null;
			Object source = e.getSource();
			if (source instanceof JInternalFrame)
			{
				desk.frames.removeElement(source);
			}
			// Once the last tracked frame is gone, keyboard focus goes back to the navigation
			// tree.
			if (desk.frames.size() <= 0)
				LsTopMenu.focusOnTree();
		} 
	} 

	/**
	 * Builds the desktop pane, optional wallpaper, popup and split; the tree and menu bar are
	 * attached later by loadNavigation. Any exception is shown in a dialog and leaves the desktop
	 * partly built.
	 */
	public eDeskTop(AppletStub parentStub)
	{
		treePnl = new JPanel(new BorderLayout());
		
		isResizable = false;
		isMaximizable = false;
		framePos = 0;
		frames = new Vector(5);			
		rootCon = this;
		rootCon.setLayout(new BorderLayout());
		try
		{
			deskPane = new JDesktopPane();
			// Outline drag mode moves only a frame outline while dragging instead of repainting
			// the frame's contents.
			deskPane.putClientProperty("JDesktopPane.dragMode", "outline");
			deskPane.setOpaque(false);
			deskPane.addMouseListener(new deskMouseAdapter(this));
			// The background setting is either a plain file name or "w,h:file"; for
			// "800,600:bg.png" the wallpaper is 800x600, while a height under 100 falls back to
			// the image's own size.
			if (LxPortal.imgBackground != null)
				{
				Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
				String backString = LxPortal.imgBackground;
				StringTokenizer stringTokenizer = new StringTokenizer(backString, ":");
				int height = -1;
				int width = dimension.width;
				// Without exactly one colon the whole string is the file name and height stays -1,
				// so the image's natural size is used.
				if (stringTokenizer.countTokens() == 2)
				{
					backString = stringTokenizer.nextToken();
					String f = stringTokenizer.nextToken();
					StringTokenizer stringtokenizer1 = new StringTokenizer(backString, ",");
					if (stringtokenizer1.countTokens() == 2)
					{
						width = new Integer(stringtokenizer1.nextToken());
						height = new Integer(stringtokenizer1.nextToken());
						if (height < 100)
							height = -1;
					}
					backString = f;
				}
				Image image = LxPortal.loadImage("/"+backString);
				if (image != null)
				{
					ImageIcon imageIcon = new ImageIcon(image);
					wpap = new JLabel(imageIcon);
					// Fits the natural size inside the screen minus margins while keeping the
					// aspect ratio; on a 1280x1024 screen a 2000x1000 image becomes 1265x632 after
					// the width step, and the height step then leaves it unchanged.
					if (height <= 0)
					{
						width = imageIcon.getIconWidth();
						height = imageIcon.getIconHeight();
						if (width > dimension.width - 15)
						{
							height = height * (dimension.width - 15) / width;
							width = dimension.width - 15;
						}
						if (height > dimension.height - 100)
						{
							width = width * (dimension.height - 100) / height;
							height = dimension.height - 100;
						}
					}
					wpap.setBounds(0, 0, width, height);
					// FRAME_CONTENT_LAYER lies below JDesktopPane's default layer, so the
					// wallpaper stays behind every internal frame.
					deskPane.add(wpap, JLayeredPane.FRAME_CONTENT_LAYER);
				}
			}
			// The popup starts with exactly four components (three items and a separator);
			// showPopup depends on that count.
			deskPopup = newTaskPopup();
			deskPane.add(deskPopup);
			deskSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
			deskSplit.setOpaque(false);
			deskSplit.setDividerSize(5);
			deskSplit.setDoubleBuffered(true);
			rootCon.add(deskSplit, BorderLayout.CENTER);
			this.parentStub = parentStub;
		}
		catch (Exception e)
		{
			MessageDialog.okMessage("Desktop", LxmpUtils.getExceptionText(e, "Failure building desktop"));
		}
	} 

	/**
	 * Dispatches popup commands by the item's label, so these strings must match the labels
	 * created in newTaskPopup and showPopup.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source instanceof JMenuItem)
		{
			String menuTxt = ((JMenuItem)source).getText();
			if (menuTxt.equals("Cascade Windows"))
				cascadeWins();
			else if (menuTxt.equals("Minimize all Windows"))
				minimizeAll();
			else if (menuTxt.equals("Close all Windows"))
				unloadAll();
			else if (menuTxt.equals("Toggle Background"))
			{
				// Reachable only when wpap is non-null, because the toggle item is added only in
				// that case.
				wpap.setVisible(!wpap.isVisible());
			}
		}
	} 

	/**
	 * Activates the frame at pos in the frames vector; if the pane no longer contains it, the
	 * frame is logged as lost and re-added first so the desktop manager can activate it.
	 */
	private void activateFrame(int pos)
	{
		JInternalFrame frame = (JInternalFrame) frames.elementAt(pos);
		JInternalFrame[] internalFrames = deskPane.getAllFrames();
		int frameExists = -1;
		for (int j = 0; j < internalFrames.length; j++)
		{
			if (frame.equals(internalFrames[j]))
			{
				frameExists = j;
				break;
			}
		}

		if (frameExists < 0)
		{
			LxmpUtils.ConsMesg("lost frame [" + frame.getTitle() + "]");
			deskPane.add(frame);
		}
		deskPane.getDesktopManager().activateFrame(frame);
	} 

	/**
	 * Wraps content in a new MyInternalFrame, places it, selects it, then runs init for
	 * eSwingApplet content; it returns the frame count before the add plus one, or -1 if init
	 * fails. With two tracked frames the new one gets 3, and after one of them closes the next add
	 * gets 3 again.
	 */
	private long addFrame(Container content, ImageIcon icon, String title, int width, int height)
	{
		JDesktopPane deskPane = this.deskPane;
		deskFrame = new MyInternalFrame(this, title, isResizable, isMaximizable);
		if (icon != null)
			deskFrame.setFrameIcon(icon);
		deskFrame.setVisible(true);
		int nrFrames = frames.size();
		long indexOfApplet = nrFrames + 1;
		if (content instanceof eSwingApplet)
		{
			((eSwingApplet) content).setIndex(indexOfApplet);
			((eSwingApplet) content).setTitle(title);
			// For an eSwingApplet only its content pane goes into the frame, and a DeskWinListener
			// is attached to handle stop/destroy on close; any other container becomes the content
			// pane itself.
			deskFrame.setContentPane(((eSwingApplet) content).getContentPane());
			deskFrame.addInternalFrameListener(new DeskWinListener(this, content));
		}
		else
			deskFrame.setContentPane(content);

		deskFrame.setSize(width, height);
		content.setBounds(0, 0, width, height);
		deskFrame.setDoubleBuffered(true);
		frames.addElement(deskFrame);
		framePos = frames.size() - 1;
		// Cascades new frames 20 pixels apart and wraps every ten, so the twelfth frame (nrFrames
		// 11) lands at (20,20).
		int y = 20 * (nrFrames % 10);
		deskFrame.setLocation(y, y);
		// The flag stays set only for non-resizable frames, blocking maximize requests until setup
		// finishes at either return path.
		bAddingFrame = true;
		if (isResizable)
			bAddingFrame = false;
		deskPane.add(deskFrame);
		try
		{
			// A vetoed selection is reported in a dialog, and loading continues.
			deskFrame.setSelected(true);
		}
		catch (PropertyVetoException ex)
		{
			MessageDialog.okMessage("Desktop", ex.getMessage());
		}
		if (content instanceof eSwingApplet)
		{
			eSwingApplet applet = (eSwingApplet) content;
			applet.init();
			// On failed init the frame is closed, disposed and removed from both the vector and
			// the pane, and bAddingFrame is cleared before -1 is returned.
			if (applet.hasInitFailed())
			{
				deskFrame.getDesktopPane().getDesktopManager().closeFrame(deskFrame);
				deskFrame.dispose();
				frames.removeElement(deskFrame);
				deskPane.remove(deskFrame);
				deskFrame.doLayout();
				bAddingFrame = false;
				return -1L;
			}
			applet.doLayout();
		}
		else if (content instanceof eSwingPanel)
		{
			((eSwingPanel) content).doLayout();
		}
		deskFrame.doLayout();
		deskFrame.show();
		bAddingFrame = false;
		// Counts frames in the pane after the add: one or more enables the window commands, and
		// two or more also enables Back/Forward.
		int nrWindowsOpened = deskPane.getAllFrames().length;
		if (nrWindowsOpened > 0)
		{
			enableWindows(true);
			if (nrWindowsOpened > 1)
				enableNextPrev(true);
		}
		return indexOfApplet;
	} 

	/**
	 * minimizeAll first pulls any tracked-but-missing frames back into the pane, so rebuilding the
	 * vector from getAllFrames afterwards puts both lists in the same order. Each frame is then
	 * restored, un-maximized and offset as in addFrame, and the last one is selected.
	 */
	public void cascadeWins()
	{
		try
		{
			minimizeAll();
			frames.removeAllElements();
			JInternalFrame[] aFrames = deskPane.getAllFrames();
			JInternalFrame deskFrame1 = null;
			for (int i = 0; i < aFrames.length; i++)
			{
				int pos = 20 * (i % 10);
				deskFrame1 = aFrames[i];
				if (aFrames[i].isIcon())
					aFrames[i].setIcon(false);
				if (aFrames[i].isMaximum())
					aFrames[i].setMaximum(false);
				deskFrame1.setLocation(pos, pos);
				frames.addElement(deskFrame1);
			}

			if (null != deskFrame1)
				deskFrame1.setSelected(true);
		}
		catch (Exception exception)
		{
			// Any veto from setIcon, setMaximum or setSelected stops the cascade partway and is
			// shown in a dialog.
			MessageDialog.okMessage("cascadeWins: " + exception.getMessage());
		}
	} 

		/**
		 * Logs only when the vector's count differs from the pane's count, which makes drift
		 * between the two visible.
		 */
		private void debugFrameSize(String where)
		{
			if (frames.size() != deskPane.getAllFrames().length)
			{
				LxmpUtils.ConsMesg("++ "+where+": #f = " + frames.size() + "; #F = " + deskPane.getAllFrames().length);
			}
		} 

		private void debugFunction(String text)
		{
			LxmpUtils.ConsMesg("++ "+text);
		} 

	public void destroy()
	{
		if (menuBar instanceof eSwingApplet)
				((eSwingApplet) treeMenu).destroy();
	} 

	/**
	 * These labels must match command names that LsTopMenu recognizes, and menuBar must be an
	 * LsTopMenu when this runs.
	 */
	private void enableNextPrev(boolean flg)
	{
		String actStrings[] =
		{
			"Back", "Forward"
		};
		for (int i = 0; i < actStrings.length; i++)
		{
			((LsTopMenu) menuBar).enableToolCmd(actStrings[i], flg);
		}
	} 

	public void enableWallPaper(boolean flag)
	{
	} 

	private void enableWindows(boolean flag)
	{
		String[] actStrings =
		{
			"Minimize all", "Cascade windows", "Close all"
		};
		for (int i = 0; i < actStrings.length; i++)
		{
			((LsTopMenu) menuBar).enableToolCmd(actStrings[i], flag);
		}
	} 

	/**
	 * Reports the parent container's height, not this panel's, so it needs the panel to be added
	 * to a parent first.
	 */
	public int getDesktopHeight()
	{
		return getParent().getBounds().height;
	} 

	public int getDesktopWidth()
	{
		return getParent().getBounds().width;
	} 

	private JMenuItem getJMenuItem(String text)
	{
		JMenuItem jMenuItem = new JMenuItem(text);
		LxPortal.setMainFont(jMenuItem);
		jMenuItem.addActionListener(this);
		return jMenuItem;
	} 

	public JSObject getScriptObject()
	{
		return deskScriptObject;
	}
        
	/**
	 * A veto is shown in a dialog rather than propagated, so minimizeAll carries on with the
	 * remaining frames.
	 */
	private void iconizeFrame(JInternalFrame deskFrame1)
	{
		try
		{
			deskFrame1.setIcon(true);
		}
		// Capture the error thrown
		catch (PropertyVetoException e)
		{
			MessageDialog.okMessage("Desktop", LxmpUtils.getExceptionText(e, "Failure in iconizeFrame()"));
		}

	} 

	/**
	 * Creates the component through the class's no-argument constructor and wires an eSwingApplet
	 * to the stub, script object and this listener. Navigation components skip the tree and menu
	 * wiring because loadNavigation is still creating treeMenu and menuBar. Parameters are applied
	 * last, and other component types are returned without any setup.
	 */
	private Component initialize(Class appletClass, String name, String params[], boolean isNavigation) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Component component = (Component) appletClass.newInstance();
		if (component instanceof eSwingApplet)
		{
			((eSwingApplet) component).setName(name);
			((eSwingApplet) component).setStub(parentStub);
			((eSwingApplet) component).setScriptObject(deskScriptObject);
			((eSwingApplet) component).setDesktopListener(this);
			if (!isNavigation)
			{
				if (treeMenu instanceof LxActionListener)
					((eSwingApplet) component).setTreeMenuPane((LxActionListener) treeMenu);
				((eSwingApplet) component).setMenuBarPane(menuBar);
			}
			((eSwingApplet) component).setParameters(params);
		}
		return component;
	} //init Function

	/**
	 * Builds the icon from the portal URL and falls back to the outpost's host and port only if
	 * the first constructor throws. The outpost serves as both folder and remote, and no
	 * parameters are passed.
	 */
	public void loadApplet(String aName, String appletName, OutPost outpost, String aIconFileNames, int width, int height) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		ImageIcon icon = null;
		String f = aIconFileNames;
		try
		{
			icon = new ImageIcon(LxPortal.makeURLstring(f));
		}
		catch (Exception exception)
		{
		}

		if (icon == null)
		{
			try
			{
				icon = new ImageIcon(new URL(LxPortal.HOSTPROTOCOL, outpost.getRemoteHost(), outpost.getRemotePort(), f));
			}
			catch (Exception exception1)
			{
			}
		}

		loadApplet(outpost, icon, aName, appletName, null, width, height, outpost);
	}

	
	/**
	 * Uses the folder's subtitle as the title, or builds "name:profile on host[port]" from the
	 * outpost when one is given, else from the folder. A ConnectionMonitor takes its profile from
	 * its parent folder only when getPrevParent is null.
	 */
	public void loadApplet(LxFolder folder,  OutPost outpost)  throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		LxFolder folderForTitle = folder;
		if (outpost != null)
			folderForTitle = outpost;
		String title = folder.getSubTitle();
		if (title == null || title.length() <= 0)
		{
			ConnectionFolder folderAux = null;
			String profileExt = "";
			if (folder instanceof ConnectionMonitor)
			{
				if (folder.getPrevParent() == null)
					folderAux = (ConnectionFolder) folder.getParentFolder();
			}
			else if (folder instanceof ConnectionFolder)
				folderAux = (ConnectionFolder) folder;
			if (folderAux != null && folderAux.getConnectionProfile() != null)
			{
				String str = folderAux.getConnectionProfile().getProfileName();
				if (str != null)
					profileExt = ":" + Profile.getSelectionName(str);
			}
			title = folder.lxFolderName + profileExt + " on " + folderForTitle.getRemoteHost() + "[" + folderForTitle.getRemotePort() + "]";
		}
		String applet = folder.getTargetApplet();
		String appletParameters = folder.getAppletParameters();
		ImageIcon icon = folder.getSmallIcon();
		String params[] = folder.getTokens(appletParameters);
		int width = folder.getWidth(appletParameters);
		int height = folder.getHeight(appletParameters);
		loadApplet(folder, icon, title, applet, params, width, height, outpost);
	}
	/**
	 * Instantiates appletName and configures it as an eSwingApplet (remote, folder, stub,
	 * listener) or as an ePanel (applet context from parentStub), then hands it to addFrame.
	 * Because flag is always false, the tree and menu bar panes are always wired in.
	 */
	private long loadApplet(LxFolder folder, ImageIcon icon, String aName, String appletName, String aProperties[], int width, int height, OutPost outpost)  throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Component component = null;
		try
		{
			cls = Class.forName(appletName);
			component = (Component) cls.newInstance();
			String name = appletName, params[] = aProperties;
			boolean flag = false;
			if (component instanceof eSwingApplet)
			{
				eSwingApplet swingapplet = (eSwingApplet) component;
				if (outpost != null)
					((eSwingApplet) component).setRemote(outpost);
				swingapplet.setFolder(folder);
				swingapplet.setName(name);
				swingapplet.setStub(parentStub);
				swingapplet.setScriptObject(deskScriptObject);
				swingapplet.setDesktopListener(this);
				if (!flag)
				{
					if (treeMenu instanceof LxActionListener)
						swingapplet.setTreeMenuPane((LxActionListener) treeMenu);
					swingapplet.setMenuBarPane(menuBar);
				}
				swingapplet.setParameters(params);
			}
			else if (component instanceof ePanel)
			{
				ePanel panel = (ePanel) component;
				panel.setName(name);
				panel.setAppletContext(parentStub.getAppletContext());
				panel.setScriptObject(deskScriptObject);
				if (!flag)
				{
					if (treeMenu instanceof LxActionListener)
						panel.setTreeMenuPane((LxActionListener) treeMenu);
					panel.setMenuBarPane(menuBar);
				}
				panel.setParameters(params);
			}
			indexOfApplet = addFrame((Container) component, icon, aName, width, height);
			return indexOfApplet;
		}
		catch (Exception ex)
		{
			// unloadContent ignores its argument and closes whichever frame is selected, which
			// after addFrame's setSelected is normally the new frame.
			if (component != null)
				unloadContent(indexOfApplet);
			ex.printStackTrace();
			MessageDialog.okMessage(LxPortal.sPortalName + " Portal", "Fatal error while loading applet " + ex.getMessage());
		}
		return -1;
	} //End of loadApplet(LxFolder folder, ImageIcon icon, String aName,..)
	
	/**
	 * Same loading path as the folder variant, with no folder and no icon.
	 */
	public long loadApplet(String aName, String newAppletName, String aProperties[], int width, int height, OutPost outpost)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		 return loadApplet(null, null, aName, newAppletName, aProperties, width, height, outpost);
	}  //End of loadApplet(String aName, String...)
	
	/**
	 * A malformed icon URL is only logged and the frame opens without an icon. Both frame flags
	 * are reset to false here, so frames opened this way are neither resizable nor maximizable,
	 * whatever earlier setter calls chose.
	 */
	public long loadApplet(String title, String appletName, String params[], int width, int height, String iconUrl) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Component component = null;
		try
		{
			ImageIcon imageicon = null;
			if (iconUrl != null)
			{
				try
				{
					imageicon = new ImageIcon(new URL(iconUrl));
				}
				catch (MalformedURLException malformedurlexception)
				{
					LxmpUtils.ConsMesg("Bad URL for icon file " + iconUrl);
				}
			}
			cls = Class.forName(appletName);
			component = initialize(cls, appletName, params, false);
			isResizable = false;
			isMaximizable = false;
			indexOfApplet = addFrame((Container) component, imageicon, title, width, height);
			return indexOfApplet;
		}
		catch (Exception exception1)
		{
			try
			{
				if (LsPars.DEBUG_MODE)
					exception1.printStackTrace();
				MessageDialog.okMessage("Fatal error while loading applet " + appletName + " [" + exception1.getMessage() + "]");
				if (component != null)
					unloadContent(indexOfApplet);
			}
			catch (Exception exception2)
			{
				MessageDialog.okMessage("Fatal error while unloading applet " + appletName + " [" + exception1.getMessage() + "]");
			}
			return -1L;
		}
	}
 
	/**
	 * Creates the tree before the menu bar, places the menu bar north, puts the tree's content
	 * pane on the left of the split and the desktop on the right, and then initializes the tree
	 * before the menu bar. The window and Back/Forward commands end up disabled because no frames
	 * are open yet.
	 */
	public void loadNavigation(String treeClassName, String treeParams[], String menuClassName, String menuParams[]) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		try
		{
			treeMenu = initialize(Class.forName(treeClassName), "TreeMenu", treeParams, true);
			menuBar = initialize(Class.forName(menuClassName), "MenuBar", menuParams, true);
			rootCon.add(menuBar, "North");

			//Add treeMenu's content pane to the treePnl
			treePnl.setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
			// treeMenu must be a JApplet here; any other type throws a ClassCastException, which
			// the handler below reports.
			treePnl.add(((JApplet) treeMenu).getContentPane(), BorderLayout.CENTER);
			deskSplit.setLeftComponent(treePnl);
			deskSplit.setRightComponent(deskPane);
			deskSplit.setOneTouchExpandable(false);

			if (treeMenu instanceof eSwingApplet)
			{
				if (treeMenu instanceof LxActionListener)
					((eSwingApplet) treeMenu).setTreeMenuPane((LxActionListener) treeMenu); 
				((eSwingApplet) treeMenu).setMenuBarPane(menuBar);
				((eSwingApplet) treeMenu).setStub(parentStub);
				((eSwingApplet) treeMenu).setScriptObject(deskScriptObject);
				((eSwingApplet) treeMenu).setRigid(false);
				((eSwingApplet) treeMenu).setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
				((eSwingApplet) treeMenu).init();
				((eSwingApplet) treeMenu).doLayout();
				// The menu bar is kept hidden during its init and shown afterwards, and its rigid
				// flag is true while the tree's is false.
				treePnl.doLayout();
			}
			if (menuBar instanceof eSwingApplet)
			{
				if (treeMenu instanceof LxActionListener)
					((eSwingApplet) menuBar).setTreeMenuPane((LxActionListener) treeMenu);
				((eSwingApplet) menuBar).setStub(parentStub);
				((eSwingApplet) menuBar).setScriptObject(deskScriptObject);
				((eSwingApplet) menuBar).setMenuBarPane(menuBar);
				((eSwingApplet) menuBar).setRigid(true);
				((eSwingApplet) menuBar).setVisible(false);
				((eSwingApplet) menuBar).setBounds(0, 0, getBounds().width, DESK_MENU_BAR_HEIGHT);
				((eSwingApplet) menuBar).init();
				((eSwingApplet) menuBar).setVisible(true);
			}
			deskSplit.setDividerLocation(DESK_TREE_MENU_WIDTH);
			enableWindows(false);
			enableNextPrev(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String szExcep = e.getMessage();
			if (szExcep == null)
				szExcep = "Class: " + e.getClass().getName();
			// When the exception has no message, the dialog shows its class name instead.
			MessageDialog.okMessage("Error While Loading Tree", szExcep);
		}
	}   

	public void logoutFromTree(int index)
			throws Exception
	{
		lxPortal.logoutFromTree(index);
	} 

	/**
	 * Iconizes every frame in the pane. The copy of the vector, minus the pane's frames, leaves
	 * the tracked frames that were missing from the pane; these are re-added and iconized too.
	 */
	public void minimizeAll()
	{
		JInternalFrame[] aFrames = deskPane.getAllFrames();
		Vector vector = new Vector();
		for (int i = 0; i < frames.size(); i++)
			vector.addElement(frames.elementAt(i));

		for (int j = 0; j < aFrames.length; j++)
		{
			JInternalFrame deskFrame1 = aFrames[j];
			vector.removeElement(deskFrame1);
			iconizeFrame(deskFrame1);
		}

		for (int k = 0; k < vector.size(); k++)
		{
			JInternalFrame deskFrame2 = (JInternalFrame) vector.elementAt(k);
			deskPane.add(deskFrame2);
			iconizeFrame(deskFrame2);
		}
	} 

	public void minimizeCurrentContent()
	{
	} 

	/**
	 * Adds three items and a separator, four components in total, which is the count showPopup
	 * checks.
	 */
	private JPopupMenu newTaskPopup()
	{
		JPopupMenu jpopupmenu = new JPopupMenu();
		jpopupmenu.add(getJMenuItem("Minimize all Windows"));
		jpopupmenu.add(getJMenuItem("Cascade Windows"));
		jpopupmenu.addSeparator();
		jpopupmenu.add(getJMenuItem("Close all Windows"));
		return jpopupmenu;
	} 

	/**
	 * Moves to the next tracked frame and wraps to 0 past the end; with an empty vector,
	 * elementAt(0) in activateFrame throws ArrayIndexOutOfBoundsException.
	 */
	public void nextApple()
	{
		framePos++;
		if (framePos >= frames.size())
		{
			framePos = 0;
		}
		activateFrame(framePos);
	} 

	public int nrWindowsOpened()
	{
		debugFrameSize("nrWindowsOpened");
		return frames.size();
	} 

	public void passwordChanged(String pass)
	{
		lxPortal.passwordChanged(pass);
	}

	/**
	 * Moves to the previous tracked frame and wraps to the last index; with three frames and
	 * framePos 0, frame 2 is activated.
	 */
	public void previousApple()
	{
		framePos--;
		if (framePos < 0)
		{
			framePos = frames.size() - 1;
		}
		activateFrame(framePos);
	} 

	public void setDesktopHeight(int height)
	{
	} 

	public void setDesktopWidth(int width)
	{
	} 

	public void setFrameMaximizable(boolean flag)
	{
		isMaximizable = flag;
	} 

	public void setFrameResizable(boolean flag)
	{
		isResizable = flag;
	} 

	/**
	 * Hiding saves the divider location and removes the tree; showing puts it back at the saved
	 * location, but only when the left side is currently empty, so repeated show calls do nothing.
	 */
	public void setLeftComponent(boolean show)
	{
		if (show)
		{
			if (deskSplit.getLeftComponent() == null)
			{
				deskSplit.setLeftComponent(treePnl);
				deskSplit.setDividerLocation(iDividerLocation);
				deskSplit.validate();
				deskSplit.repaint();
			}
		}
		else
		{
			iDividerLocation = deskSplit.getDividerLocation();
			deskSplit.setLeftComponent(null);		
			validate();
			repaint();
		}
	} 

	public void setMenuHeight(int height)
	{
	} 

	public void setParentApplet(LxPortal lxportal)
	{
		lxPortal = lxportal;
	} 

	public void setScriptObject(JSObject jsobj)
	{
		deskScriptObject = jsobj;
	}                   

	public void setTreeWidth(int width)
	{
	} 

	public void setWallPaper(Image image)
	{
	} 

	public void setWallPaperPath(String path)
	{
	} 

	public void showContent(long index)
	{
	} 

	/**
	 * Adds a separator and the Toggle Background item the first time a wallpaper exists, since the
	 * count exceeds four afterwards. Window items are enabled only when frames are tracked, while
	 * items past index 4 stay enabled: with no windows, the first three are disabled and the
	 * toggle at index 5 is enabled. Separators are skipped because they are not JMenuItems.
	 */
	private void showPopup(int x, int y)
	{
		boolean hasWindows = nrWindowsOpened() > 0;
		if ((LxPortal.imgBackground != null) && (deskPopup.getComponents().length <= 4))
		{
			if (wpap != null)
			{
				deskPopup.addSeparator();

				deskPopup.add(getJMenuItem("Toggle Background"));
			}
		}
		for (int m = 0; m < deskPopup.getComponents().length; m++)
		{
			boolean flg = hasWindows;
			if (deskPopup.getComponent(m) instanceof JMenuItem)
			{
				if (m > 4)
					flg = true;
				deskPopup.getComponent(m).setEnabled(flg);
			}
		}

		deskPopup.show(deskPane, x, y);
	}               

	public void stop()
	{
		if (treeMenu instanceof eSwingApplet)
				((eSwingApplet) treeMenu).stop();
	} 

	/**
	 * Closes every frame in the pane first; since unloadFrame drops each closed frame from the
	 * vector, the copy that follows holds only frames whose close was vetoed or that were outside
	 * the pane. These are re-added and closed, then the pane is cleared, the wallpaper restored on
	 * its layer and the vector emptied.
	 */
	public void unloadAll()
	{
		JInternalFrame deskFrame2, frames1[] = deskPane.getAllFrames();
		for (int j = 0; j < frames1.length; j++)
			unloadFrame(frames1[j]);

		Vector vector = new Vector();
		for (int i = 0; i < frames.size(); i++)
			vector.addElement(frames.elementAt(i));
		for (int k = 0; k < vector.size(); k++)
		{
			deskFrame2 = (JInternalFrame) vector.elementAt(k);
			deskPane.add(deskFrame2);
			unloadFrame(deskFrame2);
		}

		deskPane.removeAll();
		if (wpap != null)
			deskPane.add(wpap, JLayeredPane.FRAME_CONTENT_LAYER);
		deskPane.validate();
		frames.removeAllElements();
		LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
	} 

	/**
	 * The index is not used: the first selected frame in the pane is closed, disposed and removed,
	 * and the method returns. A vetoed close is reported and the scan continues to later frames.
	 */
	public void unloadContent(long index)
	{
		JInternalFrame aFrames[] = deskPane.getAllFrames();
		for (int i = 0; i < aFrames.length; i++)
		{
			JInternalFrame deskFrame1 = aFrames[i];
			if (deskFrame1.isSelected())
			{
				try
				{
					deskFrame1.setClosed(true);
					deskFrame1.dispose();
					frames.removeElement(deskFrame1);
					deskPane.remove(deskFrame1);
					return;
				}
				catch (PropertyVetoException exp)
				{
					MessageDialog.okMessage("Desktop", LxmpUtils.getExceptionText(exp, "Failure in unloadContent()"));
				}
			}
		} 
	} 

	/**
	 * The frame leaves the vector only if setClosed is not vetoed, but it is disposed in both
	 * cases.
	 */
	private void unloadFrame(JInternalFrame deskFrame1)
	{
		try
		{
			deskFrame1.setClosed(true);
			frames.removeElement(deskFrame1);
		}
		catch (PropertyVetoException exp)
		{
			MessageDialog.okMessage("Desktop", LxmpUtils.getExceptionText(exp, "Failure in unloadFrame()"));
		}
		deskFrame1.dispose();
	} 

	/**
	 * Closes every frame in the pane except the selected ones.
	 */
	public void unloadOthers()
	{
		JInternalFrame[] aFrames = deskPane.getAllFrames();
		for (int i = 0; i < aFrames.length; i++)
			if (!aFrames[i].isSelected())
				unloadFrame(aFrames[i]);
	} 

	/**
	 * Always closable and iconifiable; resizable and maximizable follow the flags given to the
	 * constructor.
	 */
	static class MyInternalFrame extends JInternalFrame implements VetoableChangeListener
	{
		private boolean bResizeAllowed;
		private final eDeskTop desk;
		public MyInternalFrame(eDeskTop desk, String aTitle, boolean aResizable, boolean aMaximizable)
		{
			super(aTitle, aResizable, true, aMaximizable, true);
			this.desk = desk;
			bResizeAllowed = aResizable;
			// The frame is disposed on close. The DeskWinListener attached in
			// addFrame then stops and destroys the applet and drops the frame from the frames
			// vector.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			addVetoableChangeListener(this);
		}

		/*
		 * Vetoes maximization while a frame is being added to the desktop
		 * or when the frame is not resizable.
		 */
		public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException
		{
			// Falls back to this frame when the event source is not a MyInternalFrame.
			MyInternalFrame deskFrame1 = this;
			if (event.getSource() instanceof MyInternalFrame)
				deskFrame1 = (MyInternalFrame) event.getSource();
			if (event.getPropertyName().equals("maximum"))
			{

				if (desk.bAddingFrame || !deskFrame1.bResizeAllowed)
				{
					throw new PropertyVetoException("Cancelled", null);
				}
			}
		}
	} 

	/**
	 * Attached to the desktop pane in the constructor, so the event coordinates are relative to
	 * deskPane, where showPopup places the menu.
	 */
	static class deskMouseAdapter extends MouseAdapter
	{
		private final eDeskTop desk;
		deskMouseAdapter(eDeskTop desk)
		{
			this.desk = desk;
		}

		public void mouseReleased(MouseEvent mouseevent)
		{
			// BUTTON3_MASK and BUTTON2_MASK are the right and middle mouse-button masks.
			// The popup opens only when one of these buttons is pressed alone.
			if (mouseevent.getModifiers() == MouseEvent.BUTTON3_MASK || mouseevent.getModifiers() == MouseEvent.BUTTON2_MASK)
				desk.showPopup(mouseevent.getX(), mouseevent.getY());
		}
	} 

}
