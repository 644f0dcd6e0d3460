import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The session on the desktop: logout and logon again, save, quit and leaving the page, the
 * password change of the users tool, help and the About box (LxPortal, eDeskTop, LsTopMenu,
 * TestTree, UsersMain, front, EllesHelp, jvm) against the LXMP stand-in.
 */
class PortalSessionTest {

	@Test
	void logoutFromTheMenuShowsTheLogonPanelAndLogonAgainWorks() throws Exception {
		PortalHarness.vMessages.clear();
		try (PortalHarness h = new PortalHarness()) {
			try {
				LxPortal p = open(h);
				h.logonToDesktop(p, "guest", "guest");
				menuItem(p, "File", "Exit");
				PortalHarness.waitFor(() -> PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) != null, "logon panel");
				// The logout clears the static USERID.
				assertNull(LxPortal.USERID);

				h.logonToDesktop(p, "guest", "guest");
				// Logging on again must reuse the portal rather than add a second eDeskTop.
				assertEquals(1, all(p, eDeskTop.class).size(), "one desktop after the second logon");
			}
			finally {
				leave(h);
			}
		}
	}

	@Test
	void saveQuitAndLeavingThePageSaveTheChangedTree() throws Exception {
		PortalHarness.vMessages.clear();
		try (PortalHarness h = new PortalHarness()) {
			try {
				// The saved tree. Each new folder adds one "New Folder" to it, so the counts below
				// go 1, 2, 3.
				Path pTree = h.server.getWorkRoot().resolve("profiles/guest/run-time.xml");
				LxPortal p = open(h);
				h.logonToDesktop(p, "guest", "guest");

				// Save on the toolbar
				newFolder(p);
				toolButton(p, "Save");
				PortalHarness.waitFor(() -> folders(pTree) == 1, "tree saved by Save");

				// Quit saves a changed tree first (its second step ends the JVM: not run here)
				newFolder(p);
				eDeskTop desk = (eDeskTop) PortalHarness.find(p, eDeskTop.class, null);
				// Called directly rather than through the menu, because its second step ends the
				// JVM. The checked exception is wrapped because a Runnable cannot throw one.
				PortalHarness.onEdt(() -> {
					try {
						desk.logoutFromTree(1);
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				// Checked without waiting: the save has to be done by the time logoutFromTree
				// returns.
				assertEquals(2, folders(pTree), "tree saved by Quit");
				// USERID is still set, so the session is not closed.
				assertNotNull(LxPortal.USERID, "the session stays open");

				// leaving the page saves and logs out: the user can log on elsewhere without forcing
				newFolder(p);
				leave(h);
				assertEquals(3, folders(pTree), "tree saved on leaving the page");
				// A plain login succeeding here, with no forcing, shows that leaving the page
				// logged guest out.
				LxmpConnection other = new LxmpConnection();
				other.setUserID(null);
				other.openFirstLxmpConnection();
				assertNotNull(new UserManager(other).login("guest", "guest", "0"));
				other.closeLxmpConnection();
			}
			finally {
				// Harmless after the leave above, since that cleared pOpen.
				leave(h);
			}
		}
	}

	@Test
	void changedPasswordWorksAtTheNextLogonAndTheRememberedOneFollows() throws Exception {
		PortalHarness.vMessages.clear();
		try (PortalHarness h = new PortalHarness()) {
			try {
				LxPortal p = open(h);
				PortalHarness.onEdt(() -> ((JCheckBox) PortalHarness.find(p, JCheckBox.class, null)).setSelected(true));
				h.logonToDesktop(p, "admin", "admin");
				// admin's licence note must be answered before the menu is used, or it would take
				// the next click.
				h.waitMessage("no valid license");
				menuItem(p, "Tools", "Users");
				PortalHarness.waitFor(() -> usersFrame(p) != null && PortalHarness.find(usersFrame(p), JPasswordField.class, null) != null, "users tool");
				Container um = usersFrame(p);

				// the server's refusal (a NACK) is shown with its text
				changePassword(h, um, "wrong", "secret7", "secret7", "Password not changed.\nError: incorrect password");
				// Confirmation differs: nothing is changed, so "Password changed." must not appear
				// yet.
				changePassword(h, um, "admin", "secret7", "secret8", "The new password and its confirmation differ.");
				assertNull(h.message("Password changed."));
				changePassword(h, um, "admin", "secret7", "secret7", "Password changed.");

				// logout: the logon panel holds the new password, and it logs on
				menuItem(p, "File", "Exit");
				PortalHarness.waitFor(() -> PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) != null, "logon panel");
				// Remember me was ticked at logon, so the panel holds the password as just
				// changed.
				assertEquals("secret7", new String(((JPasswordField) PortalHarness.find(p, JPasswordField.class, null)).getPassword()));
				h.click(p, "SIGN IN");
				PortalHarness.waitFor(() -> PortalHarness.find(p, JTree.class, c -> c.isShowing()) != null, "desktop with the new password");

				// the next start fills the new password from the cookie
				leave(h);
				LxPortal p2 = open(h);
				assertEquals("secret7", new String(((JPasswordField) PortalHarness.find(p2, JPasswordField.class, null)).getPassword()));
			}
			finally {
				leave(h);
			}
		}
	}

	@Test
	void helpPagesAndTheAboutBox() throws Exception {
		PortalHarness.vMessages.clear();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				stdout.write(b);
				out.write(b);
			}
		}, true));
		try (PortalHarness h = new PortalHarness()) {
			try {
				String sHelp = "showDocument http://localhost:" + h.server.getPort() + "/help/index.html";
				LxPortal p = open(h);
				// The tooltip is matched exactly, including its trailing space.
				JLabel help = (JLabel) PortalHarness.find(p, JLabel.class, c -> "View help pages ".equals(((JLabel) c).getToolTipText()));
				// The label reacts to a mouse click, not to doClick: one left click at (5, 5),
				// dispatched on the event thread.
				PortalHarness.onEdt(() -> help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
				PortalHarness.waitFor(() -> out.toString().contains(sHelp), "help from the logon panel");

				h.logonToDesktop(p, "guest", "guest");
				// Reset so the help line printed from the logon panel cannot satisfy the next
				// wait.
				out.reset();
				menuItem(p, "Help", "Help Contents");
				PortalHarness.waitFor(() -> out.toString().contains(sHelp), "help from the menu");

				menuItem(p, "Help", "About " + LxPortal.sPortalName);
				PortalHarness.waitFor(() -> PortalHarness.window("About ") != null, "About box");
				Window about = PortalHarness.window("About ");
				assertTrue(PortalHarness.text(about).contains(LxPortal.sPortalName + " v." + LxPortal.sPortalFullVersion));

				h.click(about, "Server Info");
				String sInfo = h.waitMessage("Server: ");
				java.util.Properties props = new java.util.Properties();
				props.load(Files.newBufferedReader(h.server.getWorkRoot().resolve("server.properties")));
				// The server's name is read from the hostname entry for its address in
				// server.properties.
				assertTrue(sInfo.contains("Server: " + props.getProperty("hostname.127.0.0.1")), sInfo);
				assertTrue(sInfo.contains("Port: " + h.server.getPort()), sInfo);
				assertTrue(sInfo.contains("Directory: " + h.server.getWorkRoot()), sInfo);
				assertTrue(sInfo.contains("OS: " + System.getProperty("os.name")), sInfo);

				h.click(about, "Java Info");
				String sJava = h.waitMessage("JVM Version: ");
				assertTrue(sJava.contains("JVM Version: " + System.getProperty("java.vm.version") + " [" + System.getProperty("java.vm.name") + "]"), sJava);
				assertTrue(sJava.contains("JRE Version: " + System.getProperty("java.version")), sJava);

				h.click(about, "OK");
				PortalHarness.waitFor(() -> !about.isShowing(), "About box closed");
			}
			finally {
				leave(h);
			}
		}
		finally {
			System.setOut(stdout);
		}
	}

	/** Fills the password tab of the users tool and presses Change. */
	private static void changePassword(PortalHarness h, Container um, String sOld, String sNew, String sConfirm, String sMessage) throws Exception {
		// Old, new and confirmation, in the order they occur in the users tool.
		Vector<Component> v = all(um, JPasswordField.class);
		PortalHarness.onEdt(() -> {
			((JPasswordField) v.get(0)).setText(sOld);
			((JPasswordField) v.get(1)).setText(sNew);
			((JPasswordField) v.get(2)).setText(sConfirm);
		});
		h.click(um, "Change");
		h.waitMessage(sMessage);
	}

	/** @return the desktop window of the users tool, null if there is none */
	private static Container usersFrame(LxPortal p) {
		return (Container) PortalHarness.find(p, javax.swing.JInternalFrame.class,
				c -> "Users".equals(((javax.swing.JInternalFrame) c).getTitle()) && c.isShowing());
	}

	/** Runs File > New Folder, keeping the name the dialog offers. */
	private static void newFolder(LxPortal p) throws Exception {
		JTree tree = (JTree) PortalHarness.find(p, JTree.class, c -> c.isShowing());
		// Counts the messages first, so the wait below is for the name box this command opens; its
		// empty answer keeps the offered name.
		int iSeen = PortalHarness.vMessages.size();
		PortalHarness.onEdt(() -> {
			// the root first, then inside the last new folder (names are unique per folder)
			int iRow = 0;
			// The last row naming a new folder wins, so each folder is made inside the previous
			// one; with none, row 0 (the root).
			for (int i = 0; i < tree.getRowCount(); i++)
				if (String.valueOf(((LxFolder) tree.getPathForRow(i).getLastPathComponent()).lxFolderName).contains("New Folder"))
					iRow = i;
			tree.clearSelection();
			tree.setSelectionRow(iRow);
		});
		menuItem(p, "File", "New Folder");
		PortalHarness.waitFor(() -> PortalHarness.vMessages.size() > iSeen, "new folder dialog");
		// Lets the watcher's press of the name box run before the tree is checked.
		PortalHarness.onEdt(() -> {});
		PortalHarness.waitFor(() -> LxPortal.LxTreeChanged, "the tree changed");
		// the tree ignores commands until its action (and dialog) has ended
		TreeSteps.waitIdle();
	}

	/** @return how many new folders the saved tree holds */
	private static int folders(Path pTree) {
		try {
			String s = Files.readString(pTree);
			// The -1 limit keeps trailing empty strings, so a name at the very end still counts:
			// "a New Folder" gives 2 pieces, 1 folder. -1 means the file is not there yet, so
			// waits keep polling.
			return s.split("New Folder", -1).length - 1;
		}
		catch (java.io.IOException e) {
			return -1;
		}
	}

	/**
	 * Opens a menu of the menu bar (the tree fills the File menu then), closes it and clicks the
	 * item, as Swing does for a click on a menu item.
	 */
	private static void menuItem(LxPortal p, String sMenu, String sItem) throws Exception {
		JMenu jm = (JMenu) PortalHarness.find(p, JMenu.class, c -> sMenu.equals(((JMenu) c).getText()));
		JMenuItem[] item = new JMenuItem[1];
		PortalHarness.onEdt(() -> {
			// Opening the menu makes the tree fill it; the item is looked up while it is open.
			jm.setSelected(true);
			item[0] = (JMenuItem) PortalHarness.find(jm.getPopupMenu(), JMenuItem.class, c -> sItem.equals(((JMenuItem) c).getText()));
			jm.setSelected(false);
		});
		assertNotNull(item[0], "menu item " + sItem);
		assertTrue(item[0].isEnabled(), "menu item " + sItem + " enabled");
		// invokeLater because the item can open a modal box.
		SwingUtilities.invokeLater(item[0]::doClick);
	}

	/** Clicks the toolbar button of this name. */
	private static void toolButton(LxPortal p, String sName) throws Exception {
		// Toolbar buttons are found by component name, not by text.
		JButton b = (JButton) PortalHarness.find(p, JButton.class, c -> sName.equals(c.getName()));
		assertNotNull(b, "toolbar button " + sName);
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Unlike find, this collects every match, including matches nested inside matches, in
	 * depth-first order.
	 */
	private static Vector<Component> all(Container root, Class<?> type) {
		Vector<Component> v = new Vector<Component>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				v.add(c);
			if (c instanceof Container)
				v.addAll(all((Container) c, type));
		}
		return v;
	}

	/** The portal open in the browser stand-in, null if none. */
	private LxPortal pOpen;

	private LxPortal open(PortalHarness h) throws Exception {
		pOpen = h.openPortal();
		return pOpen;
	}

	/** Leaves the page: the browser stops and destroys the applet and closes its window. */
	private void leave(PortalHarness h) throws Exception {
		// Does nothing when nothing is open, so the finally blocks may call it again.
		if (pOpen == null)
			return;
		PortalHarness.onEdt(() -> {}); // the event thread's work (a logon) is done
		pOpen.stop();
		pOpen.destroy();
		h.host.dispose();
		pOpen = null;
	}
}
