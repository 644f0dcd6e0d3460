/*
 * Tests editing the navigation tree: making folders, web links and connections, adding services,
 * question groups and questions, opening them as scans, renaming, and shortcut buttons. One
 * harness and one logged-on desktop are shared by every test, and each test builds its own folders
 * under Connections so their names do not clash. Each test follows the same loop. input queues the
 * name for the next prompt, rightClick or click picks a popup item, and dialog fills and confirms
 * any dialog that opens. After that, waitIdle lets the tree change finish. The checks then go to
 * the tree nodes, the server's work directory and the harness messages.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Making, opening, renaming items of the navigation tree and their shortcuts (TestTree, FolderTree). */
class TreeEditTest extends TreeSteps {
	private static PortalHarness h;
	private static TestTree tt;

	/**
	 * Runs once before all tests, so every test sees the tree changes the earlier tests left.
	 */
	@BeforeAll
	static void logon() throws Exception {
		h = new PortalHarness();
		tt = desktop(h);
	}

	@AfterAll
	static void close() {
		h.close();
	}

	@Test
	void folderAndWebLinkAreMadeAndTheLinkOpens() throws Exception {
		{
			// The queued name answers the prompt that New Folder opens; without it the folder
			// would get no name.
			input("Site");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			Folder site = node(tt, "Connections/Site");
			assertEquals(0, site.getFolderType());
			assertEquals("admin", site.getFolderOwner());

			// a second folder of that name is refused
			input("Site");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			h.waitMessage("Node Site already existing in folder Connections.");
			// Counts occurrences of Site in the children list. For example, "[Site]".split("Site")
			// gives "[" and "]", so 2 - 1 = 1; a duplicate would give three pieces and 2.
			assertEquals(1, names(node(tt, "Connections")).split("Site").length - 1);

			click(tt, site, "Add Web Link");
			dialog(h, "Add Web Link", new String[] { "Docs", "docs.example/index.html" }, new String[0], "OK");
			// The dialog's action completes asynchronously; waiting for idle keeps node() from
			// looking up a child that is not yet added.
			waitIdle();
			Folder web = node(tt, "Connections/Site/Docs");
			assertTrue(web instanceof Web);
			assertEquals("http://docs.example/index.html", web.getLinkURLString());

			// a second link of that name is refused
			click(tt, site, "Add Web Link");
			dialog(h, "Add Web Link", new String[] { "Docs", "other.example" }, new String[0], "OK");
			waitIdle();
			h.waitMessage("Node Docs already existing in folder Site.");
			assertEquals("[Docs]", names(site));
			assertEquals("http://docs.example/index.html", web.getLinkURLString());

			// a double click shows the link in a new browser window
			PrintStream out = System.out;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			System.setOut(new PrintStream(bos, true));
			try {
				mouse(tt, web, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
			} finally {
				System.setOut(out);
			}
			assertTrue(bos.toString().contains("showDocument http://docs.example/index.html in _blank"), bos.toString());

			// a secure link with a query is kept as typed, and the saved tree still parses
			click(tt, site, "Add Web Link");
			dialog(h, "Add Web Link", new String[] { "Find", "https://docs.example/find?a=1&b=2" }, new String[0], "OK");
			waitIdle();
			assertEquals("https://docs.example/find?a=1&b=2", node(tt, "Connections/Site/Find").getLinkURLString());
			// Saves on the event thread, then waits for the portal's changed flag to clear.
			// Parsing the saved XML proves the ampersands of the query were written in a form a
			// DOM parser accepts, and getTextContent returns them unescaped.
			javax.swing.SwingUtilities.invokeLater(() -> tt.doAction("save"));
			PortalHarness.waitFor(() -> !LxPortal.LxTreeChanged, "tree saved");
			Path pXml = h.server.getWorkRoot().resolve("profiles/admin/run-time.xml");
			String sUrl = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pXml.toFile())
					.getDocumentElement().getTextContent();
			assertTrue(sUrl.contains("https://docs.example/find?a=1&b=2"), sUrl);
		}
	}

