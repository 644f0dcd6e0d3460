import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;

/**
 * The desktop's menu bar applet, named by the MENUBAR parameter: the menus File, View, Tools,
 * Windows and Help above the toolbar. The toolbar and the tools of the Tools menu come from the
 * server's toolbar XML file, whose name is the first MENUBARPARAMS entry. The navigation tree
 * (the tree pane) is the MenuListener of the menus: it fills File and View and enables the items
 * of Tools and Windows when they open.
 */
@SuppressWarnings("serial")
public class LsTopMenu extends eSwingApplet implements ActionListener {
	/** The navigation tree, given the focus by focusOnTree. */
	private static LxActionListener treePane = null;
	/**
	 * Null when there is no toolbar file or the toolbar failed to build; enableToolCmd then does
	 * nothing.
	 */
	private LxToolBar toolBar = null;
	/** Tool menu item -> {name, applet class, width, height, icon URL}. */
	private Hashtable htTools = new Hashtable();

	/**
	 * Builds the menus and the toolbar.
	 */
	public void init() {
		// Must be set before makeMenu, which adds the tree as MenuListener to each menu.
		treePane = getTreeMenuPane();
		// Null when the first parameter is missing or the file cannot be read or parsed; then
		// there are no tool items and no toolbar.
		OPD_SimpleParser.XMLNode root = readToolBarFile(getParameter(0));

		JMenuBar jmbMenu = new JMenuBar();
		// filled by the tree from its popup menu each time it opens
		jmbMenu.add(makeMenu("File", 'F'));

		// the tree adds its view items (with "Hide Tree") after the first one and takes them back
		// from index 1
		JMenu jmView = makeMenu("View", 'V');
		addItem(jmView, new JMenuItem("Show Tree"));
		jmbMenu.add(jmView);

		JMenu jmTools = makeMenu("Tools", 'T');
		addItem(jmTools, new JMenuItem("Undo"));
		addItem(jmTools, new JMenuItem("Recover Recycle Bin"));
		addItem(jmTools, new JMenuItem("Empty Recycle Bin"));
		if (root != null)
			addToolItems(jmTools, root);
		jmbMenu.add(jmTools);

		JMenu jmWindows = makeMenu("Windows", 'W');
		addItem(jmWindows, new JMenuItem("Previous"));
		addItem(jmWindows, new JMenuItem("Next"));
		jmWindows.addSeparator();
		addItem(jmWindows, new JMenuItem("Minimize all windows"));
		addItem(jmWindows, new JMenuItem("Cascade windows"));
		addItem(jmWindows, new JMenuItem("Close all windows"));
		jmbMenu.add(jmWindows);

		JMenu jmHelp = makeMenu("Help", 'H');
		addItem(jmHelp, new JMenuItem("Help Contents"));
		jmHelp.addSeparator();
		JMenuItem jmiAbout = new JMenuItem("About " + LxPortal.sPortalName);
		// A fixed action command lets doCommand match it whatever the portal name is.
		jmiAbout.setActionCommand("About");
		addItem(jmHelp, jmiAbout);
		jmbMenu.add(jmHelp);
		setJMenuBar(jmbMenu);

		getContentPane().setLayout(new BorderLayout());
		if (root != null) {
			toolBar = new LxToolBar(treePane);
			toolBar.setDeskActionListener(this);
			try {
				toolBar.generateToolBar(root);
				getContentPane().add(toolBar, BorderLayout.CENTER);
			}
			catch (Exception e) {
				// Reset so enableToolCmd skips the unfinished toolbar, which is not added to the
				// pane.
				toolBar = null;
				MessageDialog.okMessage(LxmpUtils.getExceptionText(e, "Failed to build the toolbar"));
			}
		}
	}

	/**
	 * Opens a page of the server in a browser window.
	 * @param sPage path of the page relative to the code base, e.g. "help/index.html"
	 * @param sSection anchor within the page, null for the top
	 * @param sTarget target window, e.g. "_blank"
	 */
	public static void doHelp(String sPage, String sSection, String sTarget) {
		String sUrl = LxPortal.makeURLstring(sPage);
		if (sSection != null)
			sUrl += "#" + sSection;
		try {
			LxPortal.showDocument(new URL(sUrl), sTarget);
		}
		catch (MalformedURLException e) {
			MessageDialog.okMessage("Bad URL for help page " + sUrl);
		}
	}

	/**
	 * Gives the keyboard focus to the navigation tree.
	 */
	public static void focusOnTree() {
		if (treePane != null)
			treePane.setInitialFocus();
	}

	/**
	 * Enables or disables the toolbar buttons of a command.
	 * @param sCmd the button's name ("Back", "Forward", "Minimize all", "Cascade windows", "Close all")
	 * @param bEnable true to enable
	 */
	public void enableToolCmd(String sCmd, boolean bEnable) {
		if (toolBar == null)
			return;
		// Buttons are matched by component name, ignoring case; every button with that name
		// changes.
		Component[] comps = toolBar.getComponents();
		for (int i = 0; i < comps.length; i++)
			if (comps[i] instanceof JButton && sCmd.equalsIgnoreCase(comps[i].getName()))
				comps[i].setEnabled(bEnable);
	}

