import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;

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
class TreeSaveTest extends TreeDesktopSteps {
	/**
	 * One portal and server serve all tests, since the portal's statics outlive a logoff.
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
	void savedTreeComesBackAtTheNextLogon() throws Exception {
		TestTree tt = logon("admin");
		addScanProgress(tt);
		Vector vBefore = names(tt);

		clickToolbar("Save");
		Path pBin = file("profiles/admin/config.bin"), pXml = file("profiles/admin/run-time.xml");
		// Both files and a cleared flag are waited for, because the save runs off the test thread.
		PortalHarness.waitFor(() -> !LxPortal.LxTreeChanged && Files.exists(pBin) && Files.exists(pXml), "tree saved");
		assertTrue(Files.readString(pXml).contains("<desc>Scan Progress</desc>"));
		assertEquals(vBefore, names(tt), "the Neighborhood is back in place after saving");

		// the saved binary tree is read at the next logon (run-time.xml is the fallback only)
		logout(tt, "exit");
		// With run-time.xml gone, the tree can only come from config.bin.
		Files.delete(pXml);
		TestTree tt2 = logon("admin");
		assertEquals(vBefore, names(tt2));
	}

	@Test
	@Order(2)
	void changesLeftUnsavedOrUnwritableAreNotReportedAsSaved() throws Exception {
		// The first test leaves admin logged on.
		logoutIfOn();
		TestTree tt = logon("guest");
		Vector vBefore = names(tt);
		// Exit answered No drops the changes
		addScanProgress(tt);
		// This is queued before Exit asks, so the question is answered No.
		h.vAnswers.add("No");
		logout(tt, "exit");
		h.waitMessage("Tree changes not saved.");
		TestTree tt2 = logon("guest");
		assertEquals(vBefore, names(tt2));

		// with the server gone nothing is written: the tree stays marked as changed, complete
		addScanProgress(tt2);
		Vector vChanged = names(tt2);
		Path pBin = file("profiles/guest/config.bin");
		// These are the bytes from the last save, kept to show that a failed save writes nothing.
		byte[] bSaved = Files.readAllBytes(pBin);
		h.server.stop();
		clickToolbar("Save");
		h.waitMessage("Can't save the tree state.");
		assertTrue(LxPortal.LxTreeChanged);
		assertArrayEquals(bSaved, Files.readAllBytes(pBin));
		assertEquals(vChanged, names(tt2), "the Neighborhood is back in place");
		assertNull(h.message("Changes saved"));
	}

	/** Adds the predefined channel "Scan Progress" under the root (popup Add) and waits until the tree has it. */
	private static void addScanProgress(TestTree tt) throws Exception {
		popup(tt, (Folder) root(tt), "Add", "Free Channels", "Scan Progress");
		// The add runs off the test thread; the flag and the folder together mark its end.
		PortalHarness.waitFor(() -> LxPortal.LxTreeChanged && folder(tt, "Scan Progress") != null, "item added");
	}

	private static Path file(String s) {
		return h.server.getWorkRoot().resolve(s);
	}

	/** @return the names of the tree's folders, depth first, in the order shown */
	private static Vector names(TestTree tt) {
		// The order is preorder: parents before their children and siblings as shown, so a moved
		// folder changes the result.
		Vector v = new Vector();
		Enumeration e = root(tt).preorderEnumeration();
		while (e.hasMoreElements())
			v.add(((Folder) e.nextElement()).lxFolderName);
		return v;
	}
}
