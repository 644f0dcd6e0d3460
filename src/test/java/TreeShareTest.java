import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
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
 * Sharing a folder through its Properties (LxPropDialog), the Neighborhood of the other user and
 * "Reload shared objects" (Refresh on the Neighborhood). The portal keeps state in statics (as the
 * browser's JVM did), so the tests share one portal and server and log on and off in turn.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TreeShareTest {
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
	void guestSharesAFolderAndAdminSeesItInTheNeighborhoodUntilReload() throws Exception {
		TestTree tt = logon("guest");
		Folder fConn = folder(tt, "Connections");
		popup(tt, fConn, "Properties");
		JDialog d = dialog("Properties of Connections");
		call(() -> {
			((JCheckBox) PortalHarness.field(d, "cbShare")).setSelected(true);
			((eSwingTextField) PortalHarness.field(d, "tfShareName")).setText("GuestShare");
			((eSwingTextField) PortalHarness.field(d, "tfUser")).setText("admin");
			((eSwingComboBox) PortalHarness.field(d, "cbAccess")).setSelectedItem("write");
			return null;
		});
		h.click(d, "Add");
		h.click(d, "Rename");
		PortalHarness.waitFor(() -> ((JCheckBox) PortalHarness.find(d, JCheckBox.class, c -> "Rename".equals(((JCheckBox) c).getText()))).isSelected(), "Rename ticked");
		h.click(d, "OK");
		PortalHarness.waitFor(() -> !d.isShowing() && fConn.isShare(), "the folder shared");
		assertEquals("GuestShare", fConn.getShareName());
		assertEquals("[admin|write]", String.valueOf(fConn.getFolderPermissions()));
		assertTrue(fConn.ownedProps[prFolder.PRP_RENAME]);
		assertFalse(fConn.ownedProps[prFolder.PRP_DELETE]);
		assertTrue(LxPortal.LxTreeChanged);
		// the global sharing data on the server now holds guest's share
		assertEquals(1, readShares(h).getSharedFolders("guest").size());

		logout(p, tt, "save and exit");
		tt = logon("admin");
		Folder fHood = folder(tt, "Neighborhood");
		Folder fUser = child(fHood, "guest");
		assertNotNull(fUser, "guest under the Neighborhood");
		Folder fShared = child(fUser, "GuestShare");
		assertNotNull(fShared, "the share under guest");
		assertTrue(fShared.isInNeighborhood());
		assertNotNull(child(fShared, "os_default"), "the shared subtree comes along");

		// guest's share goes away on the server; Refresh reads the sharing data again
		ShareDetails sd = readShares(h);
		sd.removeUser("guest", true);
		try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(shareFile(h)))) {
			oos.writeObject(sd);
		}
		popup(tt, fHood, "Refresh");
		TestTree tt2 = tt;
		PortalHarness.waitFor(() -> folder(tt2, "Neighborhood") != fHood, "the Neighborhood reloaded");
		assertNull(child(folder(tt, "Neighborhood"), "guest"));
	}

	@Test
	@Order(2)
	void propertiesRefuseBadInputAndOnlyOwnersOtherThanAdminMayShare() throws Exception {
		logoutIfOn();
		TestTree tt = logon("guest");
		LxPortal.LxTreeChanged = false;
		Folder fConn = folder(tt, "Health Check");
		popup(tt, fConn, "Properties");
		JDialog d = dialog("Properties of Health Check");
		// the owner himself can't be added
		call(() -> {
			((eSwingTextField) PortalHarness.field(d, "tfUser")).setText("guest");
			return null;
		});
		h.click(d, "Add");
		h.waitMessage("Please enter the ID of another user.");
		// a share needs a share name; the dialog stays open
		call(() -> {
			((JCheckBox) PortalHarness.field(d, "cbShare")).setSelected(true);
			((eSwingTextField) PortalHarness.field(d, "tfShareName")).setText(" ");
			return null;
		});
		h.click(d, "OK");
		h.waitMessage("Please enter a share name.");
		assertTrue(d.isShowing());
		h.click(d, "Cancel");
		PortalHarness.waitFor(() -> !d.isShowing(), "dialog closed");
		assertFalse(fConn.isShare());
		assertTrue(fConn.getFolderPermissions().isEmpty());
		assertFalse(LxPortal.LxTreeChanged, "a cancelled dialog leaves the tree unchanged");

		// the Recycle Bin can't be shared
		popup(tt, folder(tt, "Recycle Bin"), "Properties");
		JDialog dBin = dialog("Properties of Recycle Bin");
		assertFalse(((JCheckBox) PortalHarness.field(dBin, "cbShare")).isEnabled());
		h.click(dBin, "Cancel");
		PortalHarness.waitFor(() -> !dBin.isShowing(), "dialog closed");
		logout(p, tt, "exit");

		// admin's own folders are shown read-only
		tt = logon("admin");
		popup(tt, folder(tt, "Connections"), "Properties");
		JDialog dAdmin = dialog("Properties of Connections");
		assertFalse(((JCheckBox) PortalHarness.field(dAdmin, "cbShare")).isEnabled());
		assertFalse(((JCheckBox) PortalHarness.find(dAdmin, JCheckBox.class, c -> "Rename".equals(((JCheckBox) c).getText()))).isEnabled());
		h.click(dAdmin, "OK");
		PortalHarness.waitFor(() -> !dAdmin.isShowing(), "dialog closed");
		assertFalse(folder(tt, "Connections").isShare());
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

	/** Logs out (saving the tree) when a desktop is on. */
	private static void logoutIfOn() throws Exception {
		if (PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) == null)
			logout(p, (TestTree) PortalHarness.field(LxPortal.class, "lxal"), "save and exit");
	}

	private static Path shareFile(PortalHarness h) {
		return h.server.getWorkRoot().resolve("profiles/share.bin");
	}

	private static ShareDetails readShares(PortalHarness h) throws Exception {
		try (ObjectInputStream ois = new ObjectInputStream(Files.newInputStream(shareFile(h)))) {
			return (ShareDetails) ois.readObject();
		}
	}

	/** Logs out with a word command of the menu bar and waits for the logon panel. */
	private static void logout(LxPortal p, TestTree tt, String sCmd) throws Exception {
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

	private static JDialog dialog(String sTitle) throws Exception {
		PortalHarness.waitFor(() -> PortalHarness.window(sTitle) != null, sTitle);
		Window w = PortalHarness.window(sTitle);
		return (JDialog) w;
	}

	private static <T> T call(Callable<T> c) throws Exception {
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

	private static Folder folder(TestTree tt, String sName) {
		try {
			Enumeration e = ((FolderTree) PortalHarness.field(tt, "ft")).getRoot().depthFirstEnumeration();
			while (e.hasMoreElements()) {
				Folder f = (Folder) e.nextElement();
				if (sName.equals(f.lxFolderName))
					return f;
			}
			return null;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Folder child(Folder parent, String sName) {
		for (int i = 0; parent != null && i < parent.getChildCount(); i++)
			if (sName.equals(((Folder) parent.getChildAt(i)).lxFolderName))
				return (Folder) parent.getChildAt(i);
		return null;
	}
}