	/**
	 * Runs a menu item or toolbar button.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Toolbar buttons first, then tool items of the Tools menu (keys of htTools), then every
		// other item by its action command.
		if (source instanceof JButton) {
			doButton((JButton) source);
		}
		else if (htTools.containsKey(source)) {
			String[] sTool = (String[]) htTools.get(source);
			// The array holds name, applet class, width, height and icon URL, the order startTool
			// takes them in.
			startTool(sTool[0], sTool[1], sTool[2], sTool[3], sTool[4], ToolObj.isSingleExecute((JMenuItem) source));
		}
		else {
			doCommand(e.getActionCommand());
		}
	}

	/**
	 * Runs a toolbar button from the tagged strings LxToolBar keeps for it.
	 */
	private void doButton(JButton button) {
		// Each tag starts with a key letter and holds its value from the third character on.
		// Unknown letters are ignored, and a missing tag leaves its value null.
		Vector vTags = (Vector) LxToolBar.toolhashtable.get(button.getName());
		String sAction = button.getActionCommand();
		String sIcon = null, sApplet = null, sWidth = null, sHeight = null, sUrl = null, sDialog = null;
		for (int i = 0; i < vTags.size(); i++) {
			String sTag = (String) vTags.elementAt(i);
			String sValue = sTag.substring(2);
			switch (sTag.charAt(0)) {
				case 'i': sIcon = sValue; break;
				case 'j': sApplet = sValue; break;
				case 'w': sWidth = sValue; break;
				case 'h': sHeight = sValue; break;
				case 'u': sUrl = sValue; break;
				case 'd': sDialog = sValue; break;
			}
		}
		try {
			// A missing or non-numeric width or height makes parseInt throw inside startTool,
			// which reports it.
			if (sAction.equals("Load Applet"))
				startTool(button.getName(), sApplet, sWidth, sHeight, sIcon, ToolObj.isSingleExecute(button));
			else if (sAction.equals("Open Link"))
				LxPortal.showDocument(new URL(sUrl), "_blank");
			else if (sAction.equals("Tools URL"))
				doHelp(sUrl, null, "_blank");
			else if (sAction.equals("Show Dialog"))
				showDialog(sDialog, sWidth, sHeight);
			else
				doCommand(sAction);
		}
		catch (MalformedURLException e) {
			// Only "Open Link" can end here; the other actions report their own errors.
			MessageDialog.okMessage("Bad URL " + sUrl);
		}
	}

	/**
	 * Runs a command of the menus or the toolbar on the tree or the desktop.
	 */
	private void doCommand(String sCmd) {
		LxActionListener tree = getTreeMenuPane();
		eDesktopListener desk = getDesktopListener();
		if (sCmd.equals("Save"))
			tree.doAction("save");
		else if (sCmd.equals("Logout"))
			tree.doAction("exit");
		else if (sCmd.equals("Quit")) {
			try {
				// save a changed tree, then log out and end the application
				desk.logoutFromTree(1);
				// Not reached if the first step throws.
				desk.logoutFromTree(2);
			}
			catch (Exception e) {
				MessageDialog.okMessage(LxmpUtils.getExceptionText(e, "Quit failed"));
			}
		}
		else if (sCmd.equals("Undo"))
			tree.doAction("undo");
		else if (sCmd.equals("Recover Recycle Bin"))
			tree.doAction("recover trash");
		else if (sCmd.equals("Empty Recycle Bin"))
			tree.doAction("empty trash");
		else if (sCmd.equals("Previous"))
			desk.previousApple();
		else if (sCmd.equals("Next"))
			desk.nextApple();
		else if (sCmd.equals("Minimize all windows"))
			desk.minimizeAll();
		else if (sCmd.equals("Cascade windows"))
			desk.cascadeWins();
		else if (sCmd.equals("Close all windows"))
			desk.unloadAll();
		else if (sCmd.equals("Show Tree"))
			desk.setLeftComponent(true);
		else if (sCmd.equals("Help Contents"))
			doHelp("help/index.html", null, "_blank");
		else if (sCmd.equals("About"))
			showDialog("EllesHelp", null, null);
	}

	/**
	 * Opens a tool applet in a desktop window. A single-execution tool whose folder is already
	 * active is not opened again.
	 */
	private void startTool(String sName, String sApplet, String sWidth, String sHeight, String sIcon, int iTool) {
		// A negative iTool skips the check, so such a tool opens every time.
		if (iTool >= 0 && ToolObj.setFolderActive(iTool))
			return;
		try {
			// Missing or non-numeric sizes throw NumberFormatException, which is caught below and
			// shown.
			getDesktopListener().loadApplet(sName, sApplet, null, Integer.parseInt(sWidth),
					Integer.parseInt(sHeight), sIcon);
		}
		catch (Exception e) {
			MessageDialog.okMessage(LxmpUtils.getExceptionText(e, "Failed to load " + sApplet));
		}
	}

