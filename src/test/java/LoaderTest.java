import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

/**
 * The loader page (IDTest): it reads jsetup/login.txt and jsetup/version.txt from the server,
 * checks the client files the CLASSPATH names and opens the portal page.
 */
class LoaderTest {

	@Test
	void loaderOpensThePortalWithTheLogonImageOfLoginTxt() throws Exception {
		try (PortalHarness h = new PortalHarness()) {
			Path root = h.server.getWorkRoot();
			// login.txt names this image and its 300 x 200 size.
			ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", root.resolve("html/logon-test.png").toFile());
			Files.writeString(root.resolve("jsetup/login.txt"), "# <login image> <width> <height> <extra width>\nhtml/logon-test.png 300 200 0\n");
			h.open("loader.html");
			AppletHost portal = waitPortal();
			LxPortal p = (LxPortal) portal.getApplets().nextElement();
			// the logon panel takes the image's size (plus its margins)
			front f = (front) PortalHarness.find(p, front.class, null);
			assertEquals(new Dimension(310, 251), f.getPreferredSize());
			leave(p, portal);
			h.host.dispose();
		}
	}

	@Test
	void clientFilesTheClassPathNamesAreCheckedAgainstVersionTxt() throws Exception {
		String sClassPath = System.getProperty("java.class.path");
		try (PortalHarness h = new PortalHarness()) {
			Path dir = Files.createTempDirectory("client");
			Path jar = dir.resolve("portal-client.jar");
			Files.write(jar, new byte[1234]);
			// version.txt holds the modification time in seconds, e.g. 1700000000123 ms gives
			// 1700000000.
			long lTime = Files.getLastModifiedTime(jar).toMillis() / 1000;
			// Adds the jar so the loader checks it; the old class path is restored in finally.
			System.setProperty("java.class.path", sClassPath + java.io.File.pathSeparator + jar);
			Path version = h.server.getWorkRoot().resolve("jsetup/version.txt");

			// up to date: the portal opens
			Files.writeString(version, "portal-client.jar " + lTime + " 1234\n");
			h.open("loader.html");
			AppletHost portal = waitPortal();
			leave((LxPortal) portal.getApplets().nextElement(), portal);
			h.host.dispose();

			// the server has a newer one: the file is named, and the installer offers the
			// CLASSPATH's directory
			Files.writeString(version, "portal-client.jar " + (lTime + 3600) + " 1234\n");
			h.open("loader.html");
			PortalHarness.waitFor(() -> PortalHarness.window("Portal Not Loaded") != null, "message on the client file");
			Window msg = PortalHarness.window("Portal Not Loaded");
			assertTrue(awtText(msg).contains(jar + ": server file more recent"), awtText(msg));
			msg.dispatchEvent(new WindowEvent(msg, WindowEvent.WINDOW_CLOSING));
			PortalHarness.waitFor(() -> PortalHarness.window("Install Portal client files") != null, "installer");
			Dialog inst = (Dialog) PortalHarness.window("Install Portal client files");
			// The directory is shown with a trailing separator, followed by a space.
			assertTrue(awtText(inst).contains(dir + java.io.File.separator + " "), awtText(inst));
			Button cancel = (Button) PortalHarness.find(inst, Button.class, c -> "Cancel".equals(((Button) c).getLabel()));
			// The action event goes straight to the AWT button.
			cancel.dispatchEvent(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED, "Cancel"));
			PortalHarness.waitFor(() -> !inst.isShowing(), "installer closed");
			assertNull(portalHost(), "no portal opened");
			h.host.dispose();
		}
		finally {
			System.setProperty("java.class.path", sClassPath);
		}
	}

	/** Waits for the portal page the loader opens, and its logon panel. */
	private static AppletHost waitPortal() throws Exception {
		PortalHarness.waitFor(() -> portalHost() != null, "the portal page");
		LxPortal p = (LxPortal) portalHost().getApplets().nextElement();
		PortalHarness.waitFor(() -> PortalHarness.find(p, JPasswordField.class, null) != null, "logon panel");
		return portalHost();
	}

	/** @return the showing browser window with the portal, null if there is none */
	private static AppletHost portalHost() {
		for (Window w : Window.getWindows())
			if (w instanceof AppletHost && w.isShowing()) {
				Applet a = (Applet) ((AppletHost) w).getApplets().nextElement();
				if (a instanceof LxPortal)
					return (AppletHost) w;
			}
		return null;
	}

	/** @return the texts of the AWT labels and text components inside c */
	private static String awtText(Component c) {
		// Each text ends in a space so texts of neighbouring components stay apart.
		String s = c instanceof Label ? ((Label) c).getText() + " " : c instanceof TextComponent ? ((TextComponent) c).getText() + " " : "";
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				s += awtText(k);
		return s;
	}

	/** Leaves the portal page: the browser stops and destroys the applet and closes its window. */
	private static void leave(LxPortal p, AppletHost portal) throws Exception {
		// Lets pending events run before the applet is stopped.
		PortalHarness.onEdt(() -> {});
		p.stop();
		p.destroy();
		portal.dispose();
	}
}
