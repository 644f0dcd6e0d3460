import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The steps of the desktop tests that share one portal (the portal keeps state in statics) and log
 * on and off in turn: logon and logout, the tree's popups, toolbar and dialogs.
 */
class TreeDesktopSteps {
	static PortalHarness h;
	static LxPortal p;

	/** Logs on; admin is then told of the missing licence, and that note is waited for. */
	static TestTree logon(String sUser) throws Exception {
		int n = count("no valid license");
		TestTree tt = h.logonToDesktop(p, sUser, sUser);
		if (sUser.equals("admin"))
			PortalHarness.waitFor(() -> count("no valid license") > n, "licence note");
		return tt;
	}

	static int count(String s) {
		synchronized (PortalHarness.vMessages) {
			return (int) PortalHarness.vMessages.stream().filter(m -> m.contains(s)).count();
		}
	}

	static boolean isTrue(Object o, String sField) {
		try {
			return (Boolean) PortalHarness.field(o, sField);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs out (saving the tree) when a desktop is on. */
	static void logoutIfOn() throws Exception {
		if (PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) == null)
			logout((TestTree) PortalHarness.field(LxPortal.class, "lxal"), "save and exit");
	}

	/**
	 * Logs out with a word command of the menu bar and waits for the logon panel; the tree ignores
	 * commands while an action of its own runs, so that end is waited for first.
	 */
	static void logout(TestTree tt, String sCmd) throws Exception {
		PortalHarness.waitFor(() -> !isTrue(tt, "isAnyDialogsOpened"), "the tree's action done");
		SwingUtilities.invokeLater(() -> tt.doAction(sCmd));
		PortalHarness.waitFor(() -> PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) != null, "logon panel");
	}

	/** Right-clicks the folder in the tree and picks the item (through sub-menus) of its popup. */
	static void popup(TestTree tt, Folder f, String... path) throws Exception {
		FolderTree ft = (FolderTree) PortalHarness.field(tt, "ft");
		PortalHarness.onEdt(() -> ft.rightClickButton(f, 5, 5));
		JPopupMenu pm = tt.currentpop;
		Component[] items = pm.getComponents();
		JMenuItem mi = null;
		for (String s : path) {
			mi = null;
			for (Component c : items)
				if (c instanceof JMenuItem && s.equals(((JMenuItem) c).getText()))
					mi = (JMenuItem) c;
			assertNotNull(mi, "menu item " + s);
			if (mi instanceof JMenu)
				items = ((JMenu) mi).getMenuComponents();
		}
		assertTrue(mi.isEnabled(), "menu item enabled");
		JMenuItem item = mi;
		SwingUtilities.invokeLater(() -> {
			pm.setVisible(false);
			item.doClick();
		});
	}

	static void clickToolbar(String sName) throws Exception {
		JButton b = (JButton) PortalHarness.find(p, JButton.class, c -> sName.equals(c.getName()) && c.isShowing());
		assertNotNull(b, "toolbar button " + sName);
		SwingUtilities.invokeLater(b::doClick);
	}

	static Window showing(Class<?> c) {
		for (Window w : Window.getWindows())
			if (c.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	/** Waits for the dialog with this title. */
	static JDialog dialog(String sTitle) throws Exception {
		PortalHarness.waitFor(() -> PortalHarness.window(sTitle) != null, sTitle);
		return (JDialog) PortalHarness.window(sTitle);
	}

	/** Runs c on the event thread and returns its result, or throws what it threw. */
	static <T> T call(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> ex = new AtomicReference<>();
		PortalHarness.onEdt(() -> {
			try {
				r.set(c.call());
			}
			catch (Exception e) {
				ex.set(e);
			}
		});
		if (ex.get() != null)
			throw ex.get();
		return r.get();
	}

	static javax.swing.tree.DefaultMutableTreeNode root(TestTree tt) {
		try {
			return ((FolderTree) PortalHarness.field(tt, "ft")).getRoot();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The first folder of the tree with this name, depth first, or null. */
	static Folder folder(TestTree tt, String sName) {
		Enumeration e = root(tt).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			Folder f = (Folder) e.nextElement();
			if (sName.equals(f.lxFolderName))
				return f;
		}
		return null;
	}

	/** The child of the folder with this name, or null. */
	static Folder child(Folder parent, String sName) {
		for (int i = 0; parent != null && i < parent.getChildCount(); i++)
			if (sName.equals(((Folder) parent.getChildAt(i)).lxFolderName))
				return (Folder) parent.getChildAt(i);
		return null;
	}
}