	/**
	 * Shows a dialog created by its class name; EllesHelp (the About box) sizes itself.
	 */
	private void showDialog(String sDialog, String sWidth, String sHeight) {
		try {
			// Needs a public no-argument constructor. A missing class or a class that is not a
			// Dialog ends up in the catch below.
			Dialog dlg = (Dialog) Class.forName(sDialog).newInstance();
			if (dlg instanceof EllesHelp)
				((EllesHelp) dlg).initDialog();
			else if (sWidth != null && sHeight != null) {
				dlg.setSize(Integer.parseInt(sWidth), Integer.parseInt(sHeight));
				LxPortal.setDialogLocation(dlg);
			}
			dlg.setVisible(true);
		}
		catch (Exception e) {
			MessageDialog.okMessage(LxmpUtils.getExceptionText(e, "Failed to show " + sDialog));
		}
	}

	/**
	 * Adds a Tools menu item for each "Load Applet" item of the toolbar file. The item is disabled
	 * when the applet class does not load or the user is excluded; admin-only tools are left out
	 * for other users, as on the toolbar.
	 */
	private void addToolItems(JMenu jmTools, OPD_SimpleParser.XMLNode root) {
		jmTools.addSeparator();
		for (int i = 0; i < root.getChildCount(); i++) {
			OPD_SimpleParser.XMLNode item = root.getChildAt(i);
			// Only "Load Applet" items get a menu entry; the other actions stay on the toolbar
			// only.
			if (!"Load Applet".equals(getData(item, "Action")))
				continue;
			String sApplet = getData(item, "AppletName");
			String sSingle = getData(item, "SingleExec");
			// A SingleExec of "admin" marks a tool as admin-only.
			if ("admin".equalsIgnoreCase(sSingle) && !"admin".equals(LxPortal.PROFILE))
				continue;
			String sName = getData(item, "Name");
			JMenuItem jmi = new JMenuItem(sName);
			// A missing ExcludeUser leaves the item enabled.
			boolean bEnable = !LxPortal.PROFILE.equals(getData(item, "ExcludeUser"));
			try {
				// Catching Throwable means linkage errors, or a missing AppletName, disable the
				// item instead of ending init.
				Class.forName(sApplet);
			}
			catch (Throwable t) {
				bEnable = false;
			}
			jmi.setEnabled(bEnable);
			// Any SingleExec value registers the item with ToolObj, which isSingleExecute reads
			// later.
			if (sSingle != null)
				ToolObj.addMenuItem(sApplet, jmi);
			htTools.put(jmi, new String[] { sName, sApplet, getData(item, "AppletWidth"),
					getData(item, "AppletHeight"), LxPortal.makeURLstring(getData(item, "Image")) });
			addItem(jmTools, jmi);
		}
	}

	/**
	 * @return the text of a child element, null if there is none
	 */
	private static String getData(OPD_SimpleParser.XMLNode node, String sTag) {
		OPD_SimpleParser.XMLNode child = node.getChild(sTag);
		return child == null ? null : child.getData();
	}

	/**
	 * Reads and parses the toolbar file from the server.
	 * @return the root element, null if the file could not be read
	 */
	private OPD_SimpleParser.XMLNode readToolBarFile(String sFile) {
		// No file name gives no toolbar and no tool items, without a message.
		if (sFile == null)
			return null;
		getFilefromServer gffs = new getFilefromServer(LxPortal.lxmpLogin, sFile);
		if (gffs.getError() != null) {
			MessageDialog.okMessage("Failed to read toolbar file " + sFile + "\nDetails: " + gffs.getError());
			return null;
		}
		try {
			return OPD_SimpleParser.parse(gffs);
		}
		catch (Exception e) {
			MessageDialog.okMessage(LxmpUtils.getExceptionText(e, "Failed to parse toolbar file " + sFile));
			return null;
		}
	}

	/**
	 * Makes a top menu with the tree as its MenuListener. Its popup is heavyweight, since the
	 * menu bar applet is only as high as the bar itself.
	 */
	private JMenu makeMenu(String sText, char cMnemonic) {
		JMenu jm = new JMenu(sText);
		jm.setMnemonic(cMnemonic);
		LxPortal.setMainFont(jm);
		jm.getPopupMenu().setLightWeightPopupEnabled(false);
		// When the tree is not a MenuListener, nothing fills File or View when they open.
		if (treePane instanceof MenuListener)
			jm.addMenuListener((MenuListener) treePane);
		return jm;
	}

	private void addItem(JMenu jm, JMenuItem jmi) {
		LxPortal.setMainFont(jmi);
		// Every item runs through actionPerformed.
		jmi.addActionListener(this);
		jm.add(jmi);
	}
}
