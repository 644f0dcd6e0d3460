import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Logon (front, UserManager, LxmpConnection) against the LXMP stand-in. */
class LogonTest {

	@Test
	void rightPasswordOpensTheDesktopAndWrongOneIsRefused() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			// The wrong password comes first; the same logon panel then takes the right one.
			h.logon(p, "admin", "wrong");
			h.waitMessage("Please specify correct password.");
			TestTree tt = h.logonToDesktop(p, "admin", "admin");
			// After logon PROFILE holds the user name.
			assertEquals("admin", LxPortal.PROFILE);
			// no licence ships: the server marks the logon and the note is shown
			h.waitMessage("no valid license");
			assertNotNull(PortalHarness.field(PortalHarness.field(p, "deskTop"), "menuBar"));
		}
	}
}
