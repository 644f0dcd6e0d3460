import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Remote servers under "Remote Servers": added by address (RemoteDialog) or from the broadcast list
 * (RemoteServersDlg), connected and disconnected, with folders of their own; and "Dump Server
 * Files" of the File menu on the portal's server and on a remote one. A second LXMP stand-in on
 * 127.0.0.2 at the same port plays the remote server. The tests share one portal (the portal keeps
 * state in statics) and log on and off in turn.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteServersTest extends TreeDesktopSteps {
	private static LxmpServer remote;

	@BeforeAll
	static void start() throws Exception {
		h = new PortalHarness();
		remote = LxmpServer.start("server", h.server.getPort(), "127.0.0.2", null);
		p = h.openPortal();
	}

	@AfterAll
	static void stop() {
		remote.stop();
		h.close();
	}

	@Test
	@Order(1)
	void addByAddressConnectDisconnectAndConnectAgainAfterLogon() throws Exception {
		TestTree tt = logon("admin");
		Folder fServers = folder(tt, "Remote Servers");
		addByAddress(tt, "127.0.0.2", "admin");
		PortalHarness.waitFor(() -> fServers.getChildCount() == 1, "server added");
		OutPost op = (OutPost) fServers.getChildAt(0);
		assertEquals(13, op.getFolderType());
		assertEquals("127.0.0.2", op.getIPAddress());
		assertTrue(op.isServerUpAndConnected(false, true));
		// the server's encrypted password is kept for the next connect
		String sPw = (String) PortalHarness.field(op, "passWord");
		assertTrue(sPw != null && sPw.length() > 0 && !sPw.equals("admin"), "password " + sPw);

		// a folder made under it belongs to that server
		popup(tt, op, "New Folder");
		PortalHarness.waitFor(() -> op.getChildCount() == 1, "folder under the server");
		Folder fSub = (Folder) op.getChildAt(0);
		assertTrue(fSub.isRemoteFolder());
		assertEquals(op.getRemoteHost(), fSub.getRemoteHost());

		popup(tt, op, "Disconnect");
		PortalHarness.waitFor(() -> !op.isServerUpAndConnected(false, true), "disconnected");
		popup(tt, op, "Connect");
		PortalHarness.waitFor(() -> op.isServerUpAndConnected(false, true), "connected");

		// after logon the saved server connects with the stored password
		logout(tt, "save and exit");
		TestTree tt2 = logon("admin");
		OutPost op2 = (OutPost) folder(tt2, "Remote Servers").getChildAt(0);
		assertFalse(op2.isServerUpAndConnected(false, true));
		assertEquals(1, op2.getChildCount());
		popup(tt2, op2, "Connect");
		PortalHarness.waitFor(() -> op2.isServerUpAndConnected(false, true), "connected after logon");
	}

	@Test
	@Order(2)
	void addExistingServersFromTheBroadcastList() throws Exception {
		logoutIfOn();
		TestTree tt = logon("guest");
		Folder fServers = folder(tt, "Remote Servers");
		popup(tt, fServers, "Add Existing Remote Servers");
		JDialog d = dialog("Add Remote Servers Wizard");
		h.click(d, "Next");
		eChoiceTable tSel = (eChoiceTable) PortalHarness.field(d, "RemoteServersSelTable");
		assertEquals("remotehost[127.0.0.2]", tSel.getData()[0][0]);
		h.click(d, "Next");
		PortalHarness.waitFor(() -> PortalHarness.find(d, JTable.class, c -> c.isShowing() && ((JTable) c).getColumnCount() == 5) != null, "password page");
		JTable tPw = (JTable) PortalHarness.find(d, JTable.class, c -> ((JTable) c).getColumnCount() == 5);
		// a wrong password fails the validation and adds nothing; Finish waits for the logins
		call(() -> {
			tPw.setValueAt("wrong", 0, 3);
			return null;
		});
		boolean[] bFinish = new boolean[1];
		PortalHarness.onEdt(() -> {
			ConfigurationTest.button(d, "Validate").doClick();
			bFinish[0] = ConfigurationTest.button(d, "Finish").isEnabled();
		});
		assertFalse(bFinish[0], "Finish waits for the logins");
		PortalHarness.waitFor(() -> !"Validating...".equals(tPw.getValueAt(0, 4)) && !"Not Validated".equals(tPw.getValueAt(0, 4)), "validated");
		assertNotEquals("Login is successful", tPw.getValueAt(0, 4));
		call(() -> {
			tPw.setValueAt("guest", 0, 3);
			return null;
		});
		h.click(d, "Validate");
		PortalHarness.waitFor(() -> "Login is successful".equals(tPw.getValueAt(0, 4)), "login");
		h.click(d, "Finish");
		PortalHarness.waitFor(() -> !d.isShowing() && fServers.getChildCount() == 1, "server added");
		OutPost op = (OutPost) fServers.getChildAt(0);
		assertEquals("remotehost", op.lxFolderName);
		assertTrue(op.isServerUpAndConnected(false, true));

		// found again, it is not offered a second time
		popup(tt, fServers, "Add Existing Remote Servers");
		h.waitMessage("No (new) remote servers detected.");
		assertNull(PortalHarness.window("Add Remote Servers Wizard"));
		assertEquals(1, fServers.getChildCount());
	}

	@Test
	@Order(3)
	void dumpServerFilesMakesATarOnTheSelectedServer() throws Exception {
		logoutIfOn();
		TestTree tt = logon("admin");
		h.vAnswers.add("No");
		select(tt, (Folder) root(tt));
		fileMenu("Dump Server Files");
		h.waitMessage("Do you want to download file output/dump-admin-");
		assertEquals(1, tars(h.server.getWorkRoot()));
		assertEquals(0, tars(remote.getWorkRoot()));

		OutPost op = (OutPost) folder(tt, "Remote Servers").getChildAt(0);
		popup(tt, op, "Connect");
		PortalHarness.waitFor(() -> op.isServerUpAndConnected(false, true), "connected");
		h.vAnswers.add("No");
		select(tt, op);
		fileMenu("Dump Server Files");
		PortalHarness.waitFor(() -> tars(remote.getWorkRoot()) == 1, "tar on the remote server");
		assertEquals(1, tars(h.server.getWorkRoot()));
		FolderTree ft = (FolderTree) PortalHarness.field(tt, "ft");
		PortalHarness.waitFor(() -> count("Do you want to download file") == 2 && isTrue(ft, "bMouseListening"), "dump done");
	}

	@Test
	@Order(4)
	void addByAddressRefusesBadInputAndSaveWithoutServerKeepsChanges() throws Exception {
		logoutIfOn();
		TestTree tt = logon("admin");
		Folder fServers = folder(tt, "Remote Servers");
		String[][] cases = {
				{ "127.0.0.2", "admin", "Server already existing in folder Remote Servers." },
				{ "127.000.000.002", "admin", "already existing in folder Remote Servers." },
				{ LxPortal.HOSTNAME, "admin", "Local server not allowed." },
				{ "127.0.0.3", "abc", "Password should be at least 4 characters." },
				{ "127.0.0.3", "admin", "check if server is running" },
		};
		for (String[] c : cases) {
			JDialog d = addByAddress(tt, c[0], c[1]);
			h.waitMessage(c[2]);
			assertTrue(d.isShowing(), c[0]);
			h.click(d, "Cancel");
			PortalHarness.waitFor(() -> !d.isShowing(), "dialog closed");
			assertEquals(1, fServers.getChildCount(), c[0]);
		}

		// a change, then work on the remote server (the tree's connection goes there) until it is
		// disconnected: saving must connect to the portal's own server again, and it is gone
		popup(tt, (Folder) root(tt), "Add", "Free Channels", "Scan Progress");
		PortalHarness.waitFor(() -> LxPortal.LxTreeChanged && folder(tt, "Scan Progress") != null, "item added");
		OutPost op = (OutPost) fServers.getChildAt(0);
		popup(tt, op, "Connect");
		PortalHarness.waitFor(() -> op.isServerUpAndConnected(false, true), "connected");
		popup(tt, op, "New Connection");
		PortalHarness.waitFor(() -> showing(ParamDialog.class) != null, "New Connection dialog");
		java.awt.Window wParam = showing(ParamDialog.class);
		h.click((JDialog) wParam, "Cancel");
		PortalHarness.waitFor(() -> !wParam.isShowing(), "dialog closed");
		popup(tt, op, "Disconnect");
		PortalHarness.waitFor(() -> !op.isServerUpAndConnected(false, true), "disconnected");
		Path pBin = h.server.getWorkRoot().resolve("profiles/admin/config.bin");
		byte[] bSaved = Files.readAllBytes(pBin);
		h.server.stop();
		SwingUtilities.invokeLater(() -> tt.doAction("save"));
		h.waitMessage("Can't save the tree state.");
		assertNotNull(h.message("openLocalConnection"));
		assertTrue(LxPortal.LxTreeChanged, "the tree is still to be saved");
		assertArrayEquals(bSaved, Files.readAllBytes(pBin));
	}

	/** Opens "Add New Remote Server" on Remote Servers, fills in the dialog and presses OK. */
	private static JDialog addByAddress(TestTree tt, String sServer, String sPassword) throws Exception {
		popup(tt, folder(tt, "Remote Servers"), "Add New Remote Server");
		PortalHarness.waitFor(() -> remoteDialog() != null, "Add Remote Server");
		JDialog d = remoteDialog();
		call(() -> {
			((eSwingTextField) PortalHarness.field(d, "serverTextField")).setText(sServer);
			((JPasswordField) PortalHarness.field(d, "pwordTField")).setText(sPassword);
			return null;
		});
		h.click(d, "OK");
		return d;
	}

	private static RemoteDialog remoteDialog() {
		return (RemoteDialog) showing(RemoteDialog.class);
	}

	private static long tars(Path pRoot) {
		try (Stream<Path> s = Files.list(pRoot.resolve("output"))) {
			return s.filter(f -> f.getFileName().toString().matches("dump-admin-.*\\.tar")).count();
		}
		catch (java.io.IOException e) {
			return 0;
		}
	}

	/** Picks an item of the desktop's File menu, which the tree fills for its selection. */
	private static void fileMenu(String sItem) throws Exception {
		JMenu m = (JMenu) PortalHarness.find(p, JMenu.class, c -> "File".equals(((JMenu) c).getText()));
		PortalHarness.onEdt(() -> m.setSelected(true));
		JMenuItem mi = null;
		for (Component c : m.getMenuComponents())
			if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText()))
				mi = (JMenuItem) c;
		assertNotNull(mi, "File menu item " + sItem);
		JMenuItem item = mi;
		SwingUtilities.invokeLater(() -> {
			m.setSelected(false);
			item.doClick();
		});
	}

	/** Selects the folder in the tree, as a left click does. */
	private static void select(TestTree tt, Folder f) throws Exception {
		FolderTree ft = (FolderTree) PortalHarness.field(tt, "ft");
		PortalHarness.onEdt(() -> ft.getTree().setSelectionPath(new TreePath(f.getPath())));
	}

	/** Logs out when a desktop is on, as TreeDesktopSteps.logoutIfOn but with the logout below. */
	static void logoutIfOn() throws Exception {
		if (PortalHarness.find(p, JPasswordField.class, c -> c.isShowing()) == null)
			logout((TestTree) PortalHarness.field(LxPortal.class, "lxal"), "save and exit");
	}

	/** As TreeDesktopSteps.logout, once the tree's message boxes have closed. */
	static void logout(TestTree tt, String sCmd) throws Exception {
		// the tree ignores commands while one of its message boxes is still closing
		PortalHarness.waitFor(() -> !isTrue(tt, "isAnyDialogsOpened"), "no dialog open");
		TreeDesktopSteps.logout(tt, sCmd);
	}
}
