import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.ContainerEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Making, opening, renaming items of the navigation tree and their shortcuts (TestTree, FolderTree). */
class TreeEditTest {
	private static PortalHarness h;
	private static TestTree tt;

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
			input("Site");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			Folder site = node(tt, "Connections/Site");
			assertEquals(0, site.getFolderType());
			assertEquals("admin", site.getFolderOwner());

			// a second folder of that name is refused
			input("Site");
			rightClick(tt, node(tt, "Connections"), "New Folder");
			h.waitMessage("Node Site already existing in folder Connections.");
			assertEquals(1, names(node(tt, "Connections")).split("Site").length - 1);

			click(tt, site, "Add Web Link");
			dialog(h, "Add Web Link", new String[] { "Docs", "docs.example/index.html" }, new String[0], "OK");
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
			AbstractButton b = (AbstractButton) PortalHarness.find(ft, shortCutImage.class, null);
			assertEquals("os_default", b.getText());
			click(tt, f, "Remove Shortcut");
			waitIdle();
			rightClick(tt, f, "Create Shortcut");

			// the button expands and selects its folder
			PortalHarness.onEdt(() -> ft.getTree().setSelectionRow(0));
			PortalHarness.onEdt(() -> ft.getTree().collapsePath(new TreePath(f.getPath())));
			AbstractButton b2 = (AbstractButton) PortalHarness.find(ft, shortCutImage.class, null);
			PortalHarness.onEdt(b2::doClick);
			assertSame(f, ft.getTree().getSelectionPath().getLastPathComponent());
			assertTrue(ft.getTree().isExpanded(new TreePath(f.getPath())));

