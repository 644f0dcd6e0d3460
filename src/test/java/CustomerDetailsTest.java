import static org.junit.jupiter.api.Assertions.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Customer details (CustomerDetailsDialog, CustomerDetails) as a download of a scan's output asks
 * for them: a user without profiles/&lt;user&gt;/CustomerDetails.txt enters them, the fields are
 * checked, the file is written and read back, and service_info.xml is built from
 * ChannelsStore/service_info.dtd and the details. Uses MailTest's helpers for the scan.
 */
class CustomerDetailsTest {
	/**
	 * One value per field, in field order. Address2 (index 5) stays empty because it is the only
	 * optional field.
	 */
	static final String[] VALUES = { "Smith", "Jo", "Engineer", "Acme & Co", "2 High Street", "", "Leeds", "Yorks", "UK",
			"LS1 1AA", "+44 113 0000", "+44 113 0001", "jo.smith@acme.example" };

	@Test
	void aNewUserEntersCheckedDetailsThatAreStoredAndReadBack() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			Path file = h.server.getWorkRoot().resolve("profiles/guest/CustomerDetails.txt");
			// Without the file, the user has no details and the dialog opens empty.
			Files.delete(file);
			LxPortal p = h.openPortal();
			h.logonToDesktop(p, "guest", "guest");
			String sUnique = MailTest.finishedScan("#nd00044");
			PlanProgressComponent ppc = MailTest.showInScans(h, p, sUnique);

			MailTest.press(ppc, "esbDownload");
			Window w = ConfigurationTest.dialog("Customer Details");
			CustomerDetailsDialog dlg = (CustomerDetailsDialog) w;
			JTextField[] tf = (JTextField[]) PortalHarness.field(dlg.customerDetails, "text");
			for (JTextField t : tf)
				assertEquals("", t.getText());
			// every field but Address2 is mandatory
			ok(h, w, "Field Last Name is not valid.");
			// Valid values are restored before each case, so only the one field overwritten after
			// them can fail.
			fill(tf, VALUES);
			fill(tf, "Sm!th", null, null, null, null, null, null, null, null, null, null, null, null);
			// Positions count from 1: in "Sm!th" the '!' is the 3rd character.
			ok(h, w, "Field Last Name is not valid.\nCharacter '!' at position 3 is not accepted.");
			fill(tf, VALUES);
			fill(tf, null, null, null, null, null, null, null, null, null, null, null, "", null);
			ok(h, w, "Field Fax is not valid.");
			fill(tf, VALUES);
			fill(tf, null, null, null, null, null, null, null, null, null, null, "1234", null, null);
			ok(h, w, "Field Phone is not valid.");
			fill(tf, VALUES);
			fill(tf, null, null, null, null, null, null, null, null, null, null, null, null, "jo@acme");
			ok(h, w, "Field E-mail is not valid.");
			assertTrue(w.isShowing());
			// While any field fails, the dialog stays open and no file is written.
			assertFalse(Files.exists(file));

			fill(tf, VALUES);
			h.click(w, "OK");
			// Only valid details reach the save dialog. Cancelling it leaves the details file
			// already written.
			cancelSave();
			String s = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			// Three keys the dialog has no fields for (extid, E-mail, contractno) are written
			// empty, ahead of the 13 fields.
			assertEquals("extid = \"\"\nE-mail = \"\"\ncontractno = \"\"\nlastname = \"Smith\"\nfirstname = \"Jo\"\nfunction = \"Engineer\"\n"
					+ "company = \"Acme & Co\"\naddress1 = \"2 High Street\"\naddress2 = \"\"\ncity = \"Leeds\"\nstate = \"Yorks\"\ncountry = \"UK\"\n"
					+ "zipcode = \"LS1 1AA\"\nphone = \"+44 113 0000\"\nfax = \"+44 113 0001\"\nemail = \"jo.smith@acme.example\"", s.trim());

			// service_info.xml in the scan's output: the DTD, then the details and the service data
			String sOut = PortalHarness.field(ppc, "sOutName").toString();
			String sXml = new String(Files.readAllBytes(h.server.getWorkRoot().resolve("output/" + sOut + "/service_info.xml")),
					StandardCharsets.UTF_8);
			String sDtd = new String(Files.readAllBytes(h.server.getWorkRoot().resolve("ChannelsStore/service_info.dtd")),
					StandardCharsets.UTF_8);
			assertTrue(sXml.startsWith(sDtd + "<service_info>\n\t<customerdetails>\n\t\t<lastname>Smith</lastname>\n"), sXml);
			// A raw '&' is not allowed in XML text, so the company is wrapped in CDATA; the parse
			// below checks the whole file is well-formed.
			assertTrue(sXml.contains("<company><![CDATA[Acme & Co]]></company>") && sXml.contains("<address2></address2>"), sXml);
			assertTrue(sXml.contains("<service>Health Check</service>") && sXml.contains("<ellesinfo><![CDATA[Portal Server 1.0"), sXml);
			assertTrue(sXml.trim().endsWith("</service_info>"), sXml);
			// Throws if the built XML is not well-formed.
			javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(sXml.getBytes(StandardCharsets.UTF_8)));

			// the next time the details are read back from the file
			PortalHarness.waitFor(() -> ((java.awt.Component) MailTest.fieldOf(ppc, "esbDownload")).isEnabled(), "Download enabled again");
			MailTest.press(ppc, "esbDownload");
			Window w2 = ConfigurationTest.dialog("Customer Details");
			JTextField[] tf2 = (JTextField[]) PortalHarness.field(((CustomerDetailsDialog) w2).customerDetails, "text");
			for (int i = 0; i < VALUES.length; i++)
				assertEquals(VALUES[i], tf2[i].getText());
			h.click(w2, "Cancel");
			MailTest.logout(p);
		}
	}

	/** Sets the fields that have a non-null value. */
	private static void fill(JTextField[] tf, String... values) throws Exception {
		PortalHarness.onEdt(() -> {
			for (int i = 0; i < values.length; i++)
				if (values[i] != null)
					tf[i].setText(values[i]);
		});
	}

	/** Presses OK and waits for the message. */
	private static void ok(PortalHarness h, Window w, String sMessage) throws Exception {
		// Cleared so that only a message from this press can satisfy the wait.
		PortalHarness.vMessages.clear();
		h.click(w, "OK");
		h.waitMessage(sMessage);
	}

	/** Waits for the save dialog and cancels it. */
	private static void cancelSave() throws Exception {
		FileDialog fd = DownloadTest.saveDialog();
		PortalHarness.onEdt(() -> {
			// With no file set, the dialog is left as after Cancel.
			fd.setFile(null);
			fd.setVisible(false);
		});
	}
}
