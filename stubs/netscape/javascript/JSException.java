/*
 * Stand-in for netscape.javascript.JSException of the browser's Java plug-in (LiveConnect):
 * thrown when a JavaScript operation fails.
 */
package netscape.javascript;

/**
 * A failed JavaScript operation.
 */
@SuppressWarnings("serial")
public class JSException extends RuntimeException {
	/**
	 * @param message what failed
	 */
	public JSException(String message) {
		super(message);
	}
}
