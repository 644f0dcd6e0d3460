/*
 * Drives one portal, logged on once as admin, through a scan's life and the handling of its
 * output. The static harness, portal and tree are set up before all tests and closed after them,
 * so configurations, connections and server settings made by the first test are still there in the
 * second; the order annotations run them in that order. The first test follows a configuration
 * scan from the Scans tool to its display, its saving and Master Download. The second builds a
 * customized scan on a new connection, deletes its output and reruns it through the edit wizard.
 * The helpers find components by type, button text or window title and poll with waitFor until
 * they appear.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A scan's progress and output: the Scans tool's PlanProgressComponent while the scan runs and
 * when it has ended, the output shown by PresentationPanel (wrapDom) with DataDump's text view,
 * saving it for later, and the Master Download tool that lists, displays and deletes saved output;
 * and the Rerun of a customized scan's channel window. One logon serves all tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OutputTest {
	/**
	 * Shared by every test; holds the server whose work root the tests read, and the queued
	 * answers and messages of dialogs.
	 */
	static PortalHarness h;
	static LxPortal portal;
	static TestTree tt;

	/**
	 * Runs once, before the first test; the tree it returns is the one the tests open popups on.
	 */
	@BeforeAll
	static void logon() throws Exception {
		h = new PortalHarness();
		portal = h.openPortal();
		tt = h.logonToDesktop(portal, "admin", "admin");
	}

	@AfterAll
	static void close() {
		h.close();
	}

	@Test
	@Order(1)
	void scanProgressOutputAndSavedOutputInMasterDownload() throws Exception {
		ConfigurationTest.createConfiguration(h, tt, "out");
		// A long step time keeps the scan running long enough for the Running checks below; the
		// second test lowers it again.
		ScanTest.setting(h, "plan.stepmillis", "3000");
		ConfigurationTest.popup(tt, "out", "Modify Configuration");
		Window wv = ConfigurationTest.dialog("Configuration out");
		h.click(wv, "Test");
		// Exec becomes enabled only after Test has checked the configuration, so Now and Exec are
		// pressed after that.
		PortalHarness.waitFor(() -> ConfigurationTest.button(wv, "Exec").isEnabled(), "Exec enabled");
		h.click(wv, "Now");
		h.click(wv, "Exec");
		h.waitMessage("Service execution is initiated as requested.");
		ConfigurationTest.waitActions();

		// the Scans tool lists the running scan and shows its progress
		tool("Scans");
		// The Scans tool's window is found through its Refresh button, as the enclosing internal
		// frame of that button.
		Container pps = toolWindow("Refresh");
		// Waits for a combo box that already has items, because the list of scans fills only after
		// the window shows.
		PortalHarness.waitFor(() -> PortalHarness.find(pps, JComboBox.class, c -> ((JComboBox) c).getItemCount() > 0) != null, "the list of scans");
		JComboBox cb = (JComboBox) PortalHarness.find(pps, JComboBox.class, c -> ((JComboBox) c).getItemCount() > 0);
		String sItem = String.valueOf(cb.getItemAt(0));
		// An item names the run, its sequence number and its state, as in "#nd…-1 [Running]"; this
		// run is the first of its name.
		assertTrue(sItem.startsWith("#nd") && sItem.endsWith("-1 [Running]"), sItem);
		h.click(pps, "Show");
		PortalHarness.waitFor(() -> PortalHarness.find(pps, PlanProgressComponent.class, null) != null, "the progress panel");
		Container ppc = (Container) PortalHarness.find(pps, PlanProgressComponent.class, null);
		PortalHarness.waitFor(() -> PortalHarness.find(ppc, JTable.class, null) != null, "the status rows");
		JTable t = (JTable) PortalHarness.find(ppc, JTable.class, null);
		// Row 1, column 1 of the status table holds the state of the run; row 0 holds its name.
		PortalHarness.waitFor(() -> "Running".equals(t.getValueAt(1, 1)), "the running state");
		for (String s : new String[] { "Display", "Save", "Download", "Delete" })
			assertFalse(ConfigurationTest.button(ppc, s).isEnabled(), s + " while running");
		PortalHarness.waitFor(() -> "Execution finished".equals(t.getValueAt(1, 1)), "the end of the scan");
		PortalHarness.waitFor(() -> ConfigurationTest.button(ppc, "Display").isEnabled(), "Display enabled");
		for (String s : new String[] { "Save", "Download", "Delete" })
			assertTrue(ConfigurationTest.button(ppc, s).isEnabled(), s + " when finished");
		// The Scans tool hides Rerun; the channel window of the second test shows it.
		assertFalse(ConfigurationTest.button(ppc, "Rerun").isVisible());
		assertTrue(((eSwingProgressBar) PortalHarness.find(ppc, eSwingProgressBar.class, null)).isComplete());
		assertTrue(t.getValueAt(0, 1).toString().startsWith("#nd"));

		// the output: service, question "disk" with its table and its text view
		h.click(ppc, "Display");
		// This title prefix has a space before the colon; the one opened from Master Download has
		// none.
		JFrame f = outputFrame("Output : ");
		checkOutput(f);
		PortalHarness.onEdt(f::dispose);

		// Save keeps the output for Master Download and removes the scan
		String sSaved = sItem.substring(0, sItem.indexOf(" ["));
		h.click(ppc, "Save");
		h.waitMessage("Output is saved and can be viewed via Master Download.");
		Path pSaved = h.server.getWorkRoot().resolve("output/" + sSaved + "@admin.tar");
		assertTrue(Files.exists(pSaved), pSaved.toString());
		assertFalse(Files.list(h.server.getWorkRoot().resolve("plans")).anyMatch(p -> p.toString().endsWith(".state")), "the run is removed");

		tool("Download Output");
		PortalHarness.waitFor(() -> PortalHarness.find(portal, DisplayDownload.class, null) != null, "Master Download");
		// Takes the DisplayDownload that has a Display button and brings its tab to the front, so
		// that the click reaches a showing button.
		Container dd = (Container) PortalHarness.find(portal, DisplayDownload.class, c -> ConfigurationTest.button((Container) c, "Display") != null);
		PortalHarness.onEdt(() -> ((javax.swing.JTabbedPane) dd.getParent()).setSelectedComponent(dd));
		JComboBox cbSaved = (JComboBox) PortalHarness.find(dd, JComboBox.class, null);
		assertEquals(sSaved, String.valueOf(cbSaved.getSelectedItem()));
		h.click(dd, "Display");
		f = outputFrame("Output: ");
		checkOutput(f);
		PortalHarness.onEdt(f::dispose);
		h.click(dd, "Delete");
		PortalHarness.waitFor(() -> !Files.exists(pSaved), "the saved output deleted");
		// After Delete the combo box no longer selects the deleted output.
		PortalHarness.waitFor(() -> !sSaved.equals(String.valueOf(cbSaved.getSelectedItem())), "the list without it");
	}

	@Test
	@Order(2)
	void customizedScanIsRerunThroughItsEditWizard() throws Exception {
		// Short steps, so the scan and its rerun end soon.
		ScanTest.setting(h, "plan.stepmillis", "500");
		ConfigurationTest.popup(tt, "Connections", "New Connection");
		Window wc = ConfigurationTest.dialog("New Connection");
		JTextField tf = (JTextField) PortalHarness.find(wc, JTextField.class, null);
		PortalHarness.onEdt(() -> tf.setText("os2"));
		h.click(wc, "OK");
		ConfigurationTest.waitActions();
		ConfigurationTest.popup(tt, "os2", "Add Questions");
		Window wq2 = questionsDialog();
		h.click(wq2, "Select All");
		h.click(wq2, "OK");
		ConfigurationTest.waitActions();

		ConfigurationTest.popup(tt, "Connections", "New Customized Scan");
		runCustomWizard("Add Customized Scan");
		PortalHarness.waitFor(() -> ConfigurationTest.folder(tt, "NewTask") != null, "the customized scan in the tree");

		// its channel window shows the finished scan; after Delete it may run again
		LxFolder ch = ConfigurationTest.folder(tt, "NewTask");
		// Opens the scan's folder through the tree's FolderTree, read from its field, as a
		// double-click would, which shows the channel window.
		PortalHarness.onEdt(() -> ((FolderTree) MailTest.fieldOf(tt, "ft")).openFolder(ch));
		PortalHarness.waitFor(() -> channelProgress() != null, "the channel window");
		Container ppc = channelProgress();
		PortalHarness.waitFor(() -> PortalHarness.find(ppc, JTable.class, null) != null, "the status rows");
		JTable t = (JTable) PortalHarness.find(ppc, JTable.class, null);
		PortalHarness.waitFor(() -> "Execution finished".equals(t.getValueAt(1, 1)), "the end of the scan");
		PortalHarness.waitFor(() -> ConfigurationTest.button(ppc, "Delete").isEnabled(), "Delete enabled");
		// Rerun stays disabled while the output is on the server; Delete enables it and sets the
		// state to Inactive.
		assertFalse(ConfigurationTest.button(ppc, "Rerun").isEnabled());
		h.click(ppc, "Delete");
		h.waitMessage("Output is successfully deleted from the server");
		PortalHarness.waitFor(() -> ConfigurationTest.button(ppc, "Rerun").isEnabled(), "Rerun enabled");
		assertEquals("Inactive", t.getValueAt(1, 1));

		// The queued "Yes" answers the question whether to change the scan, so the Change
		// Customized Scan wizard opens.
		h.vAnswers.add("Yes");
		h.click(ppc, "Rerun");
		h.waitMessage("Do you want to change the scan before executing it?");
		runCustomWizard("Change Customized Scan");
		// Both conditions are needed: the state alone could be read before the rerun's Delete
		// button is enabled again.
		PortalHarness.waitFor(() -> "Execution finished".equals(t.getValueAt(1, 1)) && ConfigurationTest.button(ppc, "Delete").isEnabled(), "the rerun to end");
		Properties p = new Properties();
		// Loads every NewTask state file into one Properties, so a later file's keys replace an
		// earlier one's; 15 is also the state that waitFinished in MailTest waits for.
		for (Path f : (Iterable<Path>) Files.list(h.server.getWorkRoot().resolve("plans"))::iterator)
			if (f.getFileName().toString().startsWith("NewTask") && f.toString().endsWith(".state"))
				try (java.io.InputStream is = Files.newInputStream(f)) {
					p.load(is);
				}
		assertEquals("15", p.getProperty("state"));
		assertEquals("NewTask- CustomScan", p.getProperty("service"));
	}

	// ------------------------------------------------------------------ helpers

	/** The desktop window (of a tool) holding a button with this text. */
	private static Container toolWindow(String sButton) throws Exception {
		// Only a showing button counts, so a hidden window with the same button text is skipped;
		// the result is null if the button is not inside an internal frame.
		PortalHarness.waitFor(() -> PortalHarness.find(portal, AbstractButton.class, c -> sButton.equals(((AbstractButton) c).getText()) && c.isShowing()) != null,
				"the tool window");
		Component b = PortalHarness.find(portal, AbstractButton.class, c -> sButton.equals(((AbstractButton) c).getText()) && c.isShowing());
		return SwingUtilities.getAncestorOfClass(javax.swing.JInternalFrame.class, b);
	}

	/** The progress panel of the customized scan's channel window. */
	private static Container channelProgress() {
		// Returns null until a progress panel whose internal frame title starts with "NewTask"
		// exists, which the caller's waitFor polls for.
		Component c = PortalHarness.find(portal, PlanProgressComponent.class,
				k -> ((javax.swing.JInternalFrame) SwingUtilities.getAncestorOfClass(javax.swing.JInternalFrame.class, k)).getTitle().startsWith("NewTask"));
		return (Container) c;
	}

	/** The customized-scan wizard: connection os2, all its questions, run now. */
	private static void runCustomWizard(String sTitle) throws Exception {
		Window w = ConfigurationTest.dialog(sTitle);
		// Only the showing combo box counts, since other pages of the wizard hold combo boxes too.
		JComboBox cb = (JComboBox) PortalHarness.find(w, JComboBox.class, c -> c.isShowing());
		PortalHarness.onEdt(() -> cb.setSelectedItem(item(cb, "os2")));
		h.click(w, "Next>");
		PortalHarness.waitFor(() -> PortalHarness.find(w, javax.swing.JList.class, c -> c.isShowing()) != null, "the questions page");
		javax.swing.JList l = (javax.swing.JList) PortalHarness.find(w, javax.swing.JList.class, c -> c.isShowing());
		// Selects every question of the list, from 0 to its size minus 1.
		PortalHarness.onEdt(() -> l.setSelectionInterval(0, l.getModel().getSize() - 1));
		h.click(w, "Next>");
		PortalHarness.waitFor(() -> ConfigurationTest.button(w, "Finish").isEnabled(), "the last page");
		h.click(w, "Finish");
		PortalHarness.waitFor(() -> !w.isShowing(), "the wizard to close");
		ConfigurationTest.waitActions();
	}

	/**
	 * Returns the combo box's own element whose text matches, so setSelectedItem gets an item of
	 * the model and not a new string.
	 */
	private static Object item(JComboBox cb, String s) {
		for (int i = 0; i < cb.getItemCount(); i++)
			if (String.valueOf(cb.getItemAt(i)).equals(s))
				return cb.getItemAt(i);
		throw new AssertionError("no item " + s);
	}

	private static Window questionsDialog() throws Exception {
		// Any showing window with a Select All button is taken as the question dialog; null is
		// returned only if it closes between the wait and the search.
		PortalHarness.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && ConfigurationTest.button(w, "Select All") != null)
					return true;
			return false;
		}, "the question dialog");
		for (Window w : Window.getWindows())
			if (w.isShowing() && ConfigurationTest.button(w, "Select All") != null)
				return w;
		return null;
	}

	/** The output window shows the service's connection and question, and the answer as table and text. */
	private static void checkOutput(JFrame f) throws Exception {
		PortalHarness.waitFor(() -> PortalHarness.find(f.getContentPane(), PresentationPanel.class, null) != null, "the output panel");
		JTree tree = (JTree) PortalHarness.find(f.getContentPane(), JTree.class, null);
		StringBuilder sb = new StringBuilder();
		// getRowCount counts only the visible rows, so the question must show in the tree as it
		// opens.
		for (int i = 0; i < tree.getRowCount(); i++)
			sb.append(tree.getPathForRow(i).getLastPathComponent()).append('\n');
		assertTrue(sb.toString().contains("disk"), sb.toString());
		PortalHarness.waitFor(() -> PortalHarness.find(f.getContentPane(), DataDump.class, null) != null, "the answer");
		// Takes the first table with rows; its row 2 pairs "Step" with the question's name.
		JTable t = (JTable) PortalHarness.find(f.getContentPane(), JTable.class, c -> ((JTable) c).getRowCount() > 0);
		assertEquals("Step", t.getValueAt(2, 0));
		assertEquals("disk", t.getValueAt(2, 1));
		String sText = ((JTextArea) PortalHarness.find((Container) PortalHarness.find(f.getContentPane(), DataDump.class, null), JTextArea.class, null)).getText();
		assertTrue(sText.contains("Connection") && sText.contains("@portalhost"), sText);
	}

	static JFrame outputFrame(String sTitle) throws Exception {
		// Waits for any showing frame whose title starts with the prefix and returns the first
		// such frame.
		PortalHarness.waitFor(() -> {
			for (java.awt.Frame fr : java.awt.Frame.getFrames())
				if (fr.isShowing() && fr.getTitle().startsWith(sTitle))
					return true;
			return false;
		}, "the output window");
		for (java.awt.Frame fr : java.awt.Frame.getFrames())
			if (fr.isShowing() && fr.getTitle().startsWith(sTitle))
				return (JFrame) fr;
		return null;
	}

	/** Picks an item of the desktop's Tools menu. */
	private static void tool(String sItem) throws Exception {
		// Uses the first menu bar found under the portal and clicks the item later on the event
		// thread, so a dialog it opens does not block the test; a missing item fails the test.
		JMenuBar mb = (JMenuBar) PortalHarness.find(portal, JMenuBar.class, null);
		for (int i = 0; i < mb.getMenuCount(); i++) {
			JMenu m = mb.getMenu(i);
			if (m == null || !"Tools".equals(m.getText()))
				continue;
			for (Component c : m.getMenuComponents())
				if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText())) {
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
					return;
				}
		}
		throw new AssertionError("no tool " + sItem);
	}
}
