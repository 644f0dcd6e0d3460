import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The user's portal options (Customize Portal: ProfileMain, OptionPanel; LxPortal.initParams) and
 * the optional services and partners (Parameters, profiles/admin/options.txt).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OptionsTest {

	/** Runs first: Parameters reads options.txt once, at its first use in the program. */
	@Test
	@Order(1)
	void servicesAndPartnersAreReadAtUseAndSaved() throws Exception {
		// The component list and options.txt are both written before the portal opens, so the
		// first logon and the first use of Parameters read the edited files.
		try (PortalHarness h = new PortalHarness()) {
			// the tree's component list: the Health Check service is optional (an attributes
			// element makes the list check its components' install setting)
			Path components = h.server.getWorkRoot().resolve("ComponentList.xml");
			// Both replacements are needed. The empty attributes element switches the install
			// check on, and the name ties the optional entry to the service folder.
			Files.writeString(components, Files.readString(components).replace("<servchannels>", "<servchannels><attributes/>")
					.replace("install=\"optional\"", "install=\"optional\" name=\"ServiceFolder\""));
			Path options = h.server.getWorkRoot().resolve("profiles/admin/options.txt");
			// The counts match the entries that follow. One line is stored as "#!" plus Base64 and
			// the rest are plain, so reading accepts both forms.
			Files.write(options, List.of("count;services;1", "count;partners;3",
					"#!" + b64("partner;0;Direct"), "partner;1;Reseller", "partner;1;Other",
					"service;0;Health Check"));
			LxPortal p = h.openPortal();
			try {
				TestTree tt = DesktopTest.desktop(h, p);
				// the tree's component list leaves the disabled optional service out of Add > Services
				assertFalse(addMenu(p, tt).contains("Health Check"));
				// the first partner flagged 1 is the customer's partner
				assertTrue(new CustomerDetails(LxPortal.lxmpLogin, p).getServiceDetails(null).contains("Reseller"));

				// A fresh Parameters holds no edits yet, so dataChanged starts false.
				Parameters params = new Parameters();
				assertFalse(params.dataChanged());
				params.saveServiceData(new Object[][] { { "Health Check", Boolean.TRUE } });
				// Selecting partner 0 flags Direct with 1 and clears the flag on every other
				// partner.
				params.setSelectedPartner(0);
				// Reseller is already listed, so it is refused and the partner count stays at 3.
				assertFalse(params.addPartner("Reseller"));
				assertTrue(params.dataChanged());
				assertTrue(params.saveData());
				List<String> lines = new ArrayList<String>();
				// After saving, every non-empty line is two marker characters followed by UTF-8
				// Base64, so the first two characters are dropped before decoding.
				for (String s : Files.readAllLines(options))
					if (s.length() > 0)
						lines.add(new String(Base64.getDecoder().decode(s.substring(2)), StandardCharsets.UTF_8));
				// The line order and both counts are kept; only the 0/1 flags change.
				assertEquals(List.of("count;services;1", "count;partners;3", "partner;1;Direct", "partner;0;Reseller",
						"partner;0;Other", "service;1;Health Check"), lines);

				// the next use sees the saved values: the partner at once, the service in the next logon's tree
				assertEquals("Direct", new Parameters().getPartnerName());
				// The partner change shows without a new logon.
				assertTrue(new CustomerDetails(LxPortal.lxmpLogin, p).getServiceDetails(null).contains("Direct"));
				// The service appears in the Add menu only after a new logon builds the tree.
				DesktopTest.press(DesktopTest.button(menu(p), "Logout"));
				PortalHarness.waitFor(() -> LxPortal.ISLOGGEDOUT, "logout");
				tt = DesktopTest.desktop(h, p);
				assertTrue(addMenu(p, tt).contains("Health Check"));
			}
			finally {
				// The portal is always left, even when an assertion fails, so the next test starts
				// clean.
				DesktopTest.leave(h, p);
			}
		}
	}

	@Test
	void savedOptionsApplyAtTheNextLogon() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			Path params = h.server.getWorkRoot().resolve("profiles/admin/CustomParams.txt");
			// A fresh directory, so the log files checked below can only come from this logon.
			Path logs = Files.createTempDirectory("logs");
			LxPortal p = h.openPortal();
			try {
				DesktopTest.desktop(h, p);
				assertTrue(LxPortal.isDefaultConnectionAllowed);
				assertNotNull(PortalHarness.field(PortalHarness.field(p, "deskTop"), "wpap"));
				// Customize Portal: untick Import Connection(s) and apply
				JInternalFrame f = customize(p);
				// Index 0 of jcbArr is the Import Connection(s) box. Pressing it toggles that box.
				JCheckBox cb = ((JCheckBox[]) PortalHarness.field(PortalHarness.find(f, OptionPanel.class, null), "jcbArr"))[0];
				DesktopTest.press(cb);
				DesktopTest.press(ConfigurationTest.button(f, "Apply"));
				assertFalse(LxPortal.isDefaultConnectionAllowed);
				// Apply writes CustomParams.txt at once, not at logout.
				assertTrue(Files.readAllLines(params).contains("defaultconnection = false"));

				// the wallpaper off and a debug log are set in the file; the next logon applies all
				List<String> lines = new ArrayList<String>(Files.readAllLines(params));
				// Any existing debug line is removed so the file holds exactly one.
				lines.removeIf(s -> s.startsWith("debug"));
				lines.add("debug = 1, 2, " + logs);
				lines.add("background = off");
				Files.write(params, lines);
				// These hand edits take effect only at the next logon.
				relogon(h, p);
				assertFalse(LxPortal.isDefaultConnectionAllowed);
				assertNull(LxPortal.imgBackground);
				assertNull(PortalHarness.field(PortalHarness.field(p, "deskTop"), "wpap"));
				// The log is named after the user, Portal-admin.log, inside the configured
				// directory.
				assertTrue(Files.readString(logs.resolve("Portal-admin.log")).contains("logging for user admin started"));

				// saving again keeps the wallpaper off
				f = customize(p);
				// Pressing the same box again turns Import Connection(s) back on.
				cb = ((JCheckBox[]) PortalHarness.field(PortalHarness.find(f, OptionPanel.class, null), "jcbArr"))[0];
				DesktopTest.press(cb);
				DesktopTest.press(ConfigurationTest.button(f, "Apply"));
				// Apply rewrites the file and must carry over the background line, which the panel
				// does not show.
				assertTrue(Files.readAllLines(params).contains("background = off"), "" + Files.readAllLines(params));
				relogon(h, p);
				assertNull(LxPortal.imgBackground);
				assertTrue(LxPortal.isDefaultConnectionAllowed);
				// the old log is kept as .olg
				assertTrue(Files.exists(logs.resolve("Portal-admin.olg")));
			}
			finally {
				DesktopTest.leave(h, p);
			}
		}
	}

	@Test
	void badOptionFilesAreReportedAtLogon() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			Path params = h.server.getWorkRoot().resolve("profiles/admin/CustomParams.txt");
			Path logs = Files.createTempDirectory("logs");
			LxPortal p = h.openPortal();
			try {
				// The log directory does not exist, so logging is refused and the message names
				// the path.
				Files.write(params, List.of("debug = 1, 2, " + logs.resolve("missing")));
				DesktopTest.desktop(h, p);
				assertTrue(h.waitMessage("Logging facility not enabled").contains("missing"));

				// With an empty path, debugging stays off, so debugMode stays 0.
				Files.write(params, List.of("debug = 1, 2, "));
				relogon(h, p);
				h.waitMessage("Please select a path for log file");
				assertEquals(0, LxPortal.debugMode);

				// Without the file, the logon reports it and the built-in defaults apply.
				Files.delete(params);
				relogon(h, p);
				h.waitMessage("Failed to process configuration file profiles/admin/CustomParams.txt");
				// the defaults stay
				assertTrue(LxPortal.useTaskExecutor && !LxPortal.isDefaultConnectionAllowed);
			}
			finally {
				DesktopTest.leave(h, p);
			}
		}
	}

	/**
	 * Encodes one options.txt line in the form the saved file uses.
	 */
	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static LsTopMenu menu(LxPortal p) throws Exception {
		return (LsTopMenu) PortalHarness.field(PortalHarness.field(p, "deskTop"), "menuBar");
	}

	/** Logs out with the toolbar's Logout button and logs on again. */
	private static void relogon(PortalHarness h, LxPortal p) throws Exception {
		DesktopTest.press(DesktopTest.button(menu(p), "Logout"));
		PortalHarness.waitFor(() -> LxPortal.ISLOGGEDOUT, "logout");
		DesktopTest.desktop(h, p);
	}

	/** Opens the Customize Portal tool from the Tools menu. */
	private static JInternalFrame customize(LxPortal p) throws Exception {
		DesktopTest.choose(menu(p), "Tools", "Customize Portal");
		return DesktopTest.frame(DesktopTest.pane(p), "Customize Portal");
	}

	/** @return the names in the Add > Services menu of the tree's root, from the File menu */
	private static List<String> addMenu(LxPortal p, TestTree tt) throws Exception {
		// An array, so the lambda can assign to it.
		JMenu[] file = new JMenu[1];
		List<String> names = new ArrayList<String>();
		DesktopTest.select(p, (Folder) PortalHarness.field(tt, "lxf"));
		PortalHarness.onEdt(() -> {
			LsTopMenu m;
			try {
				m = menu(p);
			}
			catch (Exception e) {
				// The lambda cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException(e);
			}
			file[0] = m.getJMenuBar().getMenu(0);
			// Selecting the menu fires its menu listeners so its items match the folder selected
			// above. It is deselected after the read.
			file[0].setSelected(true);
			for (Component c : file[0].getMenuComponents())
				if (c instanceof JMenu && ((JMenu) c).getText().equals("Add"))
					for (Component s : ((JMenu) c).getMenuComponents())
						if (s instanceof JMenu && ((JMenu) s).getText().equals("Services"))
							for (Component i : ((JMenu) s).getMenuComponents())
								names.add(((JMenuItem) i).getText());
			file[0].setSelected(false);
		});
		return names;
	}
}
