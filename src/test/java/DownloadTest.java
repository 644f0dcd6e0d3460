/*
 * These tests drive the portal's downloads end to end: each one makes a temporary directory and a
 * fresh PortalHarness, logs on as admin, starts a download in the UI and answers the save dialog
 * through saveAs. The program then writes the file after the dialog hides, so each test waits
 * until the local file reaches the server copy's length before comparing bytes. saveDialog polls
 * every AWT window for a showing FileDialog, and saveAs records the proposed name before pointing
 * the dialog at the temporary directory. The multi-server test has Order(Integer.MAX_VALUE), so
 * the tests without an Order annotation run before it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Downloading output to the local disk (NetworkUtilities.downLoad: the FileDialog, then LOC.READFILE):
 * a scan's output from the progress window, and MasterDownload's download mode on the server's
 * download/ folder; a multi-server configuration's output (run last). Uses MailTest's helpers for the scan and the menus, ConfigurationTest's for the windows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DownloadTest {

	/**
	 * Downloads a finished scan's container from its progress window and checks that the saved tar
	 * matches the server's output copy byte for byte, with both XML entries present.
	 */
	@Test
	void scanOutputIsDownloadedFromTheProgressWindow() throws Exception {
		Path dir = Files.createTempDirectory("dl");
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			h.logonToDesktop(p, "admin", "admin");
			String sUnique = MailTest.finishedScan("#nd00043");
			PlanProgressComponent ppc = MailTest.showInScans(h, p, sUnique);

			MailTest.press(ppc, "esbDownload");
			h.click(ConfigurationTest.dialog("Customer Details"), "OK");
			// saveAs returns the name the dialog offered before it is replaced with scan.tar, so
			// the next assertion checks the program's suggestion, not the test's choice.
			String sProposed = saveAs(dir, "scan.tar");
			String sOut = PortalHarness.field(ppc, "sOutName").toString();
			assertEquals(sOut + ".tar", sProposed, "the dialog proposes the container's name");
			Path server = h.server.getWorkRoot().resolve("output/" + sOut + ".tar");
			Path local = dir.resolve("scan.tar");
			// The write goes on after the dialog closes; waiting for equal lengths keeps the byte
			// comparison below from reading a partial file.
			PortalHarness.waitFor(() -> Files.exists(local) && local.toFile().length() == server.toFile().length(), "file written");
			byte[] tar = Files.readAllBytes(local);
			assertArrayEquals(Files.readAllBytes(server), tar);
			assertTrue(MailTest.tarEntry(tar, "service_info.xml").contains("<email>admin@example.com</email>"));
			assertNotNull(MailTest.tarEntry(tar, "service.xml"));
			MailTest.logout(p);
		}
	}

	/**
	 * The download folder is seeded with the user's container, another user's container, a demo
	 * container and a non-tar file, then the test checks which ones Master Download lists and
	 * which one it deletes.
	 */
	@Test
	void masterDownloadListsTheDownloadFolderAndDeletesTheFileAfterADownload() throws Exception {
		Path dir = Files.createTempDirectory("dl");
		try (PortalHarness h = new PortalHarness()) {
			Path dl = h.server.getWorkRoot().resolve("download");
			Files.createDirectories(dl);
			// The bytes follow i * 31 cut to a byte, so the content is not uniform and a shifted
			// or truncated copy fails the comparison; for example i = 9 gives 279, which is stored
			// as 23.
			byte[] data = new byte[70000];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 31);
			// The part after '@' names the owner: scan1@guest and readme.txt are expected to stay
			// out of the list.
			Files.write(dl.resolve("scan1@admin.tar"), data);
			Files.write(dl.resolve("scan1@guest.tar"), new byte[10]);
			Files.write(dl.resolve("demo-intro.tar"), new byte[] { 1, 2, 3 });
			Files.write(dl.resolve("readme.txt"), new byte[] { 4 });
			LxPortal p = h.openPortal();
			h.logonToDesktop(p, "admin", "admin");
			MailTest.choose(p, "Tools", "Download Output");
			PortalHarness.waitFor(() -> PortalHarness.find(p, DisplayDownload.class, null) != null, "Master Download");
			// Several DisplayDownload components may exist, so the lookup takes the one whose
			// sFolder field is "download".
			DisplayDownload dd = (DisplayDownload) PortalHarness.find(p, DisplayDownload.class, c -> "download".equals(MailTest.fieldOf(c, "sFolder")));
			JComboBox cb = (JComboBox) PortalHarness.field(dd, "downloadlist");
			// the user's own containers and the demo ones, without extension
			assertEquals("[demo-intro, scan1]", items(cb));

			PortalHarness.onEdt(() -> cb.setSelectedItem("scan1"));
			h.click(dd, "Download");
			saveAs(dir, "mine.tar");
			// Deletion of the user's file on the server marks the end of the download; after it
			// the list shrinks to the demo entry.
			PortalHarness.waitFor(() -> !Files.exists(dl.resolve("scan1@admin.tar")), "server file deleted after the download");
			assertArrayEquals(data, Files.readAllBytes(dir.resolve("mine.tar")));
			assertEquals("[demo-intro]", items(cb));

			// a demo container stays on the server; saved over a longer file, it replaces it whole
			Files.write(dir.resolve("demo.tar"), new byte[10]);
			// demo-intro is now the only item, so Download takes it without a new selection.
			h.click(dd, "Download");
			saveAs(dir, "demo.tar");
			// The length must reach exactly 3, the demo file's size, which shows that the 10-byte
			// file already there was replaced rather than partly overwritten.
			PortalHarness.waitFor(() -> Files.exists(dir.resolve("demo.tar")) && dir.resolve("demo.tar").toFile().length() == 3, "demo downloaded");
			// The absence of a deletion cannot be waited for, so a fixed pause comes before
			// checking that both server files remain.
			Thread.sleep(300);
			assertTrue(Files.exists(dl.resolve("demo-intro.tar")));
			assertTrue(Files.exists(dl.resolve("scan1@guest.tar")));
			MailTest.logout(p);
		}
	}

	/**
	 * Checks that Cancel in Customer Details aborts only that download and that the
	 * configuration's tar holds one nested container per server. Also checks that refusing the
	 * deletion prompt keeps the status window open.
	 */
	@Test
	void configurationOutputIsPackedOnTheServerAndDownloadedFromTheExecutionStatus() throws Exception {
		Path dir = Files.createTempDirectory("dl");
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			TestTree tt = h.logonToDesktop(p, "admin", "admin");
			Window st = MailTest.configurationStatus(h, tt, "cfgdl");

			// Cancel in the customer details stops this download, not the next one
			h.click(st, "Download");
			h.click(ConfigurationTest.dialog("Customer Details"), "Cancel");
			// Both conditions are needed so that the next click opens a fresh Customer Details
			// dialog rather than finding the cancelled one.
			PortalHarness.waitFor(() -> ConfigurationTest.button(st, "Download").isEnabled() && PortalHarness.window("Customer Details") == null, "cancelled");
			h.click(st, "Download");
			h.click(ConfigurationTest.dialog("Customer Details"), "OK");
			assertEquals("admin@portalhost-cfgdl.tar", saveAs(dir, "cfg.tar"));
			Path server = h.server.getWorkRoot().resolve("output/admin@portalhost-cfgdl.tar");
			Path local = dir.resolve("cfg.tar");
			PortalHarness.waitFor(() -> Files.exists(local) && Files.exists(server) && local.toFile().length() == server.toFile().length(), "file written");
			byte[] tar = Files.readAllBytes(local);
			assertArrayEquals(Files.readAllBytes(server), tar);
			// one container per server, named after it, and the service description
			String sInfo = MailTest.tarEntry(tar, "service_info.xml");
			assertTrue(sInfo.contains("<server hostname=\"portalhost\"") && sInfo.contains("status=\"normal\""), sInfo);
			// The container name is cut from between the filename tags; 10 is the length of
			// "<filename>".
			String sCont = sInfo.substring(sInfo.indexOf("<filename>") + 10, sInfo.indexOf("</filename>"));
			assertTrue(sCont.startsWith("portalhost") && sCont.endsWith(".tar"), sCont);
			// The server's container is a tar nested inside the downloaded tar; tarBytes extracts
			// it so its own service.xml can be looked up.
			assertNotNull(MailTest.tarEntry(MailTest.tarBytes(tar, sCont), "service.xml"), "the server's output inside " + sCont);
			assertTrue(sInfo.contains("<service>Health Check</service>") && sInfo.contains("<lastname>Administrator</lastname>"), sInfo);
			// closed by its close box, the window stays when the user refuses to delete the results
			h.vAnswers.add("Cancel");
			// WINDOW_CLOSING reaches the window as its close box would, bypassing the Close
			// button.
			PortalHarness.onEdt(() -> st.dispatchEvent(new java.awt.event.WindowEvent(st, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			assertNotNull(h.message("Processed scan results on all server(s) will be deleted."));
			assertTrue(st.isShowing());
			h.click(st, "Close");
			MailTest.logout(p);
		}
	}

	/**
	 * A service with two service types runs on two servers: the configuration's Download packs
	 * each server's output (the remote one added by address) into the one tar.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void multiServerConfigurationOutputHoldsBothServersContainers() throws Exception {
		Path dir = Files.createTempDirectory("dl");
		try (PortalHarness h = new PortalHarness()) {
			LxmpServer remote = LxmpServer.start("server", h.server.getPort(), "127.0.0.2", null);
			try {
				LxPortal p = h.openPortal();
				TestTree tt = h.logonToDesktop(p, "admin", "admin");
				OutPost op = addRemoteServer(h, tt, "127.0.0.2");
				TreeDesktopSteps.popup(tt, op, "New Connection");
				Window wc = ConfigurationTest.dialog("New Connection");
				JTextField tfc = (JTextField) PortalHarness.find(wc, JTextField.class, null);
				PortalHarness.onEdt(() -> tfc.setText("osr"));
				h.click(wc, "OK");
				PortalHarness.waitFor(() -> op.getChildCount() == 1, "connection under the server");

				// the wizard: name, one server per type, then each server's connection
				ConfigurationTest.popup(tt, "Multi Check", "New Configuration");
				Window w = ConfigurationTest.dialog("Add New Configuration");
				JTextField tf = (JTextField) PortalHarness.find(w, JTextField.class, null);
				PortalHarness.onEdt(() -> tf.setText("multi"));
				h.click(w, "Next>");
				// esbServSel holds one entry per service type; entry 1 is the server chooser for
				// the second type.
				Object[] sel = (Object[]) PortalHarness.field(w, "esbServSel");
				PortalHarness.waitFor(() -> sel[1] != null && ((JComboBox) sel[1]).isShowing(), "the server page");
				PortalHarness.onEdt(() -> ((JComboBox) sel[1]).setSelectedItem("127.0.0.2"));
				h.click(w, "Next>");
				// Waits for the connection page where the portal's own connection is preselected.
				PortalHarness.waitFor(() -> PortalHarness.find(w, JComboBox.class, c -> c.isShowing() && "os_default@default".equals(((JComboBox) c).getSelectedItem())) != null, "the portal's connection");
				h.click(w, "Next>");
				PortalHarness.waitFor(() -> ConfigurationTest.button(w, "Finish").isEnabled(), "the remote connection");
				h.click(w, "Finish");
				PortalHarness.waitFor(() -> ConfigurationTest.folder(tt, "multi") != null, "configuration in the tree");

				// Test, then Exec now: a run on each server
				ConfigurationTest.waitActions();
				ConfigurationTest.popup(tt, "multi", "Modify Configuration");
				Window wv = ConfigurationTest.dialog("Configuration multi");
				h.click(wv, "Test");
				PortalHarness.waitFor(() -> ConfigurationTest.button(wv, "Exec").isEnabled(), "Exec enabled");
				h.click(wv, "Now");
				h.click(wv, "Exec");
				h.waitMessage("Service execution is initiated as requested.");
				ConfigurationTest.waitActions();
				// the status is looked at once both runs have ended
				String sId = "0000" + ConfigurationTest.folder(tt, "multi").getIdNumber();
				// The run id pads the folder's number and keeps its last five digits: number 42
				// gives "000042", then "00042", so the id is "#nd00042@multi@admin@portalhost-1".
				String sUnique = "#nd" + sId.substring(sId.length() - 5) + "@multi@admin@portalhost-1";
				// One connection goes to the portal's server and one goes through op to the remote
				// server; each waits until the run has finished there.
				for (LxmpConnection con : new LxmpConnection[] { new LxmpConnection(), new LxmpConnection(op) }) {
					con.openLxmpConnection();
					MailTest.waitFinished(con, sUnique);
					con.closeLxmpConnection();
				}
				ConfigurationTest.popup(tt, "multi", "Execution Status");
				Window st = ConfigurationTest.dialog("Execution Status of multi");
				PortalHarness.waitFor(() -> ConfigurationTest.button(st, "Download").isEnabled(), "Download enabled");
				h.click(st, "Download");
				h.click(ConfigurationTest.dialog("Customer Details"), "OK");
				assertEquals("admin@portalhost-multi.tar", saveAs(dir, "multi.tar"));
				Path server = h.server.getWorkRoot().resolve("output/admin@portalhost-multi.tar");
				Path local = dir.resolve("multi.tar");
				PortalHarness.waitFor(() -> Files.exists(local) && Files.exists(server) && local.toFile().length() == server.toFile().length(), "file written");
				byte[] tar = Files.readAllBytes(local);
				String sInfo = MailTest.tarEntry(tar, "service_info.xml");
				for (String sHost : new String[] { "portalhost", "127.0.0.2" }) {
					// Each search starts at that host's server element, and the filename must come
					// before that element's end tag, so values are not taken from the other
					// server's entry.
					int iAt = sInfo.indexOf("<server hostname=\"" + sHost + "\"");
					assertTrue(iAt >= 0 && sInfo.indexOf("status=\"normal\"", iAt) < sInfo.indexOf("</server>", iAt), sInfo);
					String sCont = sInfo.substring(sInfo.indexOf("<filename>", iAt) + 10, sInfo.indexOf("</filename>", iAt));
					assertTrue(sCont.startsWith(sHost) && sCont.endsWith(".tar") && sInfo.indexOf("</server>", iAt) > sInfo.indexOf("<filename>", iAt), sInfo);
					assertNotNull(MailTest.tarEntry(MailTest.tarBytes(tar, sCont), "service.xml"), "the output of " + sHost + " inside " + sCont);
				}
				h.click(st, "Close");
				MailTest.logout(p);
			} finally {
				// The remote server is stopped even when an assertion fails.
				remote.stop();
			}
		}
	}

	/** Adds a remote server by address under Remote Servers, as RemoteServersTest does, and waits until it is connected. */
	private static OutPost addRemoteServer(PortalHarness h, TestTree tt, String sAddress) throws Exception {
		TreeDesktopSteps.popup(tt, TreeDesktopSteps.folder(tt, "Remote Servers"), "Add New Remote Server");
		PortalHarness.waitFor(() -> TreeDesktopSteps.showing(RemoteDialog.class) != null, "Add Remote Server");
		JDialog rd = (JDialog) TreeDesktopSteps.showing(RemoteDialog.class);
		eSwingTextField tfServer = (eSwingTextField) PortalHarness.field(rd, "serverTextField");
		JPasswordField tfPw = (JPasswordField) PortalHarness.field(rd, "pwordTField");
		PortalHarness.onEdt(() -> {
			tfServer.setText(sAddress);
			tfPw.setText("admin");
		});
		h.click(rd, "OK");
		Folder fServers = TreeDesktopSteps.folder(tt, "Remote Servers");
		// The count reaching 1 marks the new server, which expects Remote Servers to start empty.
		PortalHarness.waitFor(() -> fServers.getChildCount() == 1, "server added");
		OutPost op = (OutPost) fServers.getChildAt(0);
		PortalHarness.waitFor(() -> op.isServerUpAndConnected(false, true), "connected");
		return op;
	}

	/**
	 * Waits for the program's save dialog and chooses the file in it, as the user does.
	 * @return the file name the dialog proposed
	 */
	static String saveAs(Path dir, String sName) throws Exception {
		FileDialog fd = saveDialog();
		// The proposed name is read before the test changes it.
		String sProposed = fd.getFile();
		PortalHarness.onEdt(() -> {
			// The trailing separator makes the directory and file name join into a path inside
			// dir.
			fd.setDirectory(dir.toString() + File.separator);
			fd.setFile(sName);
			// Hiding the dialog returns control to the code that showed it, which then reads the
			// directory and file set here.
			fd.setVisible(false);
		});
		return sProposed;
	}

	/** @return the program's save dialog, once it shows */
	static FileDialog saveDialog() throws Exception {
		// A one-element array lets the polling lambda hand its result out.
		FileDialog[] fd = new FileDialog[1];
		PortalHarness.waitFor(() -> {
			// When several file dialogs are showing, the last one found wins.
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					fd[0] = (FileDialog) w;
			return fd[0] != null;
		}, "save dialog");
		return fd[0];
	}

	/**
	 * Returns the list's toString form, for example "[demo-intro, scan1]", so the tests can
	 * compare the combo box's contents as one string.
	 */
	static String items(JComboBox cb) {
		java.util.List<Object> l = new java.util.ArrayList<Object>();
		for (int i = 0; i < cb.getItemCount(); i++)
			l.add(cb.getItemAt(i));
		return l.toString();
	}
}
