import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The navigation tree as the desktop loads it at logon (TestTree.init). */
class TreeLoadTest extends TreeSteps {

	@Test
	void treeComesFromConfigXmlThenConfigBinElseRunTimeXml() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			TestTree tt = logon(h, p);
			// config.bin and run-time.xml sit in the admin profile under the server's work root.
			Path pProfile = h.server.getWorkRoot().resolve("profiles/admin");

			// first logon: config.xml, the default connection made on the server, and the folders
			// the tree adds itself; the shipped data has the predefined scans its services name
			assertEquals("[Connections, Health Check, Multi Check, Recycle Bin, Neighborhood, Remote Servers]", names(root(tt)));
			assertEquals(6, node(tt, "Recycle Bin").getFolderType());
			assertEquals(11, node(tt, "Neighborhood").getFolderType());
			assertEquals(12, node(tt, "Remote Servers").getFolderType());
			ConnectionFolder cf = (ConnectionFolder) node(tt, "Connections/os_default");
			assertEquals("os_default@default@portalhost", cf.getConnectionProfile().getProfileName());
			assertTrue(node(tt, "Connections/os_default/OS Check").getOpenEnabled());
			// The harness's messages are the assertion text, so a failure lists what was shown.
			assertNull(h.message("not available"), "" + PortalHarness.vMessages);
			assertTrue(Files.exists(h.server.getWorkRoot().resolve("connections/os_default@default@portalhost.txt")));
			assertTrue(Files.exists(pProfile.resolve("config.bin")));

			// a folder whose name XML must escape, and a service folder that comes disabled
			input("Tom & \"Jerry\" <1>");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			rightClick(tt, node(tt, "Connections"), "Add", "Services", "Health Check");
			assertFalse(node(tt, "Connections/Health Check").getOpenEnabled());
			tt.actionPerformed(new ActionEvent(tt, 0, "Save"));
			waitIdle();
			// Once its action thread has ended, Save must leave the changed flag clear.
			assertFalse(LxPortal.LxTreeChanged);

			// without run-time.xml the next logon reads config.bin
			Path pXml = pProfile.resolve("run-time.xml"), pKeep = pProfile.resolve("keep.xml");
			// It is moved rather than deleted, so the same file can be put back below.
			Files.move(pXml, pKeep);
			tt = relogon(h, p, tt);
			assertNotNull(node(tt, "Connections/Tom & \"Jerry\" <1>"));
			assertNull(h.message("Unable to load tree view"));

			// an unreadable config.bin is reported and the tree comes from run-time.xml, as saved
			Files.move(pKeep, pXml);
			// Text that is no saved tree makes config.bin unreadable and forces the fallback.
			Files.write(pProfile.resolve("config.bin"), "no tree".getBytes());
			tt = relogon(h, p, tt);
			assertTrue(h.waitMessage("Unable to load tree view").contains("run-time.xml"));
			// The escaped name must come back unchanged, after the folders saved before it.
			assertEquals("[os_default, Tom & \"Jerry\" <1>, Health Check]", names(node(tt, "Connections")));
			assertFalse(node(tt, "Connections/Health Check").getOpenEnabled());
			assertEquals("[Connections, Health Check, Multi Check, Recycle Bin, Neighborhood, Remote Servers]", names(root(tt)));
			assertEquals("[OS Check, OS Monitors]", names(node(tt, "Connections/os_default")));
			Folder fSvc = node(tt, "Connections/os_default/OS Check");
			assertEquals("ConnectionServiceApplet oscheck", fSvc.getTargetApplet() + " " + ((ConnectionService) fSvc).getPlanName());
		}
	}

	/** Exits (File menu) and logs on again; returns the new tree. */
	private static TestTree relogon(PortalHarness h, LxPortal p, TestTree tt) throws Exception {
		tt.actionPerformed(new ActionEvent(tt, 0, "Exit"));
		// The logon panel is recognised by its showing password field.
		PortalHarness.waitFor(() -> PortalHarness.find(p, javax.swing.JPasswordField.class, c -> c.isShowing()) != null, "logon panel");
		waitIdle();
		TestTree tNew = logon(h, p);
		// Getting the old tree back here would mean the logon didn't replace the desktop.
		assertNotSame(tt, tNew);
		return tNew;
	}
}
