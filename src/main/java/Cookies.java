import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Access to the page that holds the portal through its JavaScript window: reads and writes
 * the page's cookies (document.cookie) and sets the page title (document.title).
 * Without a reachable page nothing is read or written.
 */
public class Cookies {
	private Cookies() {}

	/**
	 * Returns the value of a cookie of the page.
	 * @param applet the portal
	 * @param sName the cookie's name
	 * @return the value, null if the cookie or the page is not there
	 */
	public static String getCookies(LxPortal applet, String sName) {
		JSObject doc = getDocument(applet);
		if (doc == null)
			return null;
		// Without a cookie member nothing is read.
		Object o = doc.getMember("cookie");
		if (o == null)
			return null;
		// Entries are split on ';' and trimmed; the first one whose name matches exactly,
		// case-sensitive, wins.
		String[] asCookie = o.toString().split(";");
		for (int i = 0; i < asCookie.length; i++) {
			String s = asCookie[i].trim();
			int iPos = s.indexOf('=');
			// iPos > 0 skips entries without a name. The value is returned undecoded and may
			// itself contain '='.
			if (iPos > 0 && s.substring(0, iPos).trim().equals(sName))
				return s.substring(iPos + 1);
		}
		return null;
	}

	/**
	 * Sets a cookie of the page for the whole site.
	 * @param applet the portal
	 * @param sName the cookie's name
	 * @param sValue the value
	 * @param iDays the days the cookie is kept
	 */
	public static void setCookies(LxPortal applet, String sName, String sValue, int iDays) {
		JSObject doc = getDocument(applet);
		if (doc == null)
			return;
		// Locale.US and GMT give the fixed English day and month names that the expires attribute
		// expects.
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		// 24L makes the product long, so large day counts do not overflow int. Zero or negative
		// days give an expiry now or past, which drops the cookie.
		String sExpires = df.format(new Date(System.currentTimeMillis() + iDays * 24L * 3600L * 1000L));
		// Name and value are written unencoded, so a ';' in the value ends it early.
		doc.setMember("cookie", sName + "=" + sValue + "; expires=" + sExpires + "; path=/");
	}

	/**
	 * Sets the title of the page.
	 * @param applet the portal
	 * @param sTitle the title
	 */
	public static void setDocTitle(LxPortal applet, String sTitle) {
		JSObject doc = getDocument(applet);
		if (doc != null)
			doc.setMember("title", sTitle);
	}

	/** @return the page's document object, null if the page cannot be reached */
	private static JSObject getDocument(LxPortal applet) {
		try {
			// A JSException, such as when no page window can be reached, yields null, making every
			// public method a no-op.
			Object o = JSObject.getWindow(applet).getMember("document");
			return (o instanceof JSObject) ? (JSObject) o : null;
		} catch (JSException e) {
			return null;
		}
	}
}