	@Test
	void connectionsAreCreatedAddedAndGivenServicesAndQuestions() throws Exception {
		{
			Path pWork = h.server.getWorkRoot();
			input("Lab");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			click(tt, node(tt, "Connections/Lab"), "New Connection");
			dialog(h, "New Connection", new String[] { "web1" }, new String[0], "OK");
			waitIdle();
			ConnectionFolder web1 = (ConnectionFolder) node(tt, "Connections/Lab/web1");
			// Profile names take the form name@owner@host; the profile's .txt file is written
			// under connections in the server work root.
			assertEquals("web1@admin@portalhost", web1.getConnectionProfile().getProfileName());
			assertTrue(Files.exists(pWork.resolve("connections/web1@admin@portalhost.txt")));
			assertEquals("[OS Check, OS Monitors]", names(web1));

			// the sub-menus of a connection offer what this connection lacks
			rightClick(tt, web1, "Questions", "Normal", "memory");
			assertEquals("[OS Check, OS Monitors, memory]", names(web1));
			click(tt, node(tt, "Connections/os_default"), "Questions", "Normal", "disk");
			waitIdle();
			assertEquals("[OS Check, OS Monitors, disk]", names(node(tt, "Connections/os_default")));

			// Add Questions lists the questions not yet there; then sort by name
			click(tt, web1, "Add Questions");
			dialog(h, "List of Questions", new String[0], new String[] { "disk" }, "OK");
			waitIdle();
			String sTitle = node(tt, "Connections/Lab/web1/disk").getSubTitle();
			// A question's subtitle is "question:connection on ..." ending with the server port in
			// brackets; only the ends are checked.
			assertTrue(sTitle.startsWith("disk:web1 on ") && sTitle.endsWith("[" + h.server.getPort() + "]"), sTitle);
			rightClick(tt, web1, "Sort Questions by Name");
			assertEquals("[OS Check, OS Monitors, disk, memory]", names(web1));

			// a service and a question group taken away come back through the menu and the dialog
			rightClick(tt, node(tt, "Connections/Lab/web1/OS Check"), "Delete");
			rightClick(tt, node(tt, "Connections/Lab/web1/OS Monitors"), "Delete");
			rightClick(tt, web1, "Services", "Connection Services", "OS Check");
			rightClick(tt, web1, "Add Question Group");
			h.waitMessage("Entry OS Monitors skipped.");
			rightClick(tt, node(tt, "Recycle Bin/OS Monitors"), "Delete");
			assertNull(node(tt, "Recycle Bin/OS Monitors"));
			click(tt, web1, "Add Question Group");
			dialog(h, "List of Question Groups", new String[0], new String[] { "OS Monitors" }, "OK");
			waitIdle();
			assertNotNull(node(tt, "Connections/Lab/web1/OS Check"));
			assertNotNull(node(tt, "Connections/Lab/web1/OS Monitors"));

			// a profile of the server that no connection of the tree uses can be added
			for (String s : new String[] { ".txt", ".info" })
				Files.copy(pWork.resolve("connections/web1@admin@portalhost" + s), pWork.resolve("connections/db1@admin@portalhost" + s));
			click(tt, node(tt, "Connections/Lab"), "Add Existing Connections");
			dialog(h, "Add Existing Connections", new String[0], new String[] { "db1" }, "OK");
			waitIdle();
			assertEquals("db1@admin@portalhost", ((ConnectionFolder) node(tt, "Connections/Lab/db1")).getConnectionProfile().getProfileName());
		}
	}

