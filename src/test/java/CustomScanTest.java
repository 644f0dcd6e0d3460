/*
 * Works through a customized scan, a free channel, the desktop's window commands and the users
 * tool on one portal whose h and p are inherited static fields. The tests depend on their order:
 * test 1 logs on and creates Scan1 and Scan Progress, tests 2 and 3 reuse that logon by reading
 * LxPortal's static lxal, and test 4 uses the toolbar of the same desktop. Private dialog fields
 * (jlQuestions, nowLater, cbConns, usr_TF) are reached by reflection, and each step waits for
 * dialogs or tree children before it checks anything.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A customized scan made with its wizard (CustomWizardComp, NowLater) and a predefined item added
 * from the popup's Add menu; the desktop's window commands as the tree runs them; granting and
 * revoking the permission to create users in the users tool (GrantRevoke). The tests share one
 * portal (the portal keeps state in statics) and log on and off in turn.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomScanTest extends TreeDesktopSteps {
	@BeforeAll
	static void start() throws Exception {
		h = new PortalHarness();
		// One portal serves all four tests; it is closed only in stop.
		p = h.openPortal();
	}

	@AfterAll
	static void stop() {
		h.close();
	}

	@Test
	@Order(1)
	void wizardMakesAScanAndTheAddMenuAPredefinedChannel() throws Exception {
		TestTree tt = logon("admin");
		Folder fRoot = (Folder) root(tt);
		// Gives os_default the questions the wizard lists; the wait below expects exactly two.
		addQuestions(tt);

		JDialog d = openWizard(tt);
		h.click(d, "Next>");
		JList jl = (JList) PortalHarness.field(d, "jlQuestions");
		PortalHarness.waitFor(() -> jl.isShowing() && jl.getModel().getSize() == 2, "questions listed");
		PortalHarness.onEdt(() -> jl.setSelectedIndex(0));
		h.click(d, "Next>");
		// Sets the plan name on the EDT; it becomes the new item's name in the tree.
		call(() -> {
			((NowLater) PortalHarness.field(d, "nowLater")).planname.setText("Scan1");
			return null;
		});
		h.click(d, "Finish");
		// Waits for both conditions, because the dialog can close before the node is added.
		PortalHarness.waitFor(() -> !d.isShowing() && child(fRoot, "Scan1") != null, "scan added");
		Channel ch = (Channel) child(fRoot, "Scan1");
		assertEquals(3, ch.getFolderType());
		assertEquals("CustomChannelApplet", ch.getTargetApplet());
		assertNotNull(ch.getChannelPlanName());
		// The tree is marked changed, so the logout below has something to save.
		assertTrue(LxPortal.LxTreeChanged);
		// its plan is on the server
		try (java.util.stream.Stream<Path> s = Files.list(h.server.getWorkRoot().resolve("plans"))) {
			assertTrue(s.anyMatch(f -> f.getFileName().toString().contains("Scan1")), "plan of Scan1");
		}

		// a free channel from the Add menu: its name and link are fixed, it may be deleted
		popup(tt, fRoot, "Add", "Free Channels", "Scan Progress");
		PortalHarness.waitFor(() -> child(fRoot, "Scan Progress") != null, "channel added");
		Folder fSys = child(fRoot, "Scan Progress");
		assertFalse(fSys.canRename());
		assertTrue(fSys.canDelete());
		// it opens its applet in a desktop window
		popup(tt, fSys, "Open");
		JDesktopPane pane = DesktopTest.pane(p);
		PortalHarness.waitFor(() -> ConfigurationTest.button(DesktopTest.frame(pane, "Scan Progress"), "Refresh") != null && !isTrue(tt, "isAnyDialogsOpened"), "the channel's window");
		// Closing this window leaves the pane empty, which test 3 relies on when it expects
		// exactly one frame.
		PortalHarness.onEdt(DesktopTest.frame(pane, "Scan Progress")::doDefaultCloseAction);

		// after the next logon the wizard still finds the connection of the saved tree
		logout(tt, "save and exit");
		TestTree tt2 = logon("admin");
		JDialog d2 = openWizard(tt2);
		eSwingComboBox cb = (eSwingComboBox) PortalHarness.field(d2, "cbConns");
		// The combo box is filled from the tree saved at logout, so os_default must survive the
		// save.
		assertEquals(1, cb.getItemCount());
		assertEquals("os_default", cb.getItemAt(0));
		h.click(d2, "Cancel");
		PortalHarness.waitFor(() -> !d2.isShowing(), "wizard closed");
	}

	@Test
	@Order(2)
	void wizardAndAddMenuRefuseIncompleteOrDuplicateItems() throws Exception {
		// No new logon: this is the tree of the logon from test 1, read from a static field.
		TestTree tt = (TestTree) PortalHarness.field(LxPortal.class, "lxal");
		Folder fRoot = (Folder) root(tt);
		int iChildren = fRoot.getChildCount();
		JDialog d = openWizard(tt);
		h.click(d, "Next>");
		JList jl = (JList) PortalHarness.field(d, "jlQuestions");
		PortalHarness.waitFor(() -> jl.isShowing(), "questions page");
		// Pressing Next with no question selected must be refused.
		h.click(d, "Next>");
		h.waitMessage("Please select at least one question.");
		PortalHarness.onEdt(() -> jl.setSelectedIndex(1));
		h.click(d, "Next>");
		call(() -> {
			((NowLater) PortalHarness.field(d, "nowLater")).planname.setText("Connections");
			return null;
		});
		h.click(d, "Finish");
		h.waitMessage("An item with name Connections already exists in folder Portal.");
		assertTrue(d.isShowing());
		h.click(d, "Cancel");
		PortalHarness.waitFor(() -> !d.isShowing(), "wizard closed");

		popup(tt, fRoot, "Add", "Free Channels", "Scan Progress");
		h.waitMessage("Scan Progress already existing in folder Portal");
		// The refused add leaves the root's child count unchanged.
		assertEquals(iChildren, fRoot.getChildCount());
	}

	@Test
	@Order(3)
	void windowCommandsOfTheTreeCascadeMinimizeAndClose() throws Exception {
		TestTree tt = (TestTree) PortalHarness.field(LxPortal.class, "lxal");
		JDesktopPane pane = DesktopTest.pane(p);
		// Scan1 was created by test 1.
		popup(tt, child((Folder) root(tt), "Scan1"), "Open");
		// the tree opens it on its own thread; the window is complete when that thread is done
		PortalHarness.waitFor(() -> pane.getAllFrames().length == 1 && !isTrue(tt, "isAnyDialogsOpened"), "scan window");
		clickToolbar("Users");
		PortalHarness.waitFor(() -> pane.getAllFrames().length == 2, "two windows");
		// An empty EDT task lets queued events run before the listener's window count is read.
		PortalHarness.onEdt(() -> {});
		eDesktopListener edl = (eDesktopListener) PortalHarness.field(p, "deskTop");
		assertEquals(2, edl.nrWindowsOpened());

		// Run on the EDT, so the frame checks below see the result without waiting.
		PortalHarness.onEdt(() -> tt.doAction("cascade windows"));
		JInternalFrame[] f = pane.getAllFrames();
		Point p0 = f[0].getLocation(), p1 = f[1].getLocation();
		assertNotEquals(p0, p1);
		assertTrue(p0.x != p1.x && p0.y != p1.y, "each window moved down and right of the other");
		assertFalse(f[0].isIcon() || f[1].isIcon());

		PortalHarness.onEdt(() -> tt.doAction("minimize all"));
		assertTrue(f[0].isIcon() && f[1].isIcon());

		PortalHarness.onEdt(() -> tt.doAction("close all"));
		PortalHarness.waitFor(() -> pane.getAllFrames().length == 0, "windows closed");
		// The listener's count drops to zero together with the pane's frames.
		assertEquals(0, edl.nrWindowsOpened());
	}

	@Test
	@Order(4)
	void usersToolGrantsAndRevokesThePermissionToCreateUsers() throws Exception {
		clickToolbar("Users");
		PortalHarness.waitFor(() -> PortalHarness.find(p, GrantRevoke.class, c -> true) != null, "users tool");
		GrantRevoke gr = (GrantRevoke) PortalHarness.find(p, GrantRevoke.class, c -> true);
		Path pUsers = h.server.getWorkRoot().resolve("users.txt");
		// The third field of a user's line is the create-users flag: Enable turns 0 into 1, and
		// Disable turns it back.
		assertTrue(Files.readString(pUsers).contains("guest;guest;0"));

		grant(gr, "guest", "Enable");
		h.waitMessage("Permission enabled.");
		assertTrue(Files.readString(pUsers).contains("guest;guest;1"));
		grant(gr, "guest", "Disable");
		h.waitMessage("Permission disabled.");
		assertTrue(Files.readString(pUsers).contains("guest;guest;0"));

		// Snapshot used to prove that none of the refused cases writes the file.
		String sBefore = Files.readString(pUsers);
		// Each case gives the user ID, the button and a fragment of the expected message.
		String[][] cases = {
				{ "admin", "Enable", "You can't change your own permissions." },
				{ "push", "Disable", "You can't change permissions of user push." },
				{ "  ", "Enable", "Please give a value for User ID" },
				{ "nobody", "Enable", UserManager.getErrorMesg(72) },
		};
		for (String[] c : cases) {
			// The message count is taken before each case so the wait sees this case's answer and
			// not an earlier one.
			int n = PortalHarness.vMessages.size();
			grant(gr, c[0], c[1]);
			PortalHarness.waitFor(() -> PortalHarness.vMessages.size() > n, "answer to " + c[0]);
			assertTrue(PortalHarness.vMessages.lastElement().contains(c[2]), PortalHarness.vMessages.lastElement());
		}
		assertEquals(sBefore, Files.readString(pUsers));
	}

	private static void grant(GrantRevoke gr, String sUser, String sButton) throws Exception {
		call(() -> {
			((eSwingTextField) PortalHarness.field(gr, "usr_TF")).setText(sUser);
			return null;
		});
		h.click(gr, sButton);
	}

	/** Adds all questions the repository has for the connection os_default (popup Add Questions). */
	private static void addQuestions(TestTree tt) throws Exception {
		Folder fConn = folder(tt, "os_default");
		popup(tt, fConn, "Add Questions");
		PortalHarness.waitFor(() -> showing(ConnMonitorDialog.class) != null, "questions dialog");
		JDialog d = (JDialog) showing(ConnMonitorDialog.class);
		h.click(d, "Select All");
		h.click(d, "OK");
		// The wait ends only when the dialog has closed and the last added node is a
		// ConnectionMonitor.
		PortalHarness.waitFor(() -> !d.isShowing() && fConn.getChildCount() > 0
				&& fConn.getLastLeaf() instanceof ConnectionMonitor, "questions added");
	}

	/** Starts "New Customized Scan" on the root and waits for the wizard. */
	private static JDialog openWizard(TestTree tt) throws Exception {
		popup(tt, (Folder) root(tt), "New Customized Scan");
		PortalHarness.waitFor(() -> showing(CustomWizardComp.class) != null, "wizard");
		// Looked up again because showing returns the dialog only while it is shown.
		return (JDialog) showing(CustomWizardComp.class);
	}
}
