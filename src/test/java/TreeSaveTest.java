import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Saving the tree (toolbar Save, Exit): config.bin and run-time.xml, and the tree as saved at the
 * next logon. The tests share one portal and server (the portal keeps
 * state in statics) and log on and off in turn.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TreeSaveTest {
	private static PortalHarness h;
	private static LxPortal p;

	@BeforeAll
	static void start() throws Exception {
		h = new PortalHarness();
		p = h.openPortal();
	}

	@AfterAll
	static void stop() {
		h.close();
	}

	@Test
	@Order(1)
	void savedTreeComesBackAtTheNextLogon() throws Exception {
		TestTree tt = logon("admin");
		addSystemInformation(tt);
		PortalHarness.waitFor(() -> LxPortal.LxTreeChanged && folder(tt, "System Information") != null, "item added");
		Vector vBefore = names(tt);

		clickToolbar("Save");
		Path pBin = file("profiles/admin/config.bin"), pXml = file("profiles/admin/run-time.xml");
		PortalHarness.waitFor(() -> !LxPortal.LxTreeChanged && Files.exists(pBin) && Files.exists(pXml), "tree saved");
		assertTrue(Files.readString(pXml).contains("<desc>System Information</desc>"));
		assertEquals(vBefore, names(tt), "the Neighborhood is back in place after saving");

		// the saved binary tree is read at the next logon (run-time.xml is the fallback only)
		logout(tt, "exit");
		Files.delete(pXml);
		TestTree tt2 = logon("admin");
		assertEquals(vBefore, names(tt2));
	}

	@Test
	@Order(2)
	void changesLeftUnsavedOrUnwritableAreNotReportedAsSaved() throws Exception {
		logoutIfOn();
		TestTree tt = logon("guest");
		Vector vBefore = names(tt);
		// Exit answered No drops the changes
		addSystemInformation(tt);
		PortalHarness.waitFor(() -> LxPortal.LxTreeChanged && folder(tt, "System Information") != null, "item added");
		h.vAnswers.add("No");
		logout(tt, "exit");
		h.waitMessage("Tree changes not saved.");
		TestTree tt2 = logon("guest");
		assertEquals(vBefore, names(tt2));

		// with the server gone nothing is written: the tree stays marked as changed, complete
		addSystemInformation(tt2);
		PortalHarness.waitFor(() -> LxPortal.LxTreeChanged && folder(tt2, "System Information") != null, "item added");
		Vector vChanged = names(tt2);
		Path pBin = file("profiles/guest/config.bin");
		byte[] bSaved = Files.readAllBytes(pBin);
		h.server.stop();
		clickToolbar("Save");
		h.waitMessage("Can't save the tree state.");
		assertTrue(LxPortal.LxTreeChanged);
		assertArrayEquals(bSaved, Files.readAllBytes(pBin));
		assertEquals(vChanged, names(tt2), "the Neighborhood is back in place");
		assertNull(h.message("Changes saved"));
	}

	/** Adds the predefined channel "System Information" under the root (popup Add). */
	private static void addSystemInformation(TestTree tt) throws Exception {
		popup(tt, (Folder) root(tt), "Add", "Free Channels", "System Information");
	}

	private static Path file(String s) {
		return h.server.getWorkRoot().resolve(s);
	}

	/** @return the names of the tree's folders, depth first, in the order shown */
	private static Vector names(TestTree tt) {
		Vector v = new Vector();
		Enumeration e = root(tt).preorderEnumeration();
		while (e.hasMoreElements())
			v.add(((Folder) e.nextElement()).lxFolderName);
		return v;
	}

	private static void clickToolbar(String sName) throws Exception {
		JButton b = (JButton) PortalHarness.find(p, JButton.class, c -> sName.equals(c.getName()) && c.isShowing());
		assertNotNull(b, "toolbar button " + sName);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Logs on; admin is then told of the missing licence, and that note is waited for. */
	private static TestTree logon(String sUser) throws Exception {
		int n = count("no valid license");
		TestTree tt = h.logonToDesktop(p, sUser, sUser);
		if (sUser.equals("admin"))
			PortalHarness.waitFor(() -> count("no valid license") > n, "licence note");
		return tt;
	}

	private static int count(String s) {
		synchronized (PortalHarness.vMessages) {
			return (int) PortalHarness.vMessages.stream().filter(m -> m.contains(s)).count();
		}
	}

	/** Logs out when a desktop is on. */
	private static void logoutIfOn() throws Exception {
		if (PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) == null)
			logout((TestTree) PortalHarness.field(LxPortal.class, "lxal"), "save and exit");
	}

	/** Logs out with a word command of the menu bar and waits for the logon panel. */
	private static void logout(TestTree tt, String sCmd) throws Exception {
		SwingUtilities.invokeLater(() -> tt.doAction(sCmd));
		PortalHarness.waitFor(() -> PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) != null, "logon panel");
	}

	/** Right-clicks the folder in the tree and picks the item (through sub-menus) of its popup. */
	private static void popup(TestTree tt, Folder f, String... path) throws Exception {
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

	private static javax.swing.tree.DefaultMutableTreeNode root(TestTree tt) {
		try {
			return ((FolderTree) PortalHarness.field(tt, "ft")).getRoot();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Folder folder(TestTree tt, String sName) {
		Enumeration e = root(tt).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			Folder f = (Folder) e.nextElement();
			if (sName.equals(f.lxFolderName))
				return f;
		}
		return null;
	}
}
