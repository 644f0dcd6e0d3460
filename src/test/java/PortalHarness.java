import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs the program as its README starts it, inside the test's JVM: the LXMP stand-in on a free
 * port (on a working copy of server/), and the browser stand-in on a page of it. The program's
 * message boxes (JOptionPane dialogs) are read and answered by a watcher thread.
 */
class PortalHarness implements AutoCloseable {
	LxmpServer server;
	AppletHost host;
	/** Texts of the message boxes shown so far, "title: message". */
	static final Vector<String> vMessages = new Vector<String>();
	/** Answers for the next message boxes: a button's text, or the text typed into an input box; an empty queue presses the first button. */
	final Vector<String> vAnswers = new Vector<String>();
	private final Thread tWatcher;
	private volatile boolean bRunning = true;

	PortalHarness() throws Exception {
		File fHome = Files.createTempDirectory("home").toFile();
		// Points the home directory at a fresh temporary one, so whatever the program keeps under
		// the home starts empty for each harness and stays out of the real one.
		System.setProperty("user.home", fHome.getPath());
		// Port 0 takes a free port, as the class comment says. The port actually taken is read
		// back with getPort() for every URL the tests build.
		server = LxmpServer.start("server", 0, "127.0.0.1", null);
		tWatcher = new Thread(this::watch, "dialog watcher");
		// A daemon thread never keeps the JVM alive. close() only clears bRunning, so the loop
		// ends after at most one more 150 ms pause.
		tWatcher.setDaemon(true);
		tWatcher.start();
	}

	/** Opens a page of the server in the browser stand-in and waits for its applet. */
	java.applet.Applet open(String sPage) throws Exception {
		host = new AppletHost(new URL("http://localhost:" + server.getPort() + "/" + sPage), 0, 0);
		return (java.applet.Applet) host.getApplets().nextElement();
	}

	/** Opens the portal page and waits for the logon panel. */
	LxPortal openPortal() throws Exception {
		LxPortal p = (LxPortal) open("portal.html");
		waitFor(() -> find(p, JPasswordField.class, null) != null, "logon panel");
		// the portal lays the panel out on its own load thread: typing waits until that is done
		Thread tLoad = (Thread) field(p, "loadThread");
		tLoad.join(30000);
		return p;
	}

	/** Fills the logon panel and presses its sign in button. */
	void logon(LxPortal p, String sUser, String sPassword) throws Exception {
		onEdt(() -> {
			((JTextField) find(p, JTextField.class, c -> !(c instanceof JPasswordField) && c.isShowing())).setText(sUser);
			((JPasswordField) find(p, JPasswordField.class, null)).setText(sPassword);
		});
		click(p, "SIGN IN");
	}

	/** Logs on and waits until the desktop's tree is there. */
	TestTree logonToDesktop(LxPortal p, String sUser, String sPassword) throws Exception {
		logon(p, sUser, sPassword);
		waitFor(() -> find(p, javax.swing.JTree.class, c -> c.isShowing()) != null, "desktop with the tree");
		return (TestTree) field(LxPortal.class, "lxal");
	}

	/** Presses the button (or menu item) with this text inside the container, on the event thread. */
	void click(Container root, String sText) throws Exception {
		AbstractButton b = (AbstractButton) find(root, AbstractButton.class, c -> sText.equals(((AbstractButton) c).getText()));
		if (b == null)
			throw new AssertionError("no button " + sText);
		// invokeLater lets the test go on while a modal box opened by the click is up.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits until a message box whose text contains s has been seen, and returns its text. */
	String waitMessage(String s) throws Exception {
		waitFor(() -> message(s) != null, "message " + s);
		return message(s);
	}

	String message(String s) {
		synchronized (vMessages) {
			for (String m : vMessages)
				if (m.contains(s))
					return m;
		}
		return null;
	}

	/**
	 * Depth-first, first match wins. The predicate is only tested on components of the type, so
	 * predicates can cast without a check.
	 */
	static Component find(Container root, Class<?> type, java.util.function.Predicate<Component> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (p == null || p.test(c)))
				return c;
			if (c instanceof Container) {
				Component r = find((Container) c, type, p);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** @return the showing window (not a message box) whose title contains s */
	static Window window(String s) {
		for (Window w : Window.getWindows()) {
			// Only dialogs and frames have titles; other windows never match.
			String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
			if (w.isShowing() && t != null && t.contains(s))
				return w;
		}
		return null;
	}

	/** @return the value of a (private) field of an object, or a static one of a class */
	static Object field(Object o, String sName) throws Exception {
		// A Class argument reads a static field. Superclasses are searched in turn, and
		// NoSuchFieldException comes out once the chain ends.
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		while (true) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(sName);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			}
			catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	static void waitFor(java.util.function.BooleanSupplier cond, String what) throws Exception {
		// Polls every 100 ms for up to 30 s. On timeout the error lists the recorded messages and
		// the showing windows.
		long lEnd = System.currentTimeMillis() + 30000;
		while (!holds(cond)) {
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out waiting for " + what + "; messages: " + vMessages + "; windows: "
						+ java.util.Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> w.getClass().getName() + " " + text(w)).toList());
			Thread.sleep(100);
		}
	}

