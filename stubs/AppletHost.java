/*
 * Stand-in for a web browser with the Java plug-in: it does the host's part for the portal's
 * applets (LxPortal on the portal page, IDTest on the loader page) and no more.
 * Given a page URL with an explicit port, e.g. http://localhost:8080/portal.html, it GETs the page
 * from the LXMP server stand-in, reads its <applet code width height> tag and <param>s, opens a
 * window, creates the applet by class name (from the class path), gives it an AppletStub and an
 * AppletContext, and calls init() and start(); closing the window calls stop() and destroy().
 * The page's JavaScript window is a JSObject registered with JSObject.setWindow: members
 * navigator.appName, document.cookie (kept per host in ~/.appletHost/<host>.cookies),
 * document.title (the window title), and the pages' functions loginSize(w,h), openPortal(w,h,x),
 * closePortal(msg), installOrRun(b).
 *
 * Usage: java --limit-modules java.se -Djava.security.policy=stubs/portal.policy AppletHost <page URL>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 * A browser window showing one page's applet.
 */
@SuppressWarnings({ "serial", "deprecation", "removal" })
public class AppletHost extends JFrame implements AppletStub, AppletContext {
	private static final Pattern pAttribute = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	/** Number of open host windows; the program ends when the last one closes. */
	private static int iWindows = 0;
	private URL docBase;
	private URL codeBase;
	private Hashtable htParams = new Hashtable();
	private Hashtable htStreams = new Hashtable();
	private Applet applet;
	private String sAppletName;
	private boolean bActive = false;
	private JLabel jlStatus = new JLabel(" ");
	private File fCookies;
	private Properties pCookies = new Properties();

	/**
	 * @param args the page URL
	 */
	public static void main(String[] args) throws Exception {
		new AppletHost(new URL(args[0]), 0, 0);
	}

	/**
	 * Opens a page in a new window and starts its applet.
	 * @param page the page URL
	 * @param iWidth width of the applet area, 0 for the tag's width
	 * @param iHeight height of the applet area, 0 for the tag's height
	 * @throws IOException when the page cannot be read or has no applet
	 */
	public AppletHost(URL page, int iWidth, int iHeight) throws Exception {
		super(page.toString());
		docBase = page;
		InputStream is = page.openStream();
		String sPage = new String(is.readAllBytes(), "ISO-8859-1");
		is.close();
		Matcher mTitle = Pattern.compile("(?is)<title>(.*?)</title>").matcher(sPage);
		if (mTitle.find())
			setTitle(mTitle.group(1).trim());
		Matcher m = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(sPage);
		if (!m.find())
			throw new IOException("no applet on page " + page);
		Hashtable htTag = attributes(m.group(1));
		Matcher mParam = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(m.group(2));
		while (mParam.find()) {
			Hashtable htParam = attributes(mParam.group(1));
			htParams.put(((String) htParam.get("name")).toLowerCase(), htParam.get("value"));
		}
		String sCodeBase = (String) htTag.get("codebase");
		codeBase = new URL(docBase, sCodeBase == null ? "." : sCodeBase);
		sAppletName = (String) htTag.get("name");
		String sCode = ((String) htTag.get("code")).replaceFirst("\\.class$", "");
		if (iWidth <= 0 || iHeight <= 0) {
			iWidth = Integer.parseInt((String) htTag.get("width"));
			iHeight = Integer.parseInt((String) htTag.get("height"));
		}

		fCookies = new File(System.getProperty("user.home"), ".appletHost/" + docBase.getHost() + ".cookies");
		if (fCookies.exists()) {
			FileInputStream fis = new FileInputStream(fCookies);
			pCookies.load(fis);
			fis.close();
		}
		JSObject.setWindow(new PageObject("window"));

		applet = (Applet) Class.forName(sCode).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		getContentPane().add(applet, BorderLayout.CENTER);
		getContentPane().add(jlStatus, BorderLayout.SOUTH);
		sizeApplet(iWidth, iHeight);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setVisible(true);
		iWindows++;
		new Thread("applet-" + sCode) {
			public void run() {
				applet.init();
				applet.start();
				bActive = true;
			}
		}.start();
	}

	/** @return the name/value pairs of a tag's attributes, names in lower case */
	private static Hashtable attributes(String sTag) {
		Hashtable ht = new Hashtable();
		Matcher m = pAttribute.matcher(sTag);
		while (m.find()) {
			String sValue = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			ht.put(m.group(1).toLowerCase(), sValue);
		}
		return ht;
	}

	/** Stops and destroys the applet and closes the window. */
	private void close() {
		bActive = false;
		applet.stop();
		applet.destroy();
		dispose();
		if (--iWindows <= 0)
			System.exit(0);
	}

	/** Opens the portal page beside this page in a new window. */
	private void openPortal(int iWidth, int iHeight) {
		try {
			new AppletHost(new URL(docBase, "portal.html"), iWidth, iHeight);
		}
		catch (Exception e) {
			System.out.println("AppletHost: cannot open the portal page: " + e);
		}
	}