			// the menu does not offer a second shortcut; Remove Shortcut takes the button away
			mouse(tt, f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
			mouse(tt, f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 1);
			JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
			assertFalse(item(pm, "Create Shortcut").isEnabled());
			PortalHarness.onEdt(() -> pm.setVisible(false));
			rightClick(tt, f, "Remove Shortcut");
			assertFalse(f.hasShortCut());
			assertNull(PortalHarness.find(ft, shortCutImage.class, null));
		}
	}

	// ------------------------------------------------------------------ helpers

	private static int iLicence = 0;

	/** Opens the portal page and logs on as admin. */
	private static TestTree desktop(PortalHarness h) throws Exception {
		return logon(h, h.openPortal());
	}

	/** Logs on as admin and waits until the tree is loaded. */
	private static TestTree logon(PortalHarness h, LxPortal p) throws Exception {
		TestTree tt = h.logonToDesktop(p, "admin", "admin");
		PortalHarness.waitFor(() -> PortalHarness.vMessages.stream().filter(m -> m.contains("no valid license")).count() > iLicence,
				"licence note");
		iLicence++;
		waitIdle();
		return tt;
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

	/** Sends a mouse event to the folder's row in the tree, on the event thread. */
	private static void mouse(TestTree tt, Folder f, int id, int iButton, int iClicks) throws Exception {
		JTree tree = ft(tt).getTree();
		PortalHarness.onEdt(() -> {
			java.awt.Rectangle r = bounds(tree, f);
			int iMask = iButton == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
			tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), iMask,
					r.x + 5, r.y + 5, iClicks, iButton == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, iButton));
		});
	}

	/** The bounds of a folder's row, made visible. */
	private static java.awt.Rectangle bounds(JTree tree, Folder f) {
		TreePath tp = new TreePath(f.getPath());
		tree.makeVisible(tp);
		java.awt.Rectangle r = tree.getPathBounds(tp);
		if (!tp.equals(tree.getPathForLocation(r.x + 5, r.y + 5))) {
			// the actions change the tree's model off the event thread, which can leave the
			// view's row layout behind the model: lay the rows out anew
			tree.updateUI();
			r = tree.getPathBounds(tp);
		}
		return r;
	}

	/** Right-clicks the folder's row and clicks the item (through sub-menus) of the menu shown; does not wait. */
	private static void click(TestTree tt, Folder f, String... sItems) throws Exception {
		mouse(tt, f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
		mouse(tt, f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 1);
		assertSame(f, PortalHarness.field(tt, "currentselection"), "right click on " + f.lxFolderName);
		JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
		JMenuItem mi = item(pm, sItems);
		assertTrue(mi.isEnabled(), sItems[sItems.length - 1] + " is disabled");
		PortalHarness.onEdt(() -> {
			pm.setVisible(false);
			mi.doClick();
		});
	}

	/** The item at a path of texts in a popup menu. */
	private static JMenuItem item(JPopupMenu pm, String... sItems) {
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
		return mi;
	}

	/** As click, and waits until the action has ended. */
	private static void rightClick(TestTree tt, Folder f, String... sItems) throws Exception {
		click(tt, f, sItems);
		waitIdle();
	}

	/** Waits until the tree's action threads have ended. */
	private static void waitIdle() throws Exception {
		PortalHarness.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Action-")),
				"tree action");
		PortalHarness.onEdt(() -> {});
	}

	/** Texts of the message boxes answered by reply. */
	private static final Vector<String> vAsked = new Vector<String>();

	/** Types the text into the first field of the next input box and presses OK. */
	private static void input(String sText) {
		reply(p -> PortalHarness.find(p, JTextField.class, null) != null, sText, JOptionPane.OK_OPTION);
	}

	/**
	 * Answers the next message box that fits with the value (typing the text into its field, if
	 * any), in place of the harness: the answer is given a while after the box has shown, so that
	 * the box's own reset of its value on showing can't undo it.
	 */
	private static void reply(java.util.function.Predicate<JOptionPane> which, String sText, int iValue) {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent ev) {
				if (ev.getID() != ContainerEvent.COMPONENT_ADDED || !(((ContainerEvent) ev).getChild() instanceof JOptionPane))
					return;
				JOptionPane pane = (JOptionPane) ((ContainerEvent) ev).getChild();
				if (!which.test(pane))
					return;
				Toolkit.getDefaultToolkit().removeAWTEventListener(this);
				pane.putClientProperty("seen", Boolean.TRUE);
				JTextField tf = (JTextField) PortalHarness.find(pane, JTextField.class, null);
				if (tf != null)
					tf.setText(sText);
				Object msg = pane.getMessage();
				vAsked.add(msg instanceof java.awt.Component ? PortalHarness.text((java.awt.Component) msg) : String.valueOf(msg));
				java.awt.Window w = SwingUtilities.getWindowAncestor(pane);
				new Thread(() -> {
					try {
						while (!w.isShowing())
							Thread.sleep(20);
						while (w.isShowing()) {
							Thread.sleep(300);
							SwingUtilities.invokeAndWait(() -> {
								if (w.isShowing()) {
									pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
									pane.setValue(iValue);
								}
							});
						}
					}
					catch (Exception e) {
					}
				}, "reply").start();
			}
		}, AWTEvent.CONTAINER_EVENT_MASK);
	}

	/**
	 * Waits for the dialog with this title, types the texts into its text fields (in order), selects
	 * the list entries that start with one of the choices and presses the button.
	 */
	private static void dialog(PortalHarness h, String sTitle, String[] sTexts, String[] sChoices, String sButton) throws Exception {
		PortalHarness.waitFor(() -> PortalHarness.window(sTitle) != null, "dialog " + sTitle);
		java.awt.Window w = PortalHarness.window(sTitle);
		PortalHarness.onEdt(() -> {
			Vector<java.awt.Component> v = new Vector<java.awt.Component>();
			PortalHarness.find((java.awt.Container) w, JTextField.class, c -> !v.add(c));
			for (int i = 0; i < sTexts.length; i++)
				((JTextField) v.get(i)).setText(sTexts[i]);
			JList l = (JList) PortalHarness.find((java.awt.Container) w, JList.class, null);
			if (l != null)
				for (int i = 0; i < l.getModel().getSize(); i++)
					for (String s : sChoices)
						if (String.valueOf(l.getModel().getElementAt(i)).startsWith(s))
							l.addSelectionInterval(i, i);
		});
		h.click((java.awt.Container) w, sButton);
	}
}