	@Test
	void servicesQuestionGroupsAndQuestionsOpenAsScansOfTheirConnection() throws Exception {
		click(tt, node(tt, "Connections"), "New Connection");
		dialog(h, "New Connection", new String[] { "svc1" }, new String[0], "OK");
		waitIdle();
		rightClick(tt, node(tt, "Connections/svc1"), "Questions", "Normal", "disk");
		// The portal is the first applet of the harness host, and its desktop pane holds the scan
		// windows.
		LxPortal p = (LxPortal) h.host.getApplets().nextElement();
		javax.swing.JDesktopPane pane = DesktopTest.pane(p);
		// Each case gives the node to open, the expected start of the first status value, and
		// whether a Display button for output is visible.
		String[][] cases = { { "OS Check", "oscheck", "false" }, { "OS Monitors", "osmonitors", "true" }, { "disk", "disk", "true" } };
		for (String[] c : cases) {
			mouse(tt, node(tt, "Connections/svc1/" + c[0]), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
			PortalHarness.waitFor(() -> DesktopTest.frame(pane, c[0] + ":svc1") != null, c[0] + " window");
			javax.swing.JInternalFrame f = DesktopTest.frame(pane, c[0] + ":svc1");
			PortalHarness.waitFor(() -> PortalHarness.find(f, javax.swing.JTable.class, null) != null, "the status rows");
			javax.swing.JTable t = (javax.swing.JTable) PortalHarness.find(f, javax.swing.JTable.class, null);
			// Row 1 of the status table holds the state and row 0 the scan name; the test waits
			// for the end before it checks either one.
			PortalHarness.waitFor(() -> "Execution finished".equals(t.getValueAt(1, 1)), c[0] + " scan finished");
			assertTrue(t.getValueAt(0, 1).toString().startsWith(c[1]), t.getValueAt(0, 1).toString());
			assertEquals(Boolean.parseBoolean(c[2]), ConfigurationTest.button(f, "Display").isVisible(), c[0] + " output displayed");
			if (c[2].equals("true")) {
				// the answer, from the connection
				PortalHarness.waitFor(() -> ConfigurationTest.button(f, "Display").isEnabled(), "Display enabled");
				h.click(f, "Display");
				javax.swing.JFrame fOut = OutputTest.outputFrame("Output : ");
				PortalHarness.waitFor(() -> PortalHarness.find(fOut.getContentPane(), DataDump.class, null) != null, "the answer");
				String sText = PortalHarness.text(fOut.getContentPane());
				assertTrue(sText.contains(c[1]) && sText.contains("svc1@admin@portalhost"), sText);
				// Disposing the output frame and closing the scan window leave only the next
				// case's windows showing for the title lookups.
				PortalHarness.onEdt(fOut::dispose);
			}
			PortalHarness.onEdt(f::doDefaultCloseAction);
		}
	}

	@Test
	void renameChecksTheNameAndRenamesTheConnectionProfile() throws Exception {
		{
			Path pWork = h.server.getWorkRoot();
			input("Names");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			Folder con = node(tt, "Connections/Names");
			input("A");
			rightClick(tt, con, "New Folder");
			input("B");
			rightClick(tt, con, "New Folder");
			input("A");
			// Renaming to a sibling's name is refused with a message, and the tree keeps A and B
			// until the rename to C.
			rightClick(tt, node(tt, "Connections/Names/B"), "Rename");
			h.waitMessage("Node A already existing in folder Names.");
			input("C");
			rightClick(tt, node(tt, "Connections/Names/B"), "Rename");
			assertEquals("[A, C]", names(con));

			click(tt, con, "New Connection");
			dialog(h, "New Connection", new String[] { "web3" }, new String[0], "OK");
			waitIdle();
			click(tt, node(tt, "Connections/Names/web3"), "Add Questions");
			dialog(h, "List of Questions", new String[0], new String[] { "disk" }, "OK");
			waitIdle();
			input("web2");
			// Renaming a connection renames its profile file on the server and the subtitles of
			// its questions, and warns about customized scans.
			rightClick(tt, node(tt, "Connections/Names/web3"), "Rename");
			h.waitMessage("Customized scans using this connection will become partially invalid.");
			ConnectionFolder web2 = (ConnectionFolder) node(tt, "Connections/Names/web2");
			assertEquals("web2@admin@portalhost", web2.getConnectionProfile().getProfileName());
			assertTrue(Files.exists(pWork.resolve("connections/web2@admin@portalhost.txt")));
			assertFalse(Files.exists(pWork.resolve("connections/web3@admin@portalhost.txt")));
			String sTitle = node(tt, "Connections/Names/web2/disk").getSubTitle();
			assertTrue(sTitle.startsWith("disk:web2 on ") && sTitle.endsWith("[" + h.server.getPort() + "]"), sTitle);

			// the default connection is not the user's: its menu offers no rename
			mouse(tt, node(tt, "Connections/os_default"), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
			mouse(tt, node(tt, "Connections/os_default"), MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 1);
			JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
			assertFalse(item(pm, "Rename").isEnabled());
			PortalHarness.onEdt(() -> pm.setVisible(false));
		}
	}

	@Test
	void shortcutButtonOpensItsFolderAndCanBeRemoved() throws Exception {
		{
			FolderTree ft = ft(tt);
			Folder f = node(tt, "Connections/os_default");
			rightClick(tt, f, "Create Shortcut");
			assertTrue(f.hasShortCut());
			// The shortcut shows as a shortCutImage button inside the folder tree, labelled with
			// the folder's name.
			AbstractButton b = (AbstractButton) PortalHarness.find(ft, shortCutImage.class, null);
			assertEquals("os_default", b.getText());
			// Removes and creates the shortcut again, checking that the menu round trip works
			// before the button itself is tested.
			click(tt, f, "Remove Shortcut");
			waitIdle();
			rightClick(tt, f, "Create Shortcut");

			// the button expands and selects its folder
			PortalHarness.onEdt(() -> ft.getTree().setSelectionRow(0));
			PortalHarness.onEdt(() -> ft.getTree().collapsePath(new TreePath(f.getPath())));
			AbstractButton b2 = (AbstractButton) PortalHarness.find(ft, shortCutImage.class, null);
			// onEdt runs the click on the event thread and returns after it, so the selection can
			// be asserted directly.
			PortalHarness.onEdt(b2::doClick);
			assertSame(f, ft.getTree().getSelectionPath().getLastPathComponent());
			assertTrue(ft.getTree().isExpanded(new TreePath(f.getPath())));

			// the menu does not offer a second shortcut; Remove Shortcut takes the button away
			mouse(tt, f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
			mouse(tt, f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 1);
			JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
			// While the folder has a shortcut, Create Shortcut stays in the menu but is disabled.
			assertFalse(item(pm, "Create Shortcut").isEnabled());
			PortalHarness.onEdt(() -> pm.setVisible(false));
			rightClick(tt, f, "Remove Shortcut");
			assertFalse(f.hasShortCut());
			assertNull(PortalHarness.find(ft, shortCutImage.class, null));
		}
	}
}
