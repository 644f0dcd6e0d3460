import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The desktop (eDeskTop): its windows, through the menu bar (LsTopMenu), the toolbar (LxToolBar), the popup, and the shortcut bar. */
class DesktopTest {

	@Test
	void windowsThroughTheToolbarAndTheDesktopPopup() throws Exception {
		// Each test opens and closes its own portal.
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			try {
				desktop(h, p);
				eDeskTop desk = (eDeskTop) PortalHarness.field(p, "deskTop");
				LsTopMenu menu = (LsTopMenu) PortalHarness.field(desk, "menuBar");
				JDesktopPane pane = (JDesktopPane) PortalHarness.field(desk, "deskPane");
				// With no window open, the window commands are disabled.
				assertFalse(button(menu, "Cascade windows").isEnabled());

				press(button(menu, "Scans"));
				press(button(menu, "Customize Portal"));
				JInternalFrame scans = frame(pane, "Scan Progress"), custom = frame(pane, "Customize Portal");
				assertEquals(2, pane.getAllFrames().length);
				assertTrue(button(menu, "Back").isEnabled() && button(menu, "Close all").isEnabled());
				press(button(menu, "Back"));
				// Back selects the window opened before the current one.
				assertEquals(scans.getTitle(), pane.getSelectedFrame().getTitle());
				press(button(menu, "Forward"));
				assertEquals(custom.getTitle(), pane.getSelectedFrame().getTitle());

				press(button(menu, "Minimize all"));
				assertTrue(scans.isIcon() && custom.isIcon());
				press(button(menu, "Cascade windows"));
				assertFalse(scans.isIcon() || custom.isIcon());
				// Cascading two windows puts them 20 pixels apart horizontally.
				assertEquals(20, Math.abs(scans.getX() - custom.getX()));
				press(button(menu, "Close all"));
				assertEquals(0, pane.getAllFrames().length);
				assertFalse(button(menu, "Back").isEnabled() || button(menu, "Cascade windows").isEnabled());

				// the desktop's right-click popup toggles the wallpaper
				JLabel wallpaper = (JLabel) PortalHarness.field(desk, "wpap");
				assertTrue(wallpaper.isShowing(), "Close all keeps the wallpaper");
				// The desktop's popup opens on a right-button release flagged as popup trigger, at
				// a point on the pane.
				PortalHarness.onEdt(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), InputEvent.BUTTON3_MASK, 40, 40, 1, true, MouseEvent.BUTTON3)));
				JPopupMenu popup = (JPopupMenu) PortalHarness.field(desk, "deskPopup");
				assertTrue(popup.isVisible());
				JMenuItem toggle = (JMenuItem) PortalHarness.find(popup, JMenuItem.class,
						c -> "Toggle Background".equals(((JMenuItem) c).getText()));
				// The first item acts on windows; with none open it is disabled.
				assertFalse(((JMenuItem) popup.getComponent(0)).isEnabled()); // no window to minimize
				press(toggle);
				assertFalse(wallpaper.isVisible());
				press(toggle);
				assertTrue(wallpaper.isVisible());
			}
			finally {
				leave(h, p);
			}
		}
	}

	@Test
	void eachMenuBarItemDoesWhatItNames() throws Exception {
		// Standard output is captured because the help page's showDocument call is checked there;
		// it is restored in the finally block.
		PrintStream out = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Auto-flush, so each printed line reaches bos at once.
		System.setOut(new PrintStream(bos, true));
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			try {
				TestTree tt = desktop(h, p);
				eDeskTop desk = (eDeskTop) PortalHarness.field(p, "deskTop");
				LsTopMenu menu = (LsTopMenu) PortalHarness.field(desk, "menuBar");
				JDesktopPane pane = (JDesktopPane) PortalHarness.field(desk, "deskPane");
				JSplitPane split = (JSplitPane) PortalHarness.field(desk, "deskSplit");

				// Tools: the tools with code open their window; those without are disabled
				for (String s : new String[] { "Connection Wizard", "Automatic Update", "IP Maintenance", "Configurator", "Scheduler" })
					assertFalse(item(menu, "Tools", s).isEnabled(), s);
				assertFalse(item(menu, "Windows", "Cascade windows").isEnabled());
				choose(menu, "Tools", "Scans");
				choose(menu, "Tools", "Users");
				// The window opened last is the selected one.
				JInternalFrame scans = frame(pane, "Scan Progress"), users = pane.getSelectedFrame();
				assertNotSame(scans, users);
				choose(menu, "Windows", "Previous");
				assertEquals(scans.getTitle(), pane.getSelectedFrame().getTitle());
				choose(menu, "Windows", "Next");
				assertEquals(users.getTitle(), pane.getSelectedFrame().getTitle());
				choose(menu, "Windows", "Minimize all windows");
				assertTrue(scans.isIcon() && users.isIcon());
				choose(menu, "Windows", "Cascade windows");
				assertFalse(scans.isIcon() || users.isIcon());
				choose(menu, "Windows", "Close all windows");
				assertEquals(0, pane.getAllFrames().length);

				// View: hide and show the tree
				Component left = split.getLeftComponent();
				choose(menu, "View", "Hide Tree");
				// Hiding the tree removes it from the split; showing it puts back the same
				// component.
				assertNull(split.getLeftComponent());
				choose(menu, "View", "Show Tree");
				assertSame(left, split.getLeftComponent());

				// File and Tools on the tree: a shortcut is undone; a deleted folder is recovered, then emptied
				Folder health = child(tt, "Health Check");
				select(p, health);
				choose(menu, "File", "Create Shortcut");
				assertTrue(health.hasShortCut());
				choose(menu, "Tools", "Undo");
				assertFalse(health.hasShortCut());
				Folder trash = (Folder) PortalHarness.field(tt, "trash");
				choose(menu, "File", "Delete");
				// Delete moves the folder into the recycle bin.
				assertEquals(1, trash.getChildCount());
				choose(menu, "Tools", "Recover Recycle Bin");
				assertEquals(0, trash.getChildCount());
				// Recovering puts back the same folder object under the root.
				assertSame(health, child(tt, "Health Check"));
				select(p, health);
				choose(menu, "File", "Delete");
				// Emptying the bin removes the folder for good.
				choose(menu, "Tools", "Empty Recycle Bin");
				assertEquals(0, trash.getChildCount());
				assertNull(child(tt, "Health Check"));
				Path bin = h.server.getWorkRoot().resolve("profiles/admin/config.bin");
				// Deleted first, so the size check proves that Save wrote the file.
				Files.deleteIfExists(bin);
				choose(menu, "File", "Save");
				assertTrue(Files.size(bin) > 0);
				// Saving clears the changed flag of the tree.
				assertFalse(LxPortal.LxTreeChanged);

				// Help: the help page goes to the browser; About shows the About box
				choose(menu, "Help", "Help Contents");
				// The help URL is built from the server's port and opened in a new browser window.
				PortalHarness.waitFor(() -> bos.toString().contains("showDocument http://localhost:" + h.server.getPort() + "/help/index.html in _blank"), "help page");
				// About is the last item of the last menu; it is found by position.
				JMenu help = menu.getJMenuBar().getMenu(menu.getJMenuBar().getMenuCount() - 1);
				JMenuItem about = help.getItem(help.getItemCount() - 1);
				assertTrue(about.getText().startsWith("About "));
				// invokeLater, because the About box may be modal and would block onEdt.
				javax.swing.SwingUtilities.invokeLater(() -> about.doClick(0));
				PortalHarness.waitFor(() -> PortalHarness.window("About ") != null, "About box");
				PortalHarness.onEdt(() -> PortalHarness.window("About ").dispose());

				// File, Exit: logs out to the logon panel
				choose(menu, "File", "Exit");
				PortalHarness.waitFor(() -> PortalHarness.find(p, JPasswordField.class, Component::isShowing) != null, "logon panel");
				assertTrue(LxPortal.ISLOGGEDOUT);
			}
			finally {
				leave(h, p);
			}
		}
		finally {
			System.setOut(out);
		}
	}

	@Test
	void shortcutButtonsOpenAndRightClickTheirFolders() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			try {
				TestTree tt = desktop(h, p);
				eDeskTop desk = (eDeskTop) PortalHarness.field(p, "deskTop");
				LsTopMenu menu = (LsTopMenu) PortalHarness.field(desk, "menuBar");
				JTree tree = (JTree) PortalHarness.find(p, JTree.class, Component::isShowing);
				Folder conns = child(tt, "Connections");
				select(p, conns);
				choose(menu, "File", "Create Shortcut");
				// Collapsed so that the shortcut's expansion shows.
				PortalHarness.onEdt(() -> tree.collapsePath(new TreePath(conns.getPath())));
				// Another folder is selected so that a change of selection proves the shortcut
				// acted.
				select(p, child(tt, "Health Check"));
				shortCutImage sc = (shortCutImage) PortalHarness.find(p, shortCutImage.class, null);
				assertEquals("Connections", sc.getText());

				// a left click opens the folder (it has no target: it is expanded and selected)
				press(sc);
				assertTrue(tree.isExpanded(new TreePath(conns.getPath())));
				assertSame(conns, PortalHarness.field(tt, "currentselection"));

				// a right click shows the folder's menu with the folder selected
				select(p, child(tt, "Health Check"));
				PortalHarness.onEdt(() -> sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), InputEvent.BUTTON3_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
				assertSame(conns, PortalHarness.field(tt, "currentselection"));
				JPopupMenu pop = (JPopupMenu) PortalHarness.field(tt, "currentpop");
				assertTrue(pop.isVisible());
				// Connections already has a shortcut, so a second one cannot be created.
				assertFalse(((JMenuItem) PortalHarness.find(pop, JMenuItem.class,
						c -> "Create Shortcut".equals(((JMenuItem) c).getText()))).isEnabled());
				// other modifiers than the right button alone are ignored
				PortalHarness.onEdt(() -> pop.setVisible(false));
				select(p, child(tt, "Health Check"));
				// With Shift also held, the release is ignored and the selection stays on Health
				// Check.
				PortalHarness.onEdt(() -> sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), InputEvent.BUTTON3_MASK | InputEvent.SHIFT_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
				assertNotSame(conns, PortalHarness.field(tt, "currentselection"));
			}
			finally {
				leave(h, p);
			}
		}
	}

	/** Logs on as admin and waits until the logon's last message box (no licence) is answered. */
	static TestTree desktop(PortalHarness h, LxPortal p) throws Exception {
		// Counted before logon, so only a note from this logon ends the wait.
		long n = count("no valid license");
		TestTree tt = h.logonToDesktop(p, "admin", "admin");
		PortalHarness.waitFor(() -> count("no valid license") > n, "licence note");
		// Any showing JDialog means a message box is still open.
		PortalHarness.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing())
					return false;
			return true;
		}, "message box closed");
		return tt;
	}

	/** @return how many message boxes so far had s in their text */
	static long count(String s) {
		// Streams over a copy, so messages added meanwhile by other threads do not disturb the
		// count.
		return new java.util.ArrayList<String>(PortalHarness.vMessages).stream().filter(m -> m.contains(s)).count();
	}

	/** Leaves the page, as the browser does: the portal is stopped (forced logout) and destroyed. */
	static void leave(PortalHarness h, LxPortal p) {
		// stop before destroy, in the order the browser calls them.
		p.stop();
		p.destroy();
		h.host.dispose();
	}

	/** @return the toolbar button of this name */
	static JButton button(LsTopMenu menu, String sName) {
		JButton b = (JButton) PortalHarness.find(menu.getContentPane(), JButton.class, c -> sName.equals(c.getName()));
		assertNotNull(b, "toolbar button " + sName);
		return b;
	}

	static void press(javax.swing.AbstractButton b) throws Exception {
		PortalHarness.onEdt(() -> b.doClick(0));
	}

	/** @return the item of a menu, after the menu has been opened (its listeners enable the items) */
	static JMenuItem item(LsTopMenu menu, String sMenu, String sItem) throws Exception {
		JMenuItem[] r = new JMenuItem[1];
		PortalHarness.onEdt(() -> {
			JMenu jm = null;
			for (int i = 0; i < menu.getJMenuBar().getMenuCount(); i++)
				if (menu.getJMenuBar().getMenu(i).getText().equals(sMenu))
					jm = menu.getJMenuBar().getMenu(i);
			// Selecting the menu runs its listeners, which enable its items; deselecting closes it
			// again.
			jm.setSelected(true);
			for (Component c : jm.getMenuComponents())
				if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText()))
					r[0] = (JMenuItem) c;
			jm.setSelected(false);
		});
		assertNotNull(r[0], sMenu + " > " + sItem);
		return r[0];
	}

	/** Opens a menu and chooses an item of it, as a click does; the item must be enabled. */
	static void choose(LsTopMenu menu, String sMenu, String sItem) throws Exception {
		PortalHarness.onEdt(() -> {
			JMenu jm = null;
			for (int i = 0; i < menu.getJMenuBar().getMenuCount(); i++)
				if (menu.getJMenuBar().getMenu(i).getText().equals(sMenu))
					jm = menu.getJMenuBar().getMenu(i);
			jm.setSelected(true);
			JMenuItem it = null;
			for (Component c : jm.getMenuComponents())
				if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText()))
					it = (JMenuItem) c;
			assertNotNull(it, sMenu + " > " + sItem);
			assertTrue(it.isEnabled(), sMenu + " > " + sItem + " enabled");
			// A press time of 0 clicks at once.
			it.doClick(0);
			jm.setSelected(false);
		});
		// the tree runs each of its commands on a thread of its own
		PortalHarness.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Action-")), sItem + " done");
		// Lets events queued by the command run before the caller checks its result.
		PortalHarness.onEdt(() -> {});
	}

	/** @return the desktop pane of the portal's desktop */
	static JDesktopPane pane(LxPortal p) throws Exception {
		return (JDesktopPane) PortalHarness.field(PortalHarness.field(p, "deskTop"), "deskPane");
	}

	/** @return the showing window of the desktop whose title starts with s */
	static JInternalFrame frame(JDesktopPane pane, String s) {
		// The first window whose title starts with s; a missing window fails the test instead of
		// returning null.
		for (JInternalFrame f : pane.getAllFrames())
			if (f.getTitle().startsWith(s))
				return f;
		throw new AssertionError("no window " + s);
	}

	/** @return the folder of this name just below the tree's root, null if none */
	static Folder child(TestTree tt, String sName) throws Exception {
		// Only direct children of the root are searched.
		JTree tree = (JTree) PortalHarness.find(tt.getContentPane(), JTree.class, null);
		Folder root = (Folder) tree.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			if (((Folder) root.getChildAt(i)).lxFolderName.equals(sName))
				return (Folder) root.getChildAt(i);
		return null;
	}

	/** Clicks a folder in the tree. */
	static void select(LxPortal p, Folder f) throws Exception {
		JTree tree = (JTree) PortalHarness.find(p, JTree.class, Component::isShowing);
		PortalHarness.onEdt(() -> {
			TreePath path = new TreePath(f.getPath());
			tree.makeVisible(path);
			java.awt.Rectangle r = tree.getPathBounds(path);
			// Press, release and click with the left button, as a real click sends them.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
						r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}
}
