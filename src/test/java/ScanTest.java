import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Scans of configurations: started now or later from ViewConfiguration (plans built with
 * MultiplePlanCreator, limited and executed on the LXMP stand-in), and watched, killed and
 * deleted in the execution status dialog (StatConfiguration). One logon serves all tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanTest {
	static PortalHarness h;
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
	void scansStartLaterAtAnAbsoluteOrRelativeTimeAndAnExistingScanIsRefused() throws Exception {
		ConfigurationTest.createConfiguration(h, tt, "abs");
		ConfigurationTest.createConfiguration(h, tt, "rel");
		Calendar cNext = Calendar.getInstance();
		cNext.add(Calendar.MONTH, 1);
		// Day fixed to 01 because execLater clicks ">" then "1" in the chooser, e.g. any day in
		// March gives "YYYY-04-01".
		String sDay = new SimpleDateFormat("yyyy-MM-01").format(cNext.getTime());

		execLater("abs", false);
		h.waitMessage("Service execution will be started at " + sDay + " ");
		Properties p = run("abs");
		assertEquals("8", p.getProperty("state"));
		// start is epoch milliseconds; only its calendar day is compared, in the local time zone.
		assertEquals(sDay, new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(p.getProperty("start")))));
		assertEquals("abs- Health Check", p.getProperty("service"));
		assertTrue(ConfigurationTest.read(planFile(p)).contains("disk$os_default@default@portalhost"));

		// a second scan of the same configuration is refused while the first exists
		Window w = editAndTest("abs");
		h.click(w, "Now");
		h.click(w, "Exec");
		h.waitMessage("Scan for configuration abs already existing on server portalhost");
		h.click(w, "Close");
		ConfigurationTest.waitActions();

		execLater("rel", true);
		// The relative scan's state file may show up a little after the dialog closes, so this
		// polls instead of reading once.
		PortalHarness.waitFor(() -> run("rel") != null, "the relative scan");
		p = run("rel");
		assertEquals("8", p.getProperty("state"));
		// 86400000 ms is one day and integer division truncates, e.g. 20.7 days ahead gives 20.
		long lDays = (Long.parseLong(p.getProperty("start")) - System.currentTimeMillis()) / 86400000L;
		assertTrue(lDays >= 1 && lDays <= 31, "starts next month: " + lDays + " days");
	}

	@Test
	@Order(2)
	void statusDialogListsScansRefreshesThemAndKillsAndDeletesOnTheServer() throws Exception {
		ConfigurationTest.createConfiguration(h, tt, "run");
		setting(h, "plan.stepmillis", "9000");
		Window wv = editAndTest("run");
		h.click(wv, "Now");
		h.click(wv, "Exec");
		h.waitMessage("Service execution is initiated as requested.");
		ConfigurationTest.waitActions();

		ConfigurationTest.popup(tt, "Health Check", "Execution Status");
		Window w = ConfigurationTest.dialog("Execution Status of Health Check");
		JTable tPlan = (JTable) PortalHarness.field(w, "jTablePlan");
		JTable tDesc = (JTable) PortalHarness.field(w, "jTableDesc");
		JTabbedPane tabs = (JTabbedPane) PortalHarness.field(w, "tabPane");
		// "abs" and "rel" come from the @Order(1) test, so this test depends on it running first.
		assertEquals("Waiting", cell(tPlan, "abs"));
		assertEquals("Waiting", cell(tPlan, "rel"));

		// each row clicked shows its own scan; a running one can be killed, a waiting one too
		clickRow(tPlan, "run");
		// Row 1, column 1 of the Details table holds the service name of the selected scan.
		PortalHarness.waitFor(() -> "run- Health Check".equals(tDesc.getValueAt(1, 1)), "details of run");
		assertTrue(ConfigurationTest.button(w, "Kill").isEnabled());
		clickRow(tPlan, "abs");
		PortalHarness.waitFor(() -> "abs- Health Check".equals(tDesc.getValueAt(1, 1)), "details of abs");

		// the Details tab of a running scan is refreshed by the dialog's timer until it ends
		clickRow(tPlan, "run");
		PortalHarness.waitFor(() -> "run- Health Check".equals(tDesc.getValueAt(1, 1)), "details of run");
		assertEquals("Running", tDesc.getValueAt(4, 1));
		PortalHarness.onEdt(() -> tabs.setSelectedIndex(1));
		PortalHarness.waitFor(() -> "Execution finished".equals(tDesc.getValueAt(4, 1)), "the timer to show the end");
		assertEquals("Execution finished", cell(tPlan, "run"));
		PortalHarness.onEdt(() -> tabs.setSelectedIndex(0));

		clickRow(tPlan, "abs");
		PortalHarness.waitFor(() -> ConfigurationTest.button(w, "Kill").isEnabled(), "Kill for the waiting scan");
		h.click(w, "Kill");
		PortalHarness.waitFor(() -> "17".equals(run("abs").getProperty("state")), "the scan killed on the server");
		clickRow(tPlan, "abs");
		PortalHarness.waitFor(() -> ConfigurationTest.button(w, "Delete").isEnabled(), "Delete for the killed scan");
		// Read before Delete: planFile needs the "plan" property, and the state file is gone
		// afterwards.
		Properties p = run("abs");
		h.click(w, "Delete");
		h.waitMessage("Delete completed succesfully");
		assertNull(run("abs"));
		assertFalse(Files.exists(planFile(p)), "the scan's plan is gone too");
		// Delete touches only the selected scan.
		assertNotNull(run("rel"));
		h.click(w, "Close");
		ConfigurationTest.waitActions();
	}

	@Test
	@Order(3)
	void aScanThatFailsToStartIsReportedWithoutTheSuccessMessage() throws Exception {
		ConfigurationTest.createConfiguration(h, tt, "fail");
		// one more scan allowed: the server warns that the limit is almost reached, the user goes on
		setting(h, "plan.limit", "" + (activeScans() + 1));
		Window w = editAndTest("fail");
		// Only messages from this point on are checked for a success message.
		int iSeen = PortalHarness.vMessages.size();
		h.click(w, "Now");
		// Holding this lock keeps the answer watcher from answering, so the question stays open
		// while the socket is closed.
		synchronized (h.vAnswers) {
			// the watcher waits here with the question unanswered: the connection breaks meanwhile
			h.click(w, "Exec");
			PortalHarness.waitFor(() -> java.util.Arrays.stream(Window.getWindows())
					.anyMatch(x -> x.isShowing() && PortalHarness.text(x).contains("The execution limit of Health Check is almost reached.")), "the limit question");
			Plan[] plans = (Plan[]) PortalHarness.field(w, "plans");
			plans[0].getLxmpConnection().getSocket().close();
		}
		h.waitMessage("Failed to start task on server portalhost.");
		// Gives a late success message time to arrive before its absence is asserted.
		Thread.sleep(1000);
		assertFalse(PortalHarness.vMessages.subList(iSeen, PortalHarness.vMessages.size()).stream()
				.anyMatch(m -> m.contains("Service execution is initiated")), "no success message");
		assertNull(run("fail"));
		// (the tree's connection is broken now: this test comes last)
	}

	// ------------------------------------------------------------------ helpers

	/** Edit the configuration, test its connections, then Exec with Later; picks the 1st of next month. */
	private static void execLater(String sName, boolean bRelative) throws Exception {
		Window w = editAndTest(sName);
		h.click(w, "Exec");
		Window wc = ConfigurationTest.dialog("Date Time Chooser");
		if (bRelative) {
			// Picks the combo whose first item is "Absolute", i.e. the absolute/relative mode and
			// not a month or year list.
			JComboBox cb = (JComboBox) PortalHarness.find(wc, JComboBox.class, c -> "Absolute".equals(((JComboBox) c).getItemAt(0)));
			PortalHarness.onEdt(() -> cb.setSelectedItem("Relative"));
		}
		h.click(wc, ">");
		// Lets the month change from ">" be handled before the day "1" of the new month is
		// clicked.
		PortalHarness.onEdt(() -> {
		});
		h.click(wc, "1");
		h.click(wc, "OK");
		// w is the configuration dialog; it closes once the start time is accepted.
		PortalHarness.waitFor(() -> !w.isShowing(), "the dialog to close");
		ConfigurationTest.waitActions();
	}

	/** Opens Modify Configuration and waits for its connection test to pass. */
	private static Window editAndTest(String sName) throws Exception {
		ConfigurationTest.popup(tt, sName, "Modify Configuration");
		Window w = ConfigurationTest.dialog("Configuration " + sName);
		h.click(w, "Test");
		PortalHarness.waitFor(() -> ConfigurationTest.button(w, "Exec").isEnabled(), "Exec enabled");
		return w;
	}

	/** Server state of the configuration's scan run, null when none. */
	private static Properties run(String sName) {
		try {
			Path d = h.server.getWorkRoot().resolve("plans");
			if (!Files.isDirectory(d))
				return null;
			for (Path f : (Iterable<Path>) Files.list(d)::iterator) {
				if (!f.toString().endsWith(".state"))
					continue;
				Properties p = new Properties();
				try (InputStream is = Files.newInputStream(f)) {
					p.load(is);
				}
				// Scans are matched by service name, which is the configuration name followed by
				// "- Health Check".
				if ((sName + "- Health Check").equals(p.getProperty("service")))
					return p;
			}
			return null;
		}
		catch (Exception e) {
			return null;
		}
	}

	/** Scans the stand-in counts as active (waiting or running). */
	private static int activeScans() throws Exception {
		int n = 0;
		for (Path f : (Iterable<Path>) Files.list(h.server.getWorkRoot().resolve("plans"))::iterator) {
			if (!f.toString().endsWith(".state"))
				continue;
			Properties p = new Properties();
			try (InputStream is = Files.newInputStream(f)) {
				p.load(is);
			}
			// A state file with no state counts as 1, which is not active.
			int i = Integer.parseInt(p.getProperty("state", "1"));
			// Only states 8 to 14 and 18 count as active, the same set the limit check in test 3
			// depends on.
			if ((i >= 8 && i <= 14) || i == 18)
				n++;
		}
		return n;
	}

	private static Path planFile(Properties p) {
		// The plan name is URL-encoded in UTF-8, e.g. "a b" gives file "a+b.txt".
		return h.server.getWorkRoot().resolve("plans").resolve(java.net.URLEncoder.encode(p.getProperty("plan"), java.nio.charset.StandardCharsets.UTF_8) + ".txt");
	}

	/** Changes a setting of the running LXMP stand-in (it reads them at each use). */
	static void setting(PortalHarness h, String sKey, String sValue) throws Exception {
		((Properties) PortalHarness.field(h.server, "props")).setProperty(sKey, sValue);
	}

	private static String cell(JTable t, String sConfig) {
		// Column 1 holds the configuration name, column 2 its status; null when no row matches.
		for (int i = 0; i < t.getRowCount(); i++)
			if (sConfig.equals(t.getValueAt(i, 1)))
				return (String) t.getValueAt(i, 2);
		return null;
	}

	/** Presses and releases the mouse on the row of a configuration. */
	private static void clickRow(JTable t, String sConfig) throws Exception {
		int iRow = -1;
		// With duplicate names the last matching row is clicked.
		for (int i = 0; i < t.getRowCount(); i++)
			if (sConfig.equals(t.getValueAt(i, 1)))
				iRow = i;
		assertTrue(iRow >= 0, sConfig);
		Rectangle r = t.getCellRect(iRow, 1, true);
		// 5 px inside the left edge, vertically centred, so the point falls within the name cell.
		int x = r.x + 5, y = r.y + r.height / 2;
		// Press, release and click are sent in one event-thread task, in the order a real click
		// produces them.
		SwingUtilities.invokeLater(() -> {
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		// Returns only after the queued mouse events have been handled.
		PortalHarness.onEdt(() -> {
		});
	}
}
