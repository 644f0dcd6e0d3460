/*
 * Guest shares the Connections folder through its Properties dialog, giving admin write access and
 * the Rename right. The test checks the folder and the server's sharing file, which is read back
 * as a serialized ShareDetails. Admin then logs on, finds the share under Neighborhood, guest,
 * rewrites that file without guest, and checks that Refresh drops it. The order annotations
 * matter: the first test ends logged on as admin, so the second logs out first and then checks the
 * dialog's refusals and the disabled share box.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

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
class TreeShareTest extends TreeDesktopSteps {
	/**
	 * The harness must exist before the portal opens; h and p are the statics that the inherited
	 * steps use.
	 */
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
		popup(tt, fConn, "Add Web Link");
		// The Add Web Link dialog takes a name and an address and has no check boxes.
		TreeSteps.dialog(h, "Add Web Link", new String[] { "Docs", "docs.example" }, new String[0], "OK");
		PortalHarness.waitFor(() -> child(fConn, "Docs") != null, "the link added");
		popup(tt, fConn, "Properties");
		JDialog d = dialog("Properties of Connections");
		// Dialog fields are set on the event thread through call, which passes on anything they
		// throw.
		call(() -> {
			((JCheckBox) PortalHarness.field(d, "cbShare")).setSelected(true);
			((eSwingTextField) PortalHarness.field(d, "tfShareName")).setText("GuestShare");
			((eSwingTextField) PortalHarness.field(d, "tfUser")).setText("admin");
			((eSwingComboBox) PortalHarness.field(d, "cbAccess")).setSelectedItem("write");
			return null;
		});
		h.click(d, "Add");
		h.click(d, "Rename");
		// The Rename click may land later, so the tick is polled before OK is pressed.
		PortalHarness.waitFor(() -> ((JCheckBox) PortalHarness.find(d, JCheckBox.class, c -> "Rename".equals(((JCheckBox) c).getText()))).isSelected(), "Rename ticked");
		h.click(d, "OK");
		PortalHarness.waitFor(() -> !d.isShowing() && fConn.isShare(), "the folder shared");
		assertEquals("GuestShare", fConn.getShareName());
		assertEquals("[admin|write]", String.valueOf(fConn.getFolderPermissions()));
		// Only Rename was ticked, so the owned Rename right is set and Delete is not.
		assertTrue(fConn.ownedProps[prFolder.PRP_RENAME]);
		assertFalse(fConn.ownedProps[prFolder.PRP_DELETE]);
		assertTrue(LxPortal.LxTreeChanged);
		// the global sharing data on the server now holds guest's share
		assertEquals(1, readShares(h).getSharedFolders("guest").size());

		logout(tt, "save and exit");
		tt = logon("admin");
		Folder fHood = folder(tt, "Neighborhood");
		Folder fUser = child(fHood, "guest");
		assertNotNull(fUser, "guest under the Neighborhood");
		Folder fShared = child(fUser, "GuestShare");
		assertNotNull(fShared, "the share under guest");
		assertTrue(fShared.isInNeighborhood());
		assertNotNull(child(fShared, "os_default"), "the shared subtree comes along");
		// Open of a shared folder expands it, Open of a shared link opens the link
		FolderTree ft = (FolderTree) PortalHarness.field(tt, "ft");
		for (Folder f : new Folder[] { fShared, child(fShared, "Docs") }) {
			PortalHarness.onEdt(() -> ft.rightClickButton(f, 5, 5));
			// The first popup item's command tells the two apart: "1" for the shared folder, "0"
			// for the link inside it.
			assertEquals(f == fShared ? "1" : "0", ((JMenuItem) tt.currentpop.getComponent(0)).getActionCommand());
			// The open popup is closed before the next right-click.
			PortalHarness.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		}

		// guest's share goes away on the server; Refresh reads the sharing data again
		ShareDetails sd = readShares(h);
		// After guest is removed, the object is written back with Java serialization, in the form
		// readShares reads.
		sd.removeUser("guest", true);
		try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(shareFile(h)))) {
			oos.writeObject(sd);
		}
		popup(tt, fHood, "Refresh");
		// A local copy is needed because tt is reassigned and so can't be used in the lambda.
		TestTree tt2 = tt;
		// Refresh puts a new Neighborhood folder in the tree, so a different object found by name
		// shows the reload happened.
		PortalHarness.waitFor(() -> folder(tt2, "Neighborhood") != fHood, "the Neighborhood reloaded");
		assertNull(child(folder(tt, "Neighborhood"), "guest"));
	}

	@Test
	@Order(2)
	void propertiesRefuseBadInputAndOnlyOwnersOtherThanAdminMayShare() throws Exception {
		logoutIfOn();
		TestTree tt = logon("guest");
		// Resetting the flag makes the check after Cancel reflect only this dialog.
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
		logout(tt, "exit");

		// admin's own folders are shown read-only
		tt = logon("admin");
		popup(tt, folder(tt, "Connections"), "Properties");
		JDialog dAdmin = dialog("Properties of Connections");
		assertFalse(((JCheckBox) PortalHarness.field(dAdmin, "cbShare")).isEnabled());
		assertFalse(((JCheckBox) PortalHarness.find(dAdmin, JCheckBox.class, c -> "Rename".equals(((JCheckBox) c).getText()))).isEnabled());
		// Pressing OK on admin's read-only dialog still leaves the folder unshared.
		h.click(dAdmin, "OK");
		PortalHarness.waitFor(() -> !dAdmin.isShowing(), "dialog closed");
		assertFalse(folder(tt, "Connections").isShare());
	}

	/**
	 * The sharing data lives in the server's work root, under profiles.
	 */
	private static Path shareFile(PortalHarness h) {
		return h.server.getWorkRoot().resolve("profiles/share.bin");
	}

	private static ShareDetails readShares(PortalHarness h) throws Exception {
		// The file holds one serialized ShareDetails object.
		try (ObjectInputStream ois = new ObjectInputStream(Files.newInputStream(shareFile(h)))) {
			return (ShareDetails) ois.readObject();
		}
	}
}
