/*
 * Stand-in for netscape.javascript.JSObject of the browser's Java plug-in (LiveConnect):
 * the Java view of a JavaScript object of the page that holds the applet.
 * Only the members the portal calls. The browser stand-in registers the page's window
 * object with setWindow; getWindow hands it back.
 */
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object of the page, seen from Java.
 */
public abstract class JSObject {
	/** The page's window object, registered by the browser stand-in. */
	private static JSObject jsWindow = null;

	/**
	 * Returns a named member of this object.
	 * @param name the member's name
	 * @return the member's value
	 */
	public abstract Object getMember(String name);

	/**
	 * Sets a named member of this object.
	 * @param name the member's name
	 * @param value the new value
	 */
	public abstract void setMember(String name, Object value);

	/**
	 * Calls a method of this object.
	 * @param methodName the method's name
	 * @param args the arguments
	 * @return the method's result
	 */
	public abstract Object call(String methodName, Object[] args);

	/**
	 * Evaluates a JavaScript expression in the context of this object.
	 * @param s the expression
	 * @return its value
	 */
	public abstract Object eval(String s);

	/**
	 * Returns the window object of the page that holds the applet.
	 * @param applet the applet
	 * @return the page's window object
	 * @throws JSException when no page window is available
	 */
	public static JSObject getWindow(Applet applet) throws JSException {
		// The applet argument is ignored and one shared window is returned, unlike the plug-in's
		// per-page lookup.
		if (jsWindow == null)
			throw new JSException("No page window available");
		return jsWindow;
	}

	/**
	 * Registers the page's window object (called by the browser stand-in).
	 * @param w the window object, null to remove it
	 */
	public static void setWindow(JSObject w) {
		jsWindow = w;
	}
}
