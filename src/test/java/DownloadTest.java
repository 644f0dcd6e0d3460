import static org.junit.jupiter.api.Assertions.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * Downloading output to the local disk (NetworkUtilities.downLoad: the FileDialog, then LOC.READFILE):
 * a scan's output from the progress window, and MasterDownload's download mode on the server's
 * download/ folder. Uses MailTest's helpers for the scan and the menus, ConfigurationTest's for the windows.
 */
class DownloadTest {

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
			String sProposed = saveAs(dir, "scan.tar");
			String sOut = PortalHarness.field(ppc, "sOutName").toString();
			assertEquals(sOut + ".tar", sProposed, "the dialog proposes the container's name");
			Path server = h.server.getWorkRoot().resolve("output/" + sOut + ".tar");
			Path local = dir.resolve("scan.tar");
			PortalHarness.waitFor(() -> Files.exists(local) && local.toFile().length() == server.toFile().length(), "file written");
			byte[] tar = Files.readAllBytes(local);
			assertArrayEquals(Files.readAllBytes(server), tar);
			assertTrue(MailTest.tarEntry(tar, "service_info.xml").contains("<email>admin@example.com</email>"));
			assertNotNull(MailTest.tarEntry(tar, "service.xml"));
			MailTest.logout(p);
		}
	}

	@Test
	void masterDownloadListsTheDownloadFolderAndDeletesTheFileAfterADownload() throws Exception {
		Path dir = Files.createTempDirectory("dl");
		try (PortalHarness h = new PortalHarness()) {
			Path dl = h.server.getWorkRoot().resolve("download");
			Files.createDirectories(dl);
			byte[] data = new byte[70000];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 31);
			Files.write(dl.resolve("scan1@admin.tar"), data);
			Files.write(dl.resolve("scan1@guest.tar"), new byte[10]);
			Files.write(dl.resolve("demo-intro.tar"), new byte[] { 1, 2, 3 });
			Files.write(dl.resolve("readme.txt"), new byte[] { 4 });
			LxPortal p = h.openPortal();
			h.logonToDesktop(p, "admin", "admin");
			MailTest.choose(p, "Tools", "Download Output");
			PortalHarness.waitFor(() -> PortalHarness.find(p, DisplayDownload.class, null) != null, "Master Download");
			DisplayDownload dd = (DisplayDownload) PortalHarness.find(p, DisplayDownload.class, c -> "download".equals(MailTest.fieldOf(c, "sFolder")));
			JComboBox cb = (JComboBox) PortalHarness.field(dd, "downloadlist");
			// the user's own containers and the demo ones, without extension
			assertEquals("[demo-intro, scan1]", items(cb));

			PortalHarness.onEdt(() -> cb.setSelectedItem("scan1"));
			h.click(dd, "Download");
			saveAs(dir, "mine.tar");
			PortalHarness.waitFor(() -> !Files.exists(dl.resolve("scan1@admin.tar")), "server file deleted after the download");
			assertArrayEquals(data, Files.readAllBytes(dir.resolve("mine.tar")));
			assertEquals("[demo-intro]", items(cb));

			// a demo container stays on the server
			h.click(dd, "Download");
			saveAs(dir, "demo.tar");
			PortalHarness.waitFor(() -> Files.exists(dir.resolve("demo.tar")) && dir.resolve("demo.tar").toFile().length() == 3, "demo downloaded");
			Thread.sleep(300);
			assertTrue(Files.exists(dl.resolve("demo-intro.tar")));
			assertTrue(Files.exists(dl.resolve("scan1@guest.tar")));
			MailTest.logout(p);
		}
	}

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
			String sCont = sInfo.substring(sInfo.indexOf("<filename>") + 10, sInfo.indexOf("</filename>"));
			assertTrue(sCont.startsWith("portalhost") && sCont.endsWith(".tar"), sCont);
			assertNotNull(MailTest.tarEntry(MailTest.tarBytes(tar, sCont), "service.xml"), "the server's output inside " + sCont);
			assertTrue(sInfo.contains("<service>Health Check</service>") && sInfo.contains("<lastname>Administrator</lastname>"), sInfo);
			h.click(st, "Close");
			MailTest.logout(p);
		}
	}

	/**
	 * Waits for the program's save dialog and chooses the file in it, as the user does.
	 * @return the file name the dialog proposed
	 */
	static String saveAs(Path dir, String sName) throws Exception {
		FileDialog fd = saveDialog();
		String sProposed = fd.getFile();
		PortalHarness.onEdt(() -> {
			fd.setDirectory(dir.toString() + File.separator);
			fd.setFile(sName);
			fd.setVisible(false);
		});
		return sProposed;
	}

	/** @return the program's save dialog, once it shows */
	static FileDialog saveDialog() throws Exception {
		FileDialog[] fd = new FileDialog[1];
		PortalHarness.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					fd[0] = (FileDialog) w;
			return fd[0] != null;
		}, "save dialog");
		return fd[0];
	}

	static String items(JComboBox cb) {
		java.util.List<Object> l = new java.util.ArrayList<Object>();
		for (int i = 0; i < cb.getItemCount(); i++)
			l.add(cb.getItemAt(i));
		return l.toString();
	}
}
