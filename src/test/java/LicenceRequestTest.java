import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The licence request wizard (MakeLicense, SecureWeb) against the server, whose licence service always refuses. */
class LicenceRequestTest {

	@Test
	void wizardChecksItsPagesAndShowsTheServersRefusal() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			try {
				DesktopTest.desktop(h, p);
				eDeskTop desk = (eDeskTop) PortalHarness.field(p, "deskTop");
				LsTopMenu menu = (LsTopMenu) PortalHarness.field(desk, "menuBar");
				JDesktopPane pane = (JDesktopPane) PortalHarness.field(desk, "deskPane");
				DesktopTest.choose(menu, "Tools", "Request License");
				JInternalFrame f = DesktopTest.frame(pane, "Request License");
				// one request at a time: the tool is disabled while its window is open
				assertFalse(DesktopTest.button(menu, "Request License").isEnabled());
				assertFalse(DesktopTest.item(menu, "Tools", "Request License").isEnabled());

				// intro page: no Help, no Back
				assertFalse(button(f, "Help").isVisible() || button(f, "Back").isEnabled());
				DesktopTest.press(button(f, "Next"));
				// proxy page: its help; a proxy needs a host and a port 1-65535
				assertTrue(button(f, "Help").isVisible() && button(f, "Back").isEnabled());
				message(h, f, "Help", "The server asks a secure site for the license.");
				JCheckBox cbProxy = (JCheckBox) PortalHarness.find(f, JCheckBox.class, null);
				// Host and port, in the order the window holds them.
				JTextField[] proxy = fields(f, 2);
				assertFalse(proxy[0].isEnabled());
				DesktopTest.press(cbProxy);
				message(h, f, "Next", "Please give the proxy host.");
				PortalHarness.onEdt(() -> {
					proxy[0].setText("proxy.local");
					// 65536 is one above the largest port.
					proxy[1].setText("65536");
				});
				message(h, f, "Next", "Please give the proxy port (1 - 65535).");
				PortalHarness.onEdt(() -> proxy[1].setText("3128"));
				DesktopTest.press(button(f, "Next"));

				// secure site page: its help; every field is needed; Create asks the server
				assertFalse(button(f, "Next").isEnabled());
				message(h, f, "Help", "Press Create to have the server request");
				message(h, f, "Create", "Please give your name.");
				JTextField[] secure = fields(f, 3);
				JComboBox site = (JComboBox) PortalHarness.find(f, JComboBox.class, null);
				assertEquals(0, site.getItemCount()); // the server lists no licence servers
				PortalHarness.onEdt(() -> {
					secure[0].setText("Ann Tester");
					site.setSelectedItem("secure.example");
				});
				message(h, f, "Create", "Please give your user ID on the secure site.");
				PortalHarness.onEdt(() -> {
					secure[1].setText("ann");
					((JPasswordField) secure[2]).setText("pw");
				});
				// Matched by the word only; the whole text is checked on the next line.
				String s = message(h, f, "Create", "refused");
				assertEquals("Request License: Licence requests are refused by this server", s.trim());
				assertTrue(button(f, "Create").isEnabled() && button(f, "Close").isEnabled());

				// back to the intro page; Close ends the tool and enables it again
				DesktopTest.press(button(f, "Back"));
				DesktopTest.press(button(f, "Back"));
				assertFalse(button(f, "Help").isVisible() || button(f, "Back").isEnabled());
				DesktopTest.press(button(f, "Close"));
				assertEquals(0, pane.getAllFrames().length);
				assertTrue(DesktopTest.button(menu, "Request License").isEnabled());
			}
			finally {
				DesktopTest.leave(h, p);
			}
		}
	}

	private static AbstractButton button(JInternalFrame f, String sText) {
		AbstractButton b = (AbstractButton) PortalHarness.find(f, AbstractButton.class,
				c -> sText.equals(((AbstractButton) c).getText()));
		assertNotNull(b, sText);
		return b;
	}

	/** Presses a button that answers with a message box, and returns the box's text. */
	private static String message(PortalHarness h, JInternalFrame f, String sButton, String sText) throws Exception {
		// Counted before the click, so an earlier message with the same text does not end the
		// wait.
		long n = DesktopTest.count(sText);
		AbstractButton b = button(f, sButton);
		// invokeLater, not a blocking call: the click opens a modal box that would hold the event
		// thread until it is closed.
		SwingUtilities.invokeLater(() -> b.doClick(0));
		PortalHarness.waitFor(() -> DesktopTest.count(sText) > n, "message " + sText);
		// An empty task on the event thread lets the events already queued run first.
		PortalHarness.onEdt(() -> {});
		String s = null;
		// A copy, as messages may be added while the list is read; the last matching message is
		// returned.
		for (String m : new java.util.ArrayList<String>(PortalHarness.vMessages))
			if (m.contains(sText))
				s = m;
		return s;
	}

	/** @return the showing text fields of the window (not the combo box's editor), at least n */
	private static JTextField[] fields(JInternalFrame f, int n) {
		java.util.List<JTextField> v = new java.util.ArrayList<JTextField>();
		collect(f.getContentPane(), v);
		assertTrue(v.size() >= n, "" + v.size());
		// Every field found is returned, which may be more than n.
		return v.toArray(new JTextField[0]);
	}

	private static void collect(java.awt.Container c, java.util.List<JTextField> v) {
		for (java.awt.Component k : c.getComponents()) {
			// A combo box's editor is a JTextField; combo boxes are not searched so it is not
			// counted.
			if (k instanceof JTextField && k.isShowing())
				v.add((JTextField) k);
			else if (k instanceof java.awt.Container && !(k instanceof JComboBox))
				collect((java.awt.Container) k, v);
		}
	}
}
