/*
 * Stand-in for netscape.security.ForbiddenTargetException of the Netscape browser's Java VM:
 * thrown by PrivilegeManager.enablePrivilege when the user or policy refuses a privilege.
 */
package netscape.security;

/**
 * A refused privilege target.
 */
@SuppressWarnings("serial")
public class ForbiddenTargetException extends RuntimeException {
	/** Default constructor. */
	public ForbiddenTargetException() {
		super();
	}

	/**
	 * @param message the refused target
	 */
	public ForbiddenTargetException(String message) {
		super(message);
	}
}
