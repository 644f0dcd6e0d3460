/*
 * Drives the desktop's navigation tree the way a user would, through one harness and one admin
 * logon that every test shares, opened in logon and closed in close. Each test first builds its
 * own folders under Connections with folder and connection, which answer the name box or the New
 * Connection dialog for the menu click that follows. It then acts by popup menu, synthetic drag,
 * menu bar or toolbar, and checks parents, previous parents, the bin's children and the files on
 * the server. Actions run on threads, so each step waits with waitIdle or polls with waitFor
 * before it asserts.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Recycle Bin, drag and drop and undo of the navigation tree (TestTree, FolderTree). */
class TreeTrashTest extends TreeSteps {
	/**
	 * Shared by every test; its server's work root is where the profile, configuration and plan
	 * files are checked.
	 */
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
	void deletedItemsGoToTheBinAndComeBackOrAreDeletedWithTheirServerData() throws Exception {
		Path pWork = h.server.getWorkRoot();
		// Work holds T1 and T2 and later the connections gone1 and gone2; the other tests use
		// other folders under Connections, so they don't clash.
		Folder work = folder(node(tt, "Connections"), "Work");
		Folder t1 = folder(work, "T1"), t2 = folder(work, "T2");
		Folder bin = node(tt, "Recycle Bin");

		// The first Delete moves the item to the bin and records Work as its previous parent;
		// Recover puts it back and clears that record.
		rightClick(tt, t1, "Delete");
		assertSame(bin, t1.getParentFolder());
		assertSame(work, t1.getPrevParent());
		rightClick(tt, t1, "Recover");
		assertSame(work, t1.getParentFolder());
		assertNull(t1.getPrevParent());

		rightClick(tt, t1, "Delete");
		rightClick(tt, t2, "Delete");
		rightClick(tt, bin, "Recover Recycle Bin");
		assertEquals("[T1, T2]", names(work));
		assertEquals("[]", names(bin));

		// a connection deleted from the bin takes its profile with it
		Path pProfile = pWork.resolve("connections/gone1@admin@portalhost.txt");
		Folder gone1 = connection(work, "gone1");
		assertTrue(Files.exists(pProfile));
		// Deleting from Work only moves gone1 to the bin and keeps its profile; the second Delete,
		// on the item now in the bin, removes both it and the file.
		rightClick(tt, gone1, "Delete");
		assertTrue(Files.exists(pProfile));
		rightClick(tt, gone1, "Delete");
		assertFalse(Files.exists(pProfile));
		assertEquals("[]", names(bin));

		// so do a configuration its file, and a customized scan its plan
		Path pConf = pWork.resolve("services/general/conf1@admin@portalhost.txt");
		// The file is written on the server first, so that the Add Existing Configuration dialog
		// has conf1 to offer.
		Files.write(pConf, "#server:connection:template:type:args\n".getBytes());
		click(tt, node(tt, "Health Check"), "Add Existing Configuration");
		dialog(h, "Add Existing Configuration", new String[0], new String[] { "conf1" }, "OK");
		waitIdle();
		Folder conf = node(tt, "Health Check/conf1");
		rightClick(tt, conf, "Delete");
		assertTrue(Files.exists(pConf));
		rightClick(tt, conf, "Delete");
		assertFalse(Files.exists(pConf));

		Folder scans = folder(work, "Scans");
		rightClick(tt, connection(scans, "gone3"), "Questions", "Normal", "disk");
		// URLEncoder turns each @ into %40, so the plan is expected at
		// plans/NewTask%40admin%40portalhost.txt.
		Path pPlan = pWork.resolve("plans/" + java.net.URLEncoder.encode("NewTask@admin@portalhost", "UTF-8") + ".txt");
		click(tt, scans, "New Customized Scan");
		customScan("gone3");
		Folder scan = node(tt, "Connections/Work/Scans/NewTask");
		assertTrue(Files.exists(pPlan));
		// while its run has output it can't be deleted; the scan's window deletes the output
		rightClick(tt, scan, "Delete");
		assertSame(scans, scan.getParentFolder());
		// A double click opens the scan's window in the first applet of the host, which is
		// searched next.
		mouse(tt, scan, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
		java.awt.Container lp = (java.awt.Container) h.host.getApplets().nextElement();
		PortalHarness.waitFor(() -> PortalHarness.find(lp, PlanProgressComponent.class, c -> c.isShowing()) != null, "the scan's window");
		java.awt.Container ppc = (java.awt.Container) PortalHarness.find(lp, PlanProgressComponent.class, c -> c.isShowing());
		// The window's Delete only becomes enabled once there is output to delete, so the test
		// polls for it.
		PortalHarness.waitFor(() -> PortalHarness.find(ppc, AbstractButton.class,
				c -> "Delete".equals(((AbstractButton) c).getText()) && c.isEnabled()) != null, "Delete of the scan's output");
		h.click(ppc, "Delete");
		h.waitMessage("Output is successfully deleted from the server");
		// With the output gone the first Delete moves the scan to the bin and the second removes
		// its plan file.
		rightClick(tt, scan, "Delete");
		assertSame(bin, scan.getParentFolder());
		rightClick(tt, scan, "Delete");
		assertFalse(Files.exists(pPlan));
		assertEquals("[]", names(bin));

		// Empty Recycle Bin of the bin's menu asks first
		Path pProfile2 = pWork.resolve("connections/gone2@admin@portalhost.txt");
		rightClick(tt, connection(work, "gone2"), "Delete");
		rightClick(tt, t1, "Delete");
		// The reply must be set up before the click, because its listener catches the question box
		// as it is added; No leaves both items in the bin.
		reply(p -> String.valueOf(p.getMessage()).startsWith("Are you sure"), null, JOptionPane.NO_OPTION);
		rightClick(tt, bin, "Empty Recycle Bin");
		assertEquals("Are you sure you want to delete all items from Recycle Bin?", vAsked.lastElement());
		assertEquals("[gone2, T1]", names(bin));
		reply(p -> String.valueOf(p.getMessage()).startsWith("Are you sure"), null, JOptionPane.YES_OPTION);
		rightClick(tt, bin, "Empty Recycle Bin");
		assertEquals("[]", names(bin));
		assertFalse(Files.exists(pProfile2));

		// the Tools menu empties it without asking
		rightClick(tt, t2, "Delete");
		// Counts harness messages and answered boxes together, so a question shown by the Tools
		// item would raise the count.
		int iAsked = count("Are you sure you want to delete all items");
		JMenuItem mi = menuBar("Tools", "Empty Recycle Bin");
		PortalHarness.onEdt(mi::doClick);
		// The bin is polled instead of waiting for idle, and the count check then shows nothing
		// asked.
		PortalHarness.waitFor(() -> bin.getChildCount() == 0, "empty bin");
		assertEquals(iAsked, count("Are you sure you want to delete all items"));
	}

	@Test
	void dragAndDropMovesByTheRules() throws Exception {
		Folder move = folder(node(tt, "Connections"), "Move");
		Folder a = folder(move, "A"), b = folder(move, "B"), x = folder(move, "X");
		// The X inside B sets up the name clash that later keeps the first X from being dropped on
		// B.
		folder(b, "X");

		drag(a, b);
		assertSame(b, a.getParentFolder());
		// not into its own subtree, not the bin itself, not onto a name there already
		drag(b, a);
		assertSame(move, b.getParentFolder());
		// Dragging the bin itself is refused, so it stays under the root.
		drag(node(tt, "Recycle Bin"), move);
		assertSame(root(tt), node(tt, "Recycle Bin").getParentFolder());
		drag(x, b);
		h.waitMessage("Node X already existing in folder B.");
		assertSame(move, x.getParentFolder());
		// a question stays with connections
		Folder q = node(tt, "Connections/os_default/OS Check");
		drag(q, move);
		assertSame(node(tt, "Connections/os_default"), q.getParentFolder());

		// dropped on the bin it is deleted, and dragged out again it is back
		drag(x, node(tt, "Recycle Bin"));
		// Dropping on the bin deletes like the Delete item: the folder keeps Move as its previous
		// parent until it is dragged out.
		assertSame(move, x.getPrevParent());
		drag(x, move);
		assertSame(move, x.getParentFolder());
		assertNull(x.getPrevParent());
	}

	@Test
	void undoTakesBackCreateMoveDeleteAndRename() throws Exception {
		Folder base = folder(node(tt, "Connections"), "Undo");
		Folder u = folder(base, "U1");
		Folder other = folder(base, "Other");
		// Undo is expected enabled already, since folder creations were just made.
		AbstractButton tbUndo = toolbar("Undo");
		assertTrue(tbUndo.isEnabled());

		// rename, then undo from the toolbar
		input("U2");
		rightClick(tt, u, "Rename");
		assertEquals("U2", u.lxFolderName);
		// The undo is polled for instead of asserted at once, as it may end after doClick returns.
		PortalHarness.onEdt(tbUndo::doClick);
		PortalHarness.waitFor(() -> u.lxFolderName.equals("U1"), "rename undone");

		// move, then undo from the Tools menu
		drag(u, other);
		assertSame(other, u.getParentFolder());
		JMenuItem miUndo = menuBar("Tools", "Undo");
		PortalHarness.onEdt(miUndo::doClick);
		PortalHarness.waitFor(() -> u.getParentFolder() == base, "move undone");

		// delete, then undo
		rightClick(tt, u, "Delete");
		assertNotNull(u.getPrevParent());
		PortalHarness.onEdt(miUndo::doClick);
		PortalHarness.waitFor(() -> u.getParentFolder() == base && u.getPrevParent() == null, "delete undone");

		// create, then undo: the folder goes to the bin
		Folder n = folder(base, "New");
		Folder bin = node(tt, "Recycle Bin");
		PortalHarness.onEdt(tbUndo::doClick);
		PortalHarness.waitFor(() -> n.getParentFolder() == bin, "create undone");
		// Undoing the create removed New, and the earlier undos left U1 back under Undo next to
		// Other.
		assertEquals("[Other, U1]", names(base));
	}

	// ------------------------------------------------------------------ job helpers

	/** Makes a folder with New Folder of the parent's menu. */
	private static Folder folder(Folder parent, String sName) throws Exception {
		// The reply is registered before the click so that it catches the box New Folder shows;
		// the folder is then found by name, and if two children match the last one wins.
		input(sName);
		rightClick(tt, parent, "New Folder");
		Folder f = null;
		for (Enumeration e = parent.children(); e.hasMoreElements();) {
			Folder c = (Folder) e.nextElement();
			if (c.lxFolderName.equals(sName))
				f = c;
		}
		assertNotNull(f, "no folder " + sName);
		return f;
	}

	/** Makes a connection with New Connection of the parent's menu. */
	private static Folder connection(Folder parent, String sName) throws Exception {
		// click, not rightClick, since the dialog must be answered before waiting for the action
		// to end.
		click(tt, parent, "New Connection");
		dialog(h, "New Connection", new String[] { sName }, new String[0], "OK");
		waitIdle();
		for (Enumeration e = parent.children(); e.hasMoreElements();) {
			Folder c = (Folder) e.nextElement();
			if (c.lxFolderName.equals(sName))
				return c;
		}
		throw new AssertionError("no connection " + sName);
	}

	/** Runs the customized scan wizard on the connection's questions (all), with the task name it offers. */
	private static void customScan(String sConnection) throws Exception {
		PortalHarness.waitFor(() -> PortalHarness.window("Add Customized Scan") != null, "the wizard");
		java.awt.Container w = PortalHarness.window("Add Customized Scan");
		// The connection is picked by its text; with no match the wizard's own selection stays.
		javax.swing.JComboBox cb = (javax.swing.JComboBox) PortalHarness.find(w, javax.swing.JComboBox.class, c -> c.isShowing());
		PortalHarness.onEdt(() -> {
			for (int i = 0; i < cb.getItemCount(); i++)
				if (String.valueOf(cb.getItemAt(i)).equals(sConnection))
					cb.setSelectedIndex(i);
		});
		h.click(w, "Next>");
		PortalHarness.waitFor(() -> PortalHarness.find(w, JList.class, c -> c.isShowing()) != null, "the questions page");
		JList l = (JList) PortalHarness.find(w, JList.class, c -> c.isShowing());
		// Selects every question; for a list of 3 that is the interval 0 to 2.
		PortalHarness.onEdt(() -> l.setSelectionInterval(0, l.getModel().getSize() - 1));
		h.click(w, "Next>");
		PortalHarness.waitFor(() -> PortalHarness.find(w, AbstractButton.class, c -> "Finish".equals(((AbstractButton) c).getText()) && c.isEnabled()) != null, "the last page");
		h.click(w, "Finish");
		PortalHarness.waitFor(() -> !w.isShowing(), "the wizard to close");
		waitIdle();
	}

	/** Drags a folder's row onto another's with the left button. */
	private static void drag(Folder src, Folder trg) throws Exception {
		JTree tree = ft(tt).getTree();
		PortalHarness.onEdt(() -> {
			// The target is made visible before either bounds are taken, because expanding it can
			// move the source's row.
			tree.makeVisible(new TreePath(trg.getPath()));
			java.awt.Rectangle r = bounds(tree, src);
			java.awt.Rectangle t = bounds(tree, trg);
			long l = System.currentTimeMillis();
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, l, MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			// The drag moves 4 pixels down inside the source row, from y+5 to y+9, to start the
			// gesture; the release then lands 5 pixels into the target row.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED, l, MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 9, 0, false, MouseEvent.NOBUTTON));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, l, MouseEvent.BUTTON1_DOWN_MASK, t.x + 5, t.y + 5, 1, false, MouseEvent.BUTTON1));
		});
		waitIdle();
	}

	/** An item of a menu of the desktop's menu bar. */
	private static JMenuItem menuBar(String sMenu, String sItem) throws Exception {
		// The desktop is the first applet's deskTop field; its menuBar container holds both the
		// menu bar and the toolbar buttons.
		java.awt.Container mb = (java.awt.Container) PortalHarness.field(PortalHarness.field(h.host.getApplets().nextElement(), "deskTop"), "menuBar");
		JMenuBar jmb = (JMenuBar) PortalHarness.find(mb, JMenuBar.class, null);
		for (int i = 0; i < jmb.getMenuCount(); i++)
			if (jmb.getMenu(i).getText().equals(sMenu))
				for (java.awt.Component c : jmb.getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
		throw new AssertionError("no menu item " + sMenu + "/" + sItem);
	}

	/** A button of the desktop's toolbar. */
	private static AbstractButton toolbar(String sName) throws Exception {
		java.awt.Container mb = (java.awt.Container) PortalHarness.field(PortalHarness.field(h.host.getApplets().nextElement(), "deskTop"), "menuBar");
		// Toolbar buttons are matched by component name, and menu items, which are AbstractButtons
		// too, are left out.
		AbstractButton b = (AbstractButton) PortalHarness.find(mb, AbstractButton.class, c -> !(c instanceof JMenuItem) && sName.equals(c.getName()));
		assertNotNull(b, "no toolbar button " + sName);
		return b;
	}

	private static int count(String s) {
		// Holding the lock on vMessages keeps other threads from adding messages to it while its
		// stream is counted.
		synchronized (PortalHarness.vMessages) {
			return (int) (PortalHarness.vMessages.stream().filter(m -> m.contains(s)).count() + vAsked.stream().filter(m -> m.contains(s)).count());
		}
	}
}
