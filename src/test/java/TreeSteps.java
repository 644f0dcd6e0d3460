import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** The steps the tree tests take on the desktop's tree, as a user's clicks and answers would. */
class TreeSteps {

	/**
	 * This counts the licence notes seen so far; each logon waits for one more.
	 */
	static int iLicence = 0;

	/** Opens the portal page and logs on as admin. */
	static TestTree desktop(PortalHarness h) throws Exception {
		return logon(h, h.openPortal());
	}

	/** Logs on as admin and waits until the tree is loaded. */
	static TestTree logon(PortalHarness h, LxPortal p) throws Exception {
		TestTree tt = h.logonToDesktop(p, "admin", "admin");
		// A new "no valid license" note marks the end of the load. Every logon must bring exactly
		// one more. A logon outside this method shifts the count, and the next wait then ends
		// early.
		PortalHarness.waitFor(() -> PortalHarness.vMessages.stream().filter(m -> m.contains("no valid license")).count() > iLicence,
				"licence note");
		iLicence++;
		waitIdle();
		return tt;
	}

	static FolderTree ft(TestTree tt) throws Exception {
		// The folder tree is held in the field named ft.
		return (FolderTree) PortalHarness.field(tt, "ft");
	}

	static Folder root(TestTree tt) throws Exception {
		return (Folder) ft(tt).getRoot();
	}

	/** The folder at a path of names below the root, or null. */
	static Folder node(TestTree tt, String sPath) throws Exception {
		LxFolder f = root(tt);
		// Names containing "/" can't be reached. With duplicate names, the last matching child
		// wins.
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

	static String names(LxFolder f) {
		Vector<String> v = new Vector<String>();
		for (Enumeration e = f.children(); e.hasMoreElements();)
			v.add(((LxFolder) e.nextElement()).lxFolderName);
		// Vector's toString gives "[a, b]", the form the assertions compare.
		return v.toString();
	}

	/** Sends a mouse event to the folder's row in the tree, on the event thread. */
	static void mouse(TestTree tt, Folder f, int id, int iButton, int iClicks) throws Exception {
		JTree tree = ft(tt).getTree();
		PortalHarness.onEdt(() -> {
			java.awt.Rectangle r = bounds(tree, f);
			// The mask must match the button. The popup trigger is set only on the right-button
			// press.
			int iMask = iButton == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
			// The point is 5 pixels into the row, so it lies inside it.
			tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), iMask,
					r.x + 5, r.y + 5, iClicks, iButton == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, iButton));
		});
	}

	/** The bounds of a folder's row, made visible. */
	static java.awt.Rectangle bounds(JTree tree, Folder f) {
		TreePath tp = new TreePath(f.getPath());
		tree.makeVisible(tp);
		java.awt.Rectangle r = tree.getPathBounds(tp);
		// This checks that the row at the point is the folder's before the point is used.
		if (!tp.equals(tree.getPathForLocation(r.x + 5, r.y + 5))) {
			// the actions change the tree's model off the event thread, which can leave the
			// view's row layout behind the model: lay the rows out anew
			tree.updateUI();
			r = tree.getPathBounds(tp);
		}
		return r;
	}

	/** Right-clicks the folder's row and clicks the item (through sub-menus) of the menu shown; does not wait. */
	static void click(TestTree tt, Folder f, String... sItems) throws Exception {
		mouse(tt, f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
		mouse(tt, f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 1);
		// The selection shows that the right-click reached this row.
		assertSame(f, PortalHarness.field(tt, "currentselection"), "right click on " + f.lxFolderName);
		JPopupMenu pm = (JPopupMenu) PortalHarness.field(tt, "currentpop");
		JMenuItem mi = item(pm, sItems);
		// This fails plainly rather than clicking an item that would do nothing.
		assertTrue(mi.isEnabled(), sItems[sItems.length - 1] + " is disabled");
		PortalHarness.onEdt(() -> {
			pm.setVisible(false);
			mi.doClick();
		});
	}

	/** The item at a path of texts in a popup menu. */
	static JMenuItem item(JPopupMenu pm, String... sItems) {
		java.awt.Component[] c = pm.getComponents();
		JMenuItem mi = null;
		// Each text is looked for among the items of the previous submenu; the last match wins.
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
	static void rightClick(TestTree tt, Folder f, String... sItems) throws Exception {
		click(tt, f, sItems);
		waitIdle();
	}

	/** Waits until the tree's action threads have ended. */
	static void waitIdle() throws Exception {
		// The tree's actions run on threads named "Action-..."; when none are left, all have
		// ended.
		PortalHarness.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Action-")),
				"tree action");
		// An empty task on the event thread runs after the events the actions queued, so the view
		// is current.
		PortalHarness.onEdt(() -> {});
	}

	/** Texts of the message boxes answered by reply. */
	static final Vector<String> vAsked = new Vector<String>();

	/** Types the text into the first field of the next input box and presses OK. */
	static void input(String sText) {
		// This fits any box that has a text field.
		reply(p -> PortalHarness.find(p, JTextField.class, null) != null, sText, JOptionPane.OK_OPTION);
	}

	/**
	 * Answers the next message box that fits with the value (typing the text into its field, if
	 * any), in place of the harness: the answer is given a while after the box has shown, so that
	 * the box's own reset of its value on showing can't undo it.
	 */
	static void reply(java.util.function.Predicate<JOptionPane> which, String sText, int iValue) {
		// It is registered before the action that shows the box. It removes itself at the first
		// box that fits, so each call answers one box.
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
						// This waits for the window to show, then answers every 300 ms until it
						// closes.
						while (!w.isShowing())
							Thread.sleep(20);
						while (w.isShowing()) {
							Thread.sleep(300);
							SwingUtilities.invokeAndWait(() -> {
								if (w.isShowing()) {
									// The value is unset first because JOptionPane fires a change
									// only when the value differs, so repeating the same answer
									// would do nothing.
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
	static void dialog(PortalHarness h, String sTitle, String[] sTexts, String[] sChoices, String sButton) throws Exception {
		PortalHarness.waitFor(() -> PortalHarness.window(sTitle) != null, "dialog " + sTitle);
		java.awt.Window w = PortalHarness.window(sTitle);
		PortalHarness.onEdt(() -> {
			Vector<java.awt.Component> v = new Vector<java.awt.Component>();
			// add always returns true, so the predicate is always false. The search therefore
			// visits every text field and collects them in order.
			PortalHarness.find(w, JTextField.class, c -> !v.add(c));
			for (int i = 0; i < sTexts.length; i++)
				((JTextField) v.get(i)).setText(sTexts[i]);
			JList l = (JList) PortalHarness.find(w, JList.class, null);
			if (l != null)
				for (int i = 0; i < l.getModel().getSize(); i++)
					for (String s : sChoices)
						if (String.valueOf(l.getModel().getElementAt(i)).startsWith(s))
							l.addSelectionInterval(i, i);
		});
		h.click(w, sButton);
	}
}
