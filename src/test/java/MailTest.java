import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Mail settings (MailCustomPanel in Customize Portal and in MailWizard, Mailer) and the mailing of
 * a scan's output (progress window: customer details, output container, smtpLib) to a real SMTP
 * server on this machine (Python's smtpd).
 */
class MailTest {

	@Test
	void mailSettingsAreCheckedWrittenAndReadAgainAtTheNextLogon() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			h.logonToDesktop(p, "admin", "admin");
			MailDetails md = customizePortalMail(p);
			assertEquals("localhost", text(md, "smtp_srv_TF"));
			assertEquals("2525", text(md, "port_TF"));
			// Index 1 at first; it is set to 0 below and must read back as 0.
			assertEquals(1, ((JComboBox) PortalHarness.field(md, "jcMode")).getSelectedIndex());
			// each field shows beside its label
			java.awt.Rectangle rMode = ((java.awt.Component) PortalHarness.field(md, "optLabel")).getBounds();
			assertFalse(rMode.intersects(((java.awt.Component) PortalHarness.field(md, "jcMode")).getBounds()), "the label Mode beside its box");

			// the checks: empty field, port not a number, bad To address
			set(md, "smtp_srv_TF", "   ");
			apply(h, md, "Please specify a SMTP server.");
			set(md, "smtp_srv_TF", "localhost");
			set(md, "port_TF", "25x");
			// The checks run in order (server, port, To), so each case first puts right the field
			// checked before it.
			apply(h, md, "Please specify a (positive) number for SMTP port.");
			set(md, "port_TF", "2600");
			set(md, "to_TF", "support@localhost");
			apply(h, md, "Please enter valid e-mail address in 'To' field.");
			Path file = h.server.getWorkRoot().resolve("profiles/admin/CustomSetup.txt");
			// The file still holds the first port, 2525, in its #...# form.
			assertTrue(Files.readString(file).contains("#2525#"), "nothing written before the fields are right");

			set(md, "to_TF", "help@example.org");
			// PortalHarness.field throws checked exceptions, which the task cannot throw, so they
			// are wrapped.
			PortalHarness.onEdt(() -> {
				try {
					((JTextComponent) PortalHarness.field(md, "jtMailBody")).setText("");
					((JComboBox) PortalHarness.field(md, "jcMode")).setSelectedIndex(0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			apply(h, md, "Mail settings written.");
			String s = Files.readString(file);
			assertTrue(s.startsWith("// Mail settings of the portal user"), "the file's other lines are kept: " + s);
			assertTrue(s.contains("Port        =\"#2600#\";") && s.contains("To          =\"#help@example.org#\";"), s);
			assertTrue(s.contains("Body        =\"##\";") && !s.contains("null"), "an empty body is written empty: " + s);
			assertTrue(s.contains("MailSetting =\"#0#\";"), s);
			// A second Apply with nothing changed must give its own message.
			apply(h, md, "Mail settings were not changed.");

			// the next logon reads them again
			h.click((MailCustomPanel) PortalHarness.find(p, MailCustomPanel.class, null), "Close");
			PortalHarness.waitFor(() -> PortalHarness.find(p, MailCustomPanel.class, null) == null, "Customize Portal closed");
			logout(p);
			h.logonToDesktop(p, "admin", "admin");
			MailDetails md2 = customizePortalMail(p);
			// A new panel, so the values shown come from the file and not from old widgets.
			assertNotSame(md, md2);
			assertEquals("2600", text(md2, "port_TF"));
			assertEquals("help@example.org", text(md2, "to_TF"));
			assertEquals("", text(md2, "jtMailBody"));
			assertEquals(0, ((JComboBox) PortalHarness.field(md2, "jcMode")).getSelectedIndex());
			logout(p);
		}
	}

	@Test
	void scanOutputIsMailedFromTheProgressWindow() throws Exception {
		Path mbox = Files.createTempFile("mbox", ".txt");
		// A port free now, given to the SMTP process.
		int iPort = freePort();
		Process smtp = startSmtpServer(iPort, mbox);
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			h.logonToDesktop(p, "admin", "admin");
			String sUnique = finishedScan("#nd00042");
			PlanProgressComponent ppc = showInScans(h, p, sUnique);

			// mode "prompt": the mail settings come first; they point the program at the SMTP server
			press(ppc, "esbMail");
			Window wiz = ConfigurationTest.dialog("Mail Settings");
			MailDetails md = (MailDetails) PortalHarness.find(wiz, MailDetails.class, null);
			set(md, "port_TF", "" + iPort);
			apply(h, md, "Mail settings written.");
			h.click(wiz, "Close");
			Window cd = ConfigurationTest.dialog("Customer Details");
			h.click(cd, "OK");
			h.waitMessage("Mail sent to SMTP server localhost");

			// ISO-8859-1 maps every byte to one character, so any mail bytes read without decoding
			// errors.
			String sMail = Files.readString(mbox, StandardCharsets.ISO_8859_1);
			assertTrue(sMail.contains("To: support@example.com") && sMail.contains("From: portal@localhost")
					&& sMail.contains("Subject: Scan output"), sMail);
			assertTrue(sMail.contains("Output of a scan is attached."), sMail);
			String sOut = PortalHarness.field(ppc, "sOutName").toString();
			assertTrue(sMail.contains("filename=\"" + sOut + ".tar\""), sMail);
			byte[] tar = attachment(sMail);
			assertArrayEquals(Files.readAllBytes(h.server.getWorkRoot().resolve("output/" + sOut + ".tar")), tar);
			String sInfo = tarEntry(tar, "service_info.xml");
			assertTrue(sInfo.startsWith("<?xml") && sInfo.contains("<!DOCTYPE service_info"), sInfo);
			assertTrue(sInfo.contains("<lastname>Administrator</lastname>") && sInfo.contains("<service>Health Check</service>"), sInfo);
			assertNotNull(tarEntry(tar, "service.xml"));

			// a file that cannot be read is not mailed (no empty attachment)
			Mailer mailer = (Mailer) PortalHarness.field(ppc, "mailer");
			long lSize = Files.size(mbox);
			// A missing file must give a message naming it.
			String sErr = PlanProgressStatus.sendMail(null, mailer, (LxmpConnection) PortalHarness.field(ppc, "lxmpCon"), "output/gone.tar");
			assertNotNull(sErr);
			assertTrue(sErr.contains("output/gone.tar"), sErr);
			// After a pause the mbox must not have grown, so nothing was sent.
			Thread.sleep(500);
			assertEquals(lSize, Files.size(mbox));

			// no SMTP server: the code's own message
			smtp.destroy();
			// Waits until the process has ended so nothing is listening on the port.
			smtp.waitFor();
			// Mail is enabled again once the earlier send has ended.
			PortalHarness.waitFor(() -> ((Component) fieldOf(ppc, "esbMail")).isEnabled(), "Mail enabled again");
			press(ppc, "esbMail");
			h.click(ConfigurationTest.dialog("Mail Settings"), "Close");
			h.click(ConfigurationTest.dialog("Customer Details"), "OK");
			h.waitMessage("Could not connect to SMTP server on localhost.");
			logout(p);
		} finally {
			smtp.destroy();
		}
	}

	@Test
	void configurationOutputIsMailedFromTheExecutionStatus() throws Exception {
		Path mbox = Files.createTempFile("mbox", ".txt");
		int iPort = freePort();
		Process smtp = startSmtpServer(iPort, mbox);
		try (PortalHarness h = new PortalHarness()) {
			LxPortal p = h.openPortal();
			TestTree tt = h.logonToDesktop(p, "admin", "admin");
			Window st = configurationStatus(h, tt, "cfgmail");
			h.click(st, "Mail");
			Window wiz = ConfigurationTest.dialog("Mail Settings");
			set(PortalHarness.find(wiz, MailDetails.class, null), "port_TF", "" + iPort);
			apply(h, (MailDetails) PortalHarness.find(wiz, MailDetails.class, null), "Mail settings written.");
			h.click(wiz, "Close");
			h.click(ConfigurationTest.dialog("Customer Details"), "OK");
			h.waitMessage("Mail sent to SMTP server on localhost");
			String sMail = Files.readString(mbox, StandardCharsets.ISO_8859_1);
			assertTrue(sMail.contains("filename=\"admin@portalhost-cfgmail.tar\""), sMail);
			byte[] tar = attachment(sMail);
			assertArrayEquals(Files.readAllBytes(h.server.getWorkRoot().resolve("output/admin@portalhost-cfgmail.tar")), tar);
			assertTrue(tarEntry(tar, "service_info.xml").contains("<server hostname=\"portalhost\""));
			h.click(st, "Close");
			logout(p);
		} finally {
			smtp.destroy();
		}
	}

	// ---------------------------------------------------------------- helpers

	static final String SMTP_SINK = String.join("\n",
			"import smtpd, asyncore, sys",
			"class Sink(smtpd.SMTPServer):",
			"    def process_message(self, peer, mailfrom, rcpttos, data, **kw):",
			"        with open(sys.argv[2], 'ab') as f:",
			"            f.write(data + b'\\r\\n.\\r\\n')",
			"Sink(('127.0.0.1', int(sys.argv[1])), None, decode_data=False)",
			"print('ready', flush=True)",
			"asyncore.loop()", "");

	/** Starts Python's smtpd on the port; every message it receives is appended to the file. */
	static Process startSmtpServer(int iPort, Path mbox) throws Exception {
		Path script = Files.createTempFile("smtpsink", ".py");
		Files.writeString(script, SMTP_SINK);
		// -W ignore keeps warnings off the merged output, where they would come before "ready".
		Process pr = new ProcessBuilder("python3", "-W", "ignore", script.toString(), "" + iPort, mbox.toString())
				.redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		// Blocks until the process prints "ready" after it has bound the port. An error of the
		// script arrives here instead and fails the assertion with its text.
		String s = r.readLine();
		assertEquals("ready", s, "SMTP server started");
		return pr;
	}

	static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// Port 0 lets the system choose a free port.
			return ss.getLocalPort();
		}
	}

	/**
	 * Builds a configuration scan on the portal's server the way ConfigLib.makePlan does
	 * (MultiplePlanCreator), runs it now and waits until it has finished.
	 * @return the unique name of the run
	 */
	static String finishedScan(String sPrefix) throws Exception {
		return finishedScan(sPrefix, "os_default", "Cfg1- Health Check");
	}

	/** As finishedScan(String), with the connection of its step and the title of the run. */
	static String finishedScan(String sPrefix, String sConnection, String sTitle) throws Exception {
		LxmpConnection con = new LxmpConnection();
		con.openLxmpConnection();
		try {
			MultiplePlanCreator mpc = new MultiplePlanCreator(sPrefix, con);
			mpc.appendData("disk", sConnection, "$");
			Plan plan = mpc.getPlan("");
			mpc.clearLxmpConnection();
			assertTrue(plan.executePlan(LxPortal.PROFILE, sTitle, "Download", "now"));
			String sUnique = plan.getUniquePlanName();
			waitFinished(con, sUnique);
			return sUnique;
		} finally {
			con.closeLxmpConnection();
		}
	}

	/** Waits until the run on the server of con has ended. */
	static void waitFinished(LxmpConnection con, String sUnique) throws Exception {
		// JHLException is checked, and the supplier cannot throw it.
		PortalHarness.waitFor(() -> {
			try {
				return Plan.getPlanStatus(sUnique, con).getPlanStat() == 15;
			} catch (JHLException e) {
				throw new RuntimeException(e);
			}
		}, "scan finished");
	}

	/**
	 * Makes a configuration of Health Check with the New Configuration wizard, then a finished scan
	 * of it named as ViewConfiguration names it (#nd&lt;configuration id&gt;), built like
	 * ConfigLib.makePlan does, and opens its Execution Status.
	 * @return the execution status dialog
	 */
	static Window configurationStatus(PortalHarness h, TestTree tt, String sName) throws Exception {
		ConfigurationTest.popup(tt, "Health Check", "New Configuration");
		Window w = ConfigurationTest.dialog("Add New Configuration");
		JTextField tf = (JTextField) PortalHarness.find(w, JTextField.class, null);
		PortalHarness.onEdt(() -> tf.setText(sName));
		h.click(w, "Next>");
		PortalHarness.waitFor(() -> ConfigurationTest.button(w, "Finish").isEnabled(), "the connection page");
		h.click(w, "Finish");
		PortalHarness.waitFor(() -> ConfigurationTest.folder(tt, sName) != null, "configuration " + sName + " in the tree");
		// The id padded to five digits, e.g. id 42 gives "000042", cut to "00042".
		String sId = "0000" + ConfigurationTest.folder(tt, sName).getIdNumber();
		finishedScan("#nd" + sId.substring(sId.length() - 5), "os_default@default@portalhost", sName + "- Health Check");
		ConfigurationTest.popup(tt, sName, "Execution Status");
		Window st = ConfigurationTest.dialog("Execution Status of " + sName);
		PortalHarness.waitFor(() -> ConfigurationTest.button(st, "Download").isEnabled(), "Download enabled");
		return st;
	}

	/** Opens Tools > Scans, chooses the scan and shows its progress. */
	static PlanProgressComponent showInScans(PortalHarness h, LxPortal p, String sUnique) throws Exception {
		choose(p, "Tools", "Scans");
		javax.swing.JDesktopPane dp = DesktopTest.pane(p);
		PortalHarness.waitFor(() -> PortalHarness.find(DesktopTest.frame(dp, "Scan Progress"), eSwingComboBox.class, null) != null, "Scans tool");
		javax.swing.JInternalFrame f = DesktopTest.frame(dp, "Scan Progress");
		JComboBox cb = (JComboBox) PortalHarness.find(f, eSwingComboBox.class, null);
		// Items start with the plan name, "-", the sequence number and " [".
		String sItem = Plan.parsePlanName(sUnique) + "-" + Plan.ExtractSequenceNumber(sUnique) + " [";
		// Selected on the event thread; if several items match, the last is chosen.
		PortalHarness.onEdt(() -> {
			for (int i = 0; i < cb.getItemCount(); i++)
				if (String.valueOf(cb.getItemAt(i)).startsWith(sItem))
					cb.setSelectedIndex(i);
		});
		assertTrue(String.valueOf(cb.getSelectedItem()).startsWith(sItem), "scan listed: " + cb.getSelectedItem());
		h.click(f, "Show");
		PortalHarness.waitFor(() -> PortalHarness.find(f, PlanProgressComponent.class, null) != null, "progress window");
		PlanProgressComponent ppc = (PlanProgressComponent) PortalHarness.find(f, PlanProgressComponent.class, null);
		PortalHarness.waitFor(() -> ((Component) fieldOf(ppc, "esbMail")).isEnabled(), "output buttons");
		return ppc;
	}

	/** @return the Mail Output panel of Tools > Customize Portal */
	static MailDetails customizePortalMail(LxPortal p) throws Exception {
		choose(p, "Tools", "Customize Portal");
		PortalHarness.waitFor(() -> PortalHarness.find(p, MailDetails.class, null) != null, "Customize Portal");
		return (MailDetails) PortalHarness.find(p, MailDetails.class, null);
	}

	/** Presses Apply of the mail settings and waits for the message. */
	static void apply(PortalHarness h, MailDetails md, String sMessage) throws Exception {
		// Cleared so the wait sees only the message of this Apply.
		PortalHarness.vMessages.clear();
		h.click(md, "Apply");
		h.waitMessage(sMessage);
	}

	static void set(Object o, String sField, String s) throws Exception {
		JTextComponent tc = (JTextComponent) PortalHarness.field(o, sField);
		PortalHarness.onEdt(() -> tc.setText(s));
	}

	static String text(Object o, String sField) throws Exception {
		return ((JTextComponent) PortalHarness.field(o, sField)).getText();
	}

	static Object fieldOf(Object o, String sField) {
		try {
			return PortalHarness.field(o, sField);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a button held in a field, as a click does (later, on the event thread). */
	static void press(Object o, String sField) throws Exception {
		javax.swing.AbstractButton b = (javax.swing.AbstractButton) PortalHarness.field(o, sField);
		// The caller returns at once; a modal dialog the click opens would otherwise block it.
		javax.swing.SwingUtilities.invokeLater(() -> b.doClick(0));
	}

	/** Logs off (File > Exit) and waits for the logon panel; the next test's portal then makes its own connections. */
	static void logout(LxPortal p) throws Exception {
		choose(p, "File", "Exit");
		// The logon panel is showing once no desktop tree shows.
		PortalHarness.waitFor(() -> PortalHarness.find(p, javax.swing.JTree.class, c -> c.isShowing()) == null, "logon panel");
	}

	/** Opens a menu of the menu bar and chooses an item of it, as a click does. */
	static void choose(LxPortal p, String sMenu, String sItem) throws Exception {
		JMenuItem it = DesktopTest.item((LsTopMenu) PortalHarness.field(PortalHarness.field(p, "deskTop"), "menuBar"), sMenu, sItem);
		assertTrue(it.isEnabled(), sMenu + " > " + sItem + " enabled");
		javax.swing.SwingUtilities.invokeLater(() -> it.doClick(0));
	}

	/** @return the decoded attachment of the (first) mail message */
	static byte[] attachment(String sMail) {
		int i = sMail.indexOf("Content-Disposition: attachment");
		assertTrue(i > 0, "attachment in " + sMail);
		// Skips the rest of the Content-Disposition line and the line after it. The text then runs
		// to the closing boundary, and the MIME decoder ignores its line breaks.
		String sRest = sMail.substring(sMail.indexOf('\n', sMail.indexOf('\n', i) + 1) + 1);
		int iEnd = sRest.indexOf("--arbitraryBoundaryString--");
		return Base64.getMimeDecoder().decode(sRest.substring(0, iEnd).trim());
	}

	/** @return the text of an entry of a tar archive, null if it has none of that name */
	static String tarEntry(byte[] tar, String sName) {
		byte[] b = tarBytes(tar, sName);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** @return the bytes of an entry of a tar archive, null if it has none of that name */
	static byte[] tarBytes(byte[] tar, String sName) {
		// Tar headers are 512-byte blocks. A header whose first byte is 0 starts the end blocks,
		// and a header must fit in the array.
		for (int i = 0; i + 512 <= tar.length && tar[i] != 0; ) {
			int iEnd = i;
			// The name field has 100 bytes and ends at the first NUL.
			while (iEnd < i + 100 && tar[iEnd] != 0)
				iEnd++;
			String sEntry = new String(tar, i, iEnd - i, StandardCharsets.UTF_8);
			// The size is 11 octal digits at offset 124, e.g. "00000001750" is 1000.
			int iSize = Integer.parseInt(new String(tar, i + 124, 11, StandardCharsets.ISO_8859_1).trim(), 8);
			if (sEntry.equals(sName))
				return java.util.Arrays.copyOfRange(tar, i + 512, i + 512 + iSize);
			// Data is padded to whole blocks: 1000 bytes take 1024, so the next header is at i +
			// 512 + 1024.
			i += 512 + (iSize + 511) / 512 * 512;
		}
		return null;
	}
}
