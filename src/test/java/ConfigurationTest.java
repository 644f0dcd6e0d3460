/*
 * Drives the configuration popups of a logged-on tree the way a user would, and checks both the
 * tree and the files the server writes under services/general of its work root. The three tests
 * run in order on the shared harness h and tree tt, so names made earlier (first, second, dup,
 * edit, os2) still exist later. Each step opens a popup item, waits for its dialog by title,
 * clicks buttons, then waits for the tree's Action- threads or polls a file until it matches. The
 * static helpers find folders, buttons and windows, and they synthesize right-clicks on tree rows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Configurations of a service folder: the New Configuration wizard, adding an existing
 * configuration, and displaying and changing one (ViewConfiguration), through the tree's popup
 * menus as a user works them. One logon serves all tests (the program keeps its logon connection
 * in statics, so a second portal in the same JVM would talk to the first server).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigurationTest {
	static PortalHarness h;
	/**
	 * The logged-on tree; popup and folder read its private fields ft and currentpop by
	 * reflection.
	 */
	static TestTree tt;

	@BeforeAll
	static void logon() throws Exception {
		h = new PortalHarness();
		tt = h.logonToDesktop(h.openPortal(), "admin", "admin");
	}

	@AfterAll
	static void close() {
		h.close();
	}

	@Test
	@Order(1)
	void wizardWritesTheConfigurationFileAndAnExistingOneIsAdded() throws Exception {
		{
			// Returns only once "first" is in the tree, so the file already exists when it is
			// read.
			createConfiguration(h, tt, "first");
			Path pDir = h.server.getWorkRoot().resolve("services/general");
			// One header line, then one line per connection in the order server, connection,
			// template, type, args; here that is portalhost, os_default@default@portalhost,
			// os_unix, unix and empty args.
			assertEquals("#server:connection:template:type:args\nportalhost:os_default@default@portalhost:os_unix:unix:",
					read(pDir.resolve("first@admin@portalhost.txt")).trim());
			// folder searches the whole tree breadth-first, so the configuration is found below
			// Health Check.
			Configuration c = (Configuration) folder(tt, "first");
			assertEquals("Health Check", c.getParentFolder().lxFolderName);
			assertEquals("first@admin@portalhost.txt", c.getServerFileName());

			// a configuration file not yet in the tree is offered by "Add Existing Configuration"
			Files.copy(pDir.resolve("first@admin@portalhost.txt"), pDir.resolve("second@admin@portalhost.txt"));
			popup(tt, "Health Check", "Add Existing Configuration");
			Window w = dialog("Add Existing Configuration");
			JList l = (JList) PortalHarness.find(w, JList.class, null);
			// "first" is already in the tree, so only the copied file is offered.
			assertEquals(1, l.getModel().getSize(), "only the file not in the tree");
			assertEquals("second@admin@portalhost.txt", l.getModel().getElementAt(0));
			h.click(w, "OK");
			// The add runs on an Action- thread; without this wait the lookup below could run
			// before the node exists.
			waitActions();
			assertEquals("second@admin@portalhost.txt", ((Configuration) folder(tt, "second")).getServerFileName());
		}
	}

	@Test
	@Order(2)
	void wizardRefusesBadNamesAndItsCloseBoxCancels() throws Exception {
		{
			// Made first so that the third name tried below hits a duplicate.
			createConfiguration(h, tt, "dup");
			popup(tt, "Health Check", "New Configuration");
			Window w = dialog("Add New Configuration");
			JTextField tf = (JTextField) PortalHarness.find(w, JTextField.class, null);
			h.click(w, "Next>");
			h.waitMessage("Please enter a name.");
			PortalHarness.onEdt(() -> tf.setText("bad/name"));
			h.click(w, "Next>");
			// In "bad/name" the '/' has index 3, so the message counts positions from 1.
			h.waitMessage("Name contains an invalid character at position 4.");
			PortalHarness.onEdt(() -> tf.setText("dup"));
			h.click(w, "Next>");
			h.waitMessage("Configuration with name dup already existing in folder Health Check");

			// on the connection page, the window's close box cancels like Cancel
			PortalHarness.onEdt(() -> tf.setText("closed"));
			h.click(w, "Next>");
			// A showing combo box marks the connection page; this test waits for it rather than
			// for Finish as createConfiguration does.
			PortalHarness.waitFor(() -> PortalHarness.find(w, javax.swing.JComboBox.class, c -> c.isShowing()) != null,
					"the connection page");
			// Sent on the EDT like a click on the window's close box.
			PortalHarness.onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			PortalHarness.waitFor(() -> !w.isShowing(), "the wizard to close");
			waitActions();
			assertNull(folder(tt, "closed"));
			assertFalse(Files.exists(h.server.getWorkRoot().resolve("services/general/closed@admin@portalhost.txt")));
		}
	}

	@Test
	@Order(3)
	void editedConfigurationIsTestedOnTheServerAndRewrittenByAddDeleteChange() throws Exception {
		{
			// Adds a second connection, os2, which Add and Change are then expected to pick.
			popup(tt, "Connections", "New Connection");
			Window wc = dialog("New Connection");
			JTextField tf = (JTextField) PortalHarness.find(wc, JTextField.class, null);
			PortalHarness.onEdt(() -> tf.setText("os2"));
			h.click(wc, "OK");
			waitActions();
			createConfiguration(h, tt, "edit");
			Path pFile = h.server.getWorkRoot().resolve("services/general/edit@admin@portalhost.txt");

			popup(tt, "edit", "Modify Configuration");
			Window w = dialog("Configuration edit");
			JTable t = (JTable) PortalHarness.find(w, JTable.class, null);
			// Column 1 holds the connection name; column 2 holds the test result.
			assertEquals("os_default@default", t.getValueAt(0, 1));

			h.click(w, "Details");
			Window wd = dialog("Connection Parameters of os_default@default");
			String sParams = tableText((JTable) PortalHarness.find(wd, JTable.class, null));
			assertTrue(sParams.contains("directory=/tmp"), sParams);
			h.click(wd, "Close");

			h.click(w, "Test");
			// The test runs in the background, so poll column 2 instead of reading it once.
			PortalHarness.waitFor(() -> "Valid".equals(t.getValueAt(0, 2)), "the connection tested valid");
			PortalHarness.waitFor(() -> button(w, "Exec").isEnabled(), "Exec enabled");

			h.click(w, "Add");
			PortalHarness.waitFor(() -> t.getRowCount() == 2, "the added connection");
			assertEquals("os2@admin", t.getValueAt(1, 1));
			// The table can update before the file is saved, so poll the file's content.
			waitFile(pFile, f -> f.contains("portalhost:os2@admin@portalhost:os_unix:unix:"), "the file with the added connection");

			// Selection is set on the EDT because Delete acts on the selected row.
			PortalHarness.onEdt(() -> t.setRowSelectionInterval(1, 1));
			h.click(w, "Delete");
			PortalHarness.waitFor(() -> t.getRowCount() == 1, "the connection deleted");
			waitFile(pFile, f -> !f.contains("os2@admin"), "the file without the deleted connection");

			PortalHarness.onEdt(() -> t.setRowSelectionInterval(0, 0));
			h.click(w, "Change");
			PortalHarness.waitFor(() -> "os2@admin".equals(t.getValueAt(0, 1)), "the connection changed");
			waitFile(pFile, f -> !f.contains("os_default") && f.contains("portalhost:os2@admin@portalhost:os_unix:unix:"),
					"the file with the changed connection");

			// a connection gone from the server fails its test, and Exec stays off
			Files.delete(h.server.getWorkRoot().resolve("connections/os2@admin@portalhost.txt"));
			h.click(w, "Test");
			PortalHarness.waitFor(() -> "Connection not existing".equals(t.getValueAt(0, 2)), "the failed test");
			// Close is enabled again once the test run has ended, so checking Exec before then
			// could race.
			PortalHarness.waitFor(() -> button(w, "Close").isEnabled(), "the test to end");
			assertFalse(button(w, "Exec").isEnabled());

			// deleting the last connection selects none and is saved at once
			PortalHarness.onEdt(() -> t.setRowSelectionInterval(0, 0));
			h.click(w, "Delete");
			PortalHarness.waitFor(() -> t.getRowCount() == 0, "the last connection deleted");
			waitFile(pFile, f -> !f.contains("os2@admin"), "the file without connections");
			h.click(w, "Close");
		}
	}

	// ------------------------------------------------------------------ helpers
	// (ScanTest, OutputTest, MailTest, DownloadTest, CustomerDetailsTest and OptionsTest use them too)

	/** Runs the New Configuration wizard on Health Check with the default connection. */
	static void createConfiguration(PortalHarness h, TestTree tt, String sName) throws Exception {
		popup(tt, "Health Check", "New Configuration");
		Window w = dialog("Add New Configuration");
		JTextField tf = (JTextField) PortalHarness.find(w, JTextField.class, null);
		PortalHarness.onEdt(() -> tf.setText(sName));
		h.click(w, "Next>");
		// Finish is enabled only on the connection page, which keeps the default connection.
		PortalHarness.waitFor(() -> button(w, "Finish").isEnabled(), "the connection page");
		h.click(w, "Finish");
		waitActions();
		// The Finish action runs on its own thread, so the node is awaited after waitActions.
		PortalHarness.waitFor(() -> folder(tt, sName) != null, "configuration " + sName + " in the tree");
	}

	/** Right-clicks a folder of the tree and picks an item of its popup menu. */
	static void popup(TestTree tt, String sFolder, String sItem) throws Exception {
		// Private field read by reflection; the tree has no public getter shown.
		FolderTree ft = (FolderTree) PortalHarness.field(tt, "ft");
		JTree tree = ft.getTree();
		LxFolder f = folder(tt, sFolder);
		assertNotNull(f, sFolder);
		PortalHarness.onEdt(() -> {
			TreePath p = new TreePath(f.getPath());
			// Expands the ancestors; getPathBounds returns null for a hidden row.
			tree.makeVisible(p);
			Rectangle r = tree.getPathBounds(p);
			// Clicks 5 px inside the row's left edge at its vertical middle, so bounds (20, 36,
			// 80, 18) give the point (25, 45).
			int x = r.x + 5, y = r.y + r.height / 2;
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3));
			// Only the release has popupTrigger true; press and release are both sent so the
			// tree's listener sees a full right-click.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, true, MouseEvent.BUTTON3));
		});
		// Read after the click, because the tree stores the popup it has just shown here.
		JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
		JMenuItem mi = null;
		// If two items share the text, the last one wins.
		for (java.awt.Component c : pm.getComponents())
			if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText()))
				mi = (JMenuItem) c;
		assertNotNull(mi, sItem);
		// invokeLater keeps a modal dialog opened by the item from blocking this thread; callers
		// then wait for it with dialog().
		SwingUtilities.invokeLater(mi::doClick);
	}

	/** @return the folder of the tree with this name, or null */
	static LxFolder folder(TestTree tt, String sName) {
		try {
			FolderTree ft = (FolderTree) PortalHarness.field(tt, "ft");
			for (Enumeration e = ft.getRoot().breadthFirstEnumeration(); e.hasMoreElements();) {
				Object o = e.nextElement();
				// Breadth-first order returns the shallowest match, or null if no folder has the
				// name.
				if (o instanceof LxFolder && sName.equals(((LxFolder) o).lxFolderName))
					return (LxFolder) o;
			}
			return null;
		}
		catch (Exception e) {
			// Reflection errors are rethrown unchecked so folder can be used inside waitFor
			// lambdas.
			throw new RuntimeException(e);
		}
	}

	/** Waits until the tree's actions (each runs on a thread "Action-...") have ended. */
	static void waitActions() throws Exception {
		// Gives the action thread time to start; otherwise the check below could pass before it
		// exists.
		Thread.sleep(200);
		PortalHarness.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Action-")),
				"the tree action to end");
	}

	static Window dialog(String sTitle) throws Exception {
		// Looked up again after the wait because waitFor returns no value.
		PortalHarness.waitFor(() -> PortalHarness.window(sTitle) != null, "window " + sTitle);
		return PortalHarness.window(sTitle);
	}

	static javax.swing.AbstractButton button(Container w, String sText) {
		return (javax.swing.AbstractButton) PortalHarness.find(w, javax.swing.AbstractButton.class,
				c -> sText.equals(((javax.swing.AbstractButton) c).getText()));
	}

	static String tableText(JTable t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.getRowCount(); i++)
			sb.append(t.getValueAt(i, 0)).append('=').append(t.getValueAt(i, 1)).append('\n');
		return sb.toString();
	}

	static void waitFile(Path p, java.util.function.Predicate<String> pred, String sWhat) throws Exception {
		PortalHarness.waitFor(() -> {
			try {
				return pred.test(read(p));
			}
			catch (Exception e) {
				// A file that is absent or unreadable counts as not matching yet, so polling goes
				// on until waitFor gives up.
				return false;
			}
		}, sWhat);
	}

	static String read(Path p) throws Exception {
		// Decodes as UTF-8; the comparisons above are on text.
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}
}
