import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.ContainerEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The navigation tree as the desktop loads it at logon (TestTree.init). */
class TreeLoadTest {

	@Test
	void treeComesFromConfigXmlThenConfigBinElseRunTimeXml() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			TestTree tt = logon(h, p);
			Path pProfile = h.server.getWorkRoot().resolve("profiles/admin");

			// first logon: config.xml, the default connection made on the server, and the folders
			// the tree adds itself; the shipped data has the predefined scans its services name
			assertEquals("[Connections, Health Check, Recycle Bin, Neighborhood, Remote Servers]", names(root(tt)));
			assertEquals(6, node(tt, "Recycle Bin").getFolderType());
			assertEquals(11, node(tt, "Neighborhood").getFolderType());
			assertEquals(12, node(tt, "Remote Servers").getFolderType());
			ConnectionFolder cf = (ConnectionFolder) node(tt, "Connections/os_default");
			assertEquals("os_default@default@portalhost", cf.getConnectionProfile().getProfileName());
			assertTrue(node(tt, "Connections/os_default/OS Check").getOpenEnabled());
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
			assertFalse(LxPortal.LxTreeChanged);

			// without run-time.xml the next logon reads config.bin
			Path pXml = pProfile.resolve("run-time.xml"), pKeep = pProfile.resolve("keep.xml");
			Files.move(pXml, pKeep);
			tt = relogon(h, p, tt);
			assertNotNull(node(tt, "Connections/Tom & \"Jerry\" <1>"));
			assertNull(h.message("Unable to load tree view"));

			// an unreadable config.bin is reported and the tree comes from run-time.xml, as saved
			Files.move(pKeep, pXml);
			Files.write(pProfile.resolve("config.bin"), "no tree".getBytes());
			tt = relogon(h, p, tt);
			assertTrue(h.waitMessage("Unable to load tree view").contains("run-time.xml"));
			assertEquals("[os_default, Tom & \"Jerry\" <1>, Health Check]", names(node(tt, "Connections")));
			assertFalse(node(tt, "Connections/Health Check").getOpenEnabled());
			assertEquals("[Connections, Health Check, Recycle Bin, Neighborhood, Remote Servers]", names(root(tt)));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Logs on as admin and waits until the tree is loaded. */
	private static TestTree logon(PortalHarness h, LxPortal p) throws Exception {
		TestTree tt = h.logonToDesktop(p, "admin", "admin");
		PortalHarness.waitFor(() -> PortalHarness.vMessages.stream().filter(m -> m.contains("no valid license")).count() > iLicence,
				"licence note");
		iLicence++;
		waitIdle();
		return tt;
	}

	private static int iLicence = 0;

	/** Exits (File menu) and logs on again; returns the new tree. */
	private static TestTree relogon(PortalHarness h, LxPortal p, TestTree tt) throws Exception {
		tt.actionPerformed(new ActionEvent(tt, 0, "Exit"));
		PortalHarness.waitFor(() -> PortalHarness.find(p, javax.swing.JPasswordField.class, c -> c.isShowing()) != null, "logon panel");
		waitIdle();
		TestTree tNew = logon(h, p);
		assertNotSame(tt, tNew);
		return tNew;
	}

	private static FolderTree ft(TestTree tt) throws Exception {
		return (FolderTree) PortalHarness.field(tt, "ft");
	}

	private static Folder root(TestTree tt) throws Exception {
		return (Folder) ft(tt).getRoot();
	}

	/** The folder at a path of names below the root, or null. */
	private static Folder node(TestTree tt, String sPath) throws Exception {
		LxFolder f = root(tt);
		for (String s : sPath.split("/")) {
			LxFolder next = null;
			for (Enumeration e = f.children(); e.hasMoreElements();) {
				LxFolder c = (LxFolder) e.nextElement();
				if (c.lxFolderName.equals(s))
					next = c;
			}
			if (next == null)
				return null;
			f = next;
		}
		return (Folder) f;
	}

	private static String names(LxFolder f) {
		Vector<String> v = new Vector<String>();
		for (Enumeration e = f.children(); e.hasMoreElements();)
			v.add(((LxFolder) e.nextElement()).lxFolderName);
		return v.toString();
	}

	/** Right-clicks the folder's row in the tree and clicks the item (through sub-menus) of the menu shown. */
	private static void rightClick(TestTree tt, Folder f, String... sItems) throws Exception {
		JTree tree = ft(tt).getTree();
		PortalHarness.onEdt(() -> {
			TreePath tp = new TreePath(f.getPath());
			tree.makeVisible(tp);
			java.awt.Rectangle r = tree.getPathBounds(tp);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
						r.x + 5, r.y + 5, 1, id == MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3));
		});
		JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
		PortalHarness.onEdt(() -> {
			java.awt.Component[] c = pm.getComponents();
			JMenuItem mi = null;
			for (String s : sItems) {
				mi = null;
				for (java.awt.Component k : c)
					if (k instanceof JMenuItem && s.equals(((JMenuItem) k).getText()))
						mi = (JMenuItem) k;
				assertNotNull(mi, "no menu item " + s);
				if (mi instanceof JMenu)
					c = ((JMenu) mi).getMenuComponents();
			}
			assertTrue(mi.isEnabled(), sItems[sItems.length - 1] + " is disabled");
			pm.setVisible(false);
			mi.doClick();
		});
		waitIdle();
	}

	/** Waits until the tree's action threads have ended. */
	private static void waitIdle() throws Exception {
		PortalHarness.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Action-")),
				"tree action");
		PortalHarness.onEdt(() -> {});
	}

	/** Types the text into the first field of the next input box (answered OK by the harness). */
	private static void input(String sText) {
		// set when the box is put together, before it shows
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent ev) {
				if (ev.getID() != ContainerEvent.COMPONENT_ADDED || !(((ContainerEvent) ev).getChild() instanceof JOptionPane))
					return;
				JTextField tf = (JTextField) PortalHarness.find((JOptionPane) ((ContainerEvent) ev).getChild(), JTextField.class, null);
				if (tf == null)
					return;
				tf.setText(sText);
				Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			}
		}, AWTEvent.CONTAINER_EVENT_MASK);
	}
}