	/** @return whether the condition holds; a view the program is still building (an exception) does not yet */
	private static boolean holds(java.util.function.BooleanSupplier cond) {
		try {
			// A half-built view can throw, for example a cast or null while panels are being
			// added; that counts as not yet.
			return cond.getAsBoolean();
		}
		catch (RuntimeException | AssertionError e) {
			return false;
		}
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Reads each message box as it shows and answers it on a later pass, as a click on its button
	 * would (after the box's own reset of its value on showing), again while it stays up. Boxes
	 * that a test marks "seen" itself are left to that test.
	 */
	private void watch() {
		while (bRunning) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				// Only dialogs holding a JOptionPane count as message boxes; wizards and other
				// dialogs are skipped.
				JOptionPane pane = (JOptionPane) find(((JDialog) w).getContentPane(), JOptionPane.class, null);
				if (pane == null)
					continue;
				String sAnswer = (String) pane.getClientProperty("answer");
				// A box is answered only on the pass after the one that first sees it. That first
				// pass marks it "seen" and takes its answer from the queue, so each box takes
				// exactly one answer. A box a test marked "seen" with no answer is never pressed.
				if (sAnswer == null) {
					if (pane.getClientProperty("seen") == null) {
						pane.putClientProperty("seen", Boolean.TRUE);
						pane.putClientProperty("answer", vAnswers.isEmpty() ? "" : vAnswers.remove(0));
					}
					continue;
				}
				// This is posted again on every pass while the box stays up, so a press the box
				// ignored is repeated.
				SwingUtilities.invokeLater(() -> press((JDialog) w, pane, sAnswer));
			}
			try {
				Thread.sleep(150);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Keeps the box's text and presses its button with the answer's text; else types the answer
	 * into its field and presses the first button.
	 */
	private static void press(JDialog d, JOptionPane pane, String sAnswer) {
		// A later pass may have posted a press for a box that an earlier press already closed.
		if (!pane.isShowing())
			return;
		// The text is recorded at the first press, not at showing, so a message is in vMessages
		// only once its box is being answered, and only once however often it is pressed.
		if (pane.getClientProperty("kept") == null) {
			pane.putClientProperty("kept", Boolean.TRUE);
			Object msg = pane.getMessage();
			vMessages.add(d.getTitle() + ": " + (msg instanceof Component ? text((Component) msg) : String.valueOf(msg)));
		}
		// The buttons are taken from the pane's last child, where the option pane's layout puts
		// its button row.
		Container cButtons = (Container) pane.getComponent(pane.getComponentCount() - 1);
		AbstractButton b = (AbstractButton) find(cButtons, AbstractButton.class, c -> sAnswer.equals(((AbstractButton) c).getText()));
		if (b == null) {
			JTextField tf = (JTextField) find(pane, JTextField.class, null);
			// An empty answer leaves the field as the box filled it and presses the first button.
			// For example, an input box keeps its offered name and gets OK.
			if (tf != null && sAnswer.length() > 0)
				tf.setText(sAnswer);
			b = (AbstractButton) find(cButtons, AbstractButton.class, null);
		}
		if (b != null)
			b.doClick();
	}

	/** @return the texts of the labels and text components inside c */
	static String text(Component c) {
		// Each text is followed by a space, in tree order: a label "A" holding a field "b" gives
		// "A b ".
		String s = c instanceof JLabel ? ((JLabel) c).getText() + " " : c instanceof JTextComponent ? ((JTextComponent) c).getText() + " " : "";
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				s += text(k);
		return s;
	}

	public void close() {
		bRunning = false;
		server.stop();
	}
}