	/** @return the cookies of this host as document.cookie shows them */
	private String getCookies() {
		String sCookies = "";
		for (Iterator it = pCookies.keySet().iterator(); it.hasNext();) {
			String sName = (String) it.next();
			sCookies += (sCookies.length() > 0 ? "; " : "") + sName + "=" + pCookies.getProperty(sName);
		}
		return sCookies;
	}

	/**
	 * Sets or (with an expiry date in the past) deletes one cookie, as assigning document.cookie
	 * does: "name=value[; expires=date][; path=...]", and saves the host's cookies.
	 */
	private void setCookie(String sCookie) {
		String[] sParts = sCookie.split(";");
		int i = sParts[0].indexOf('=');
		String sName = sParts[0].substring(0, i).trim();
		pCookies.setProperty(sName, sParts[0].substring(i + 1).trim());
		// Only the expires attribute is read here; path, domain, secure and max-age are dropped,
		// whereas a browser keeps each of them and honours max-age.
		for (int j = 1; j < sParts.length; j++) {
			String sPart = sParts[j].trim();
			if (sPart.toLowerCase().startsWith("expires=")) {
				try {
					Date dExpires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(sPart.substring(8));
					if (dExpires.before(new Date()))
						pCookies.remove(sName);
				}
				catch (java.text.ParseException e) {
					System.out.println("AppletHost: bad cookie date " + sPart);
				}
			}
		}
		try {
			fCookies.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fCookies);
			pCookies.store(fos, "cookies of " + docBase.getHost());
			fos.close();
		}
		catch (IOException e) {
			System.out.println("AppletHost: cannot save cookies: " + e);
		}
	}

	/**
	 * An object of the page's JavaScript: the window, its navigator or its document.
	 */
	class PageObject extends JSObject {
		private String sName;

		PageObject(String name) {
			sName = name;
		}

		public Object getMember(String name) {
			String sMember = sName + "." + name;
			if (sMember.equals("window.navigator") || sMember.equals("window.document"))
				return new PageObject(name);
			// A fixed value in this stub; a browser gives its own application name here.
			if (sMember.equals("navigator.appName"))
				return "Netscape";
			if (sMember.equals("document.cookie"))
				return getCookies();
			if (sMember.equals("document.title"))
				return getTitle();
			return null;
		}

		public void setMember(String name, Object value) {
			String sMember = sName + "." + name;
			if (sMember.equals("document.cookie"))
				setCookie(String.valueOf(value));
			else if (sMember.equals("document.title"))
				setTitle(String.valueOf(value));
			else
				throw new netscape.javascript.JSException("cannot set " + sMember);
		}

		public Object call(String methodName, Object[] args) {
			if (methodName.equals("loginSize")) {
				appletResize(((Number) args[0]).intValue(), ((Number) args[1]).intValue());
			}
			else if (methodName.equals("openPortal")) {
				openPortal(((Number) args[0]).intValue() + ((Number) args[2]).intValue(), ((Number) args[1]).intValue());
			}
			else if (methodName.equals("closePortal")) {
				JOptionPane.showMessageDialog(AppletHost.this, args[0], "Portal Not Loaded", JOptionPane.ERROR_MESSAGE);
				SwingUtilities.invokeLater(() -> close());
			}
			else if (methodName.equals("installOrRun")) {
				// true asks for the client installation, which has no place here; false runs the portal
				if (Boolean.TRUE.equals(args[0]))
					System.out.println("AppletHost: no client installation here");
				else
					openPortal(0, 0);
			}
			else
				throw new netscape.javascript.JSException(methodName + " is not a function");
			return null;
		}

		public Object eval(String s) {
			// A browser's JSObject.eval runs the script in the page; this stub runs none and
			// always throws.
			throw new netscape.javascript.JSException("eval is not supported: " + s);
		}
	}

	// ---- AppletStub ----

	public boolean isActive() {
		return bActive;
	}

	public URL getDocumentBase() {
		return docBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) htParams.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/** Resizes the applet area and the window around it. */
	public void appletResize(final int width, final int height) {
		SwingUtilities.invokeLater(() -> sizeApplet(width, height));
	}

	/** Sizes the applet (eApplet takes its preferred size from setSize) and fits the window to it. */
	private void sizeApplet(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		applet.setSize(width, height);
		pack();
		applet.validate();
	}

	// ---- AppletContext ----

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name.equals(sAppletName) ? applet : null;
	}

	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	/**
	 * Opens a page with an applet of this server in a new window; any other page is only logged.
	 */
	public void showDocument(URL url, String target) {
		// A browser would load any URL into the named target. Here only a page of the same host
		// and port opens, always in a new window. Any other URL, or a page that fails to open, is
		// only logged.
		if (url.getHost().equals(docBase.getHost()) && url.getPort() == docBase.getPort()) {
			try {
				new AppletHost(url, 0, 0);
				return;
			}
			catch (Exception e) {
			}
		}
		System.out.println("AppletHost: showDocument " + url + " in " + target);
	}

	public void showStatus(String status) {
		jlStatus.setText(status);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null)
			htStreams.remove(key);
		else
			htStreams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream) htStreams.get(key);
	}

	public Iterator getStreamKeys() {
		return htStreams.keySet().iterator();
	}
}
