import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * Logon refusals, the forced logon, "Remember me" and the admin's upgrade results (front,
 * UserManager, LxmpConnection) against the LXMP stand-in. Right and wrong passwords: LogonTest.
 */
class PortalLogonTest {

	@Test
	void missingFieldsAreRefusedAndAnAlreadyLoggedOnUserIsAskedToForce() throws Exception {
		PortalHarness.vMessages.clear();
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			h.logon(p, "", "guest");
			h.waitMessage("Please specify user name.");
			h.logon(p, "guest", "");
			h.waitMessage("Please specify password.");

			// guest is logged on elsewhere
			LxmpConnection other = new LxmpConnection();
			// A second connection logs guest on, so the portal's logon meets a user who is already
			// logged on.
			other.setUserID(null);
			other.openFirstLxmpConnection();
			assertNotNull(new UserManager(other).login("guest", "guest", "0"));

			// the question carries the server's error text (the NACK's); "No" keeps the logon panel
			h.vAnswers.add("No");
			h.logon(p, "guest", "guest");
			String q = h.waitMessage("Do you still want to login");
			assertTrue(q.contains("User guest is already logged in"), q);
			// An empty queue means the watcher took the answer. The pause gives the "No" and the
			// portal time to act before the check that no desktop came.
			PortalHarness.waitFor(() -> h.vAnswers.isEmpty(), "the answer taken");
			Thread.sleep(1000);
			assertNull(PortalHarness.find(p, JTree.class, c -> c.isShowing()), "no desktop after No");
			assertTrue(PortalHarness.find(p, JPasswordField.class, null).isShowing());

			// "Yes" forces the logon
			h.vAnswers.add("Yes");
			// Cleared so the question found below can only come from this logon.
			PortalHarness.vMessages.clear();
			h.logonToDesktop(p, "guest", "guest");
			assertNotNull(h.message("Do you still want to login"));
			assertEquals("guest", LxPortal.PROFILE);
			leave(h, p);
		}
	}

	@Test
	void rememberMeStoresTheLogonAndTheNextStartFillsIt() throws Exception {
		PortalHarness.vMessages.clear();
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			JCheckBox cb = (JCheckBox) PortalHarness.find(p, JCheckBox.class, null);
			// The home directory is new for this harness, so nothing can be remembered yet.
			assertFalse(cb.isSelected(), "nothing remembered yet: Remember me is not ticked");
			PortalHarness.onEdt(() -> cb.setSelected(true));
			h.logonToDesktop(p, "guest", "guest");

			// next start: user and password filled, Remember me ticked; logon without remembering
			p = restart(h, p);
			assertEquals("guest", userField(p).getText());
			assertEquals("guest", new String(passwordField(p).getPassword()));
			JCheckBox cb2 = (JCheckBox) PortalHarness.find(p, JCheckBox.class, null);
			assertTrue(cb2.isSelected());
			// Unticked, so this logon must drop the stored password but keep the user.
			PortalHarness.onEdt(() -> cb2.setSelected(false));
			h.click(p, "SIGN IN");
			LxPortal q = p;
			PortalHarness.waitFor(() -> PortalHarness.find(q, JTree.class, c -> c.isShowing()) != null, "logon with the filled fields");

			// next start: only the user is filled
			p = restart(h, p);
			assertEquals("guest", userField(p).getText());
			assertEquals("", new String(passwordField(p).getPassword()));
			assertFalse(((JCheckBox) PortalHarness.find(p, JCheckBox.class, null)).isSelected());
			leave(h, p);
		}
	}

	@Test
	void adminSeesTheUpgradeResultsThenTheLicenceNote() throws Exception {
		PortalHarness.vMessages.clear();
		// Captured before the harness starts so showDocument lines are caught; the finally
		// restores the real stream.
		java.io.ByteArrayOutputStream out = captureOut();
		try (PortalHarness h = new PortalHarness()) {
			Path up = h.server.getWorkRoot().resolve("upgrade");
			Files.createDirectories(up);
			// Results the server reports to admin at logon: the window shows the first file, and
			// Details shows the second.
			Files.writeString(up.resolve("status-0.txt"), "Upgrade to 1.1 finished\nAll components updated\n");
			Files.writeString(up.resolve("status-1.txt"), "step 1: files copied\nstep 2: components restarted\n");
			LxPortal p = h.openPortal();
			h.logon(p, "admin", "admin");
			PortalHarness.waitFor(() -> PortalHarness.window("Upgrade Result") != null, "upgrade results");
			Window w = PortalHarness.window("Upgrade Result");
			assertTrue(PortalHarness.text(w).contains("All components updated"));

			h.click(w, "Details");
			PortalHarness.waitFor(() -> PortalHarness.window("Upgrade Details") != null, "upgrade details");
			assertTrue(PortalHarness.text(PortalHarness.window("Upgrade Details")).contains("step 2: components restarted"));
			h.click(PortalHarness.window("Upgrade Details"), "Close");
			PortalHarness.waitFor(() -> PortalHarness.window("Upgrade Details") == null, "details closed");

			h.click(w, "Release Notes");
			String sHelp = "showDocument http://localhost:" + h.server.getPort() + "/help/index.html";
			PortalHarness.waitFor(() -> out.toString().contains(sHelp), "release notes page");

			// Delete asks, then the server has no results left: Details has none to show
			h.click(w, "Delete");
			h.waitMessage("Do you want to delete the results file permanently?");
			PortalHarness.waitFor(() -> !Files.exists(up.resolve("status-0.txt")), "results deleted");
			// Once the results are deleted, Delete is disabled.
			assertFalse(button(w, "Delete").isEnabled());
			h.click(w, "Details");
			h.waitMessage("No details available.");
			PortalHarness.waitFor(() -> !button(w, "Details").isEnabled(), "Details disabled");

			// The licence note must wait until the results window closes.
			assertNull(h.message("License Incorrect"), "the note follows the results");
			h.click(w, "Close");
			h.waitMessage("License Incorrect: The server has no valid license.");
			PortalHarness.waitFor(() -> PortalHarness.find(p, JTree.class, c -> c.isShowing()) != null, "desktop");
			leave(h, p);
		}
		finally {
			System.setOut(stdout);
		}
	}

	/**
	 * Taken when the class loads, so it is the real stream and not a capture.
	 */
	private static final java.io.PrintStream stdout = System.out;

	/** Copies what the program prints (AppletHost reports showDocument there) into a buffer. */
	private static java.io.ByteArrayOutputStream captureOut() {
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				stdout.write(b);
				buf.write(b);
			}
		}, true));
		return buf;
	}

	private static AbstractButton button(Window w, String sText) {
		return (AbstractButton) PortalHarness.find(w, AbstractButton.class, c -> sText.equals(((AbstractButton) c).getText()));
	}

	private static JTextField userField(LxPortal p) {
		return (JTextField) PortalHarness.find(p, JTextField.class, c -> !(c instanceof JPasswordField) && c.isShowing());
	}

	private static JPasswordField passwordField(LxPortal p) {
		return (JPasswordField) PortalHarness.find(p, JPasswordField.class, null);
	}

	/** Leaves the page (stop, destroy) and opens it again, as the browser does. */
	private static LxPortal restart(PortalHarness h, LxPortal p) throws Exception {
		leave(h, p);
		return h.openPortal();
	}

	/** Leaves the page: the browser stops and destroys the applet and closes its window. */
	private static void leave(PortalHarness h, LxPortal p) throws Exception {
		// Waits for events already queued on the event thread before stopping the applet.
		PortalHarness.onEdt(() -> {}); // the logon's own work on the event thread is done
		p.stop();
		p.destroy();
		h.host.dispose();
	}
}
