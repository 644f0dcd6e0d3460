/*
 * Stand-in for netscape.security.PrivilegeManager of the Netscape browser's Java VM, where a
 * signed applet asked for privileges beyond the sandbox. Outside that browser the code runs
 * with the privileges of its own JVM, so there is nothing to enable and the request succeeds;
 * the JVM's own access control (AccessController) then applies, as on any non-Netscape JVM.
 */
package netscape.security;

/**
 * Grants privilege targets to the calling code.
 */
public final class PrivilegeManager {
	private PrivilegeManager() {}

	/**
	 * Enables a privilege target ("UniversalFileAccess", ...). Without the Netscape VM there is
	 * no privilege sandbox, so this returns normally.
	 * @param target the privilege target
	 * @throws ForbiddenTargetException when the target is refused (never here)
	 */
	public static void enablePrivilege(String target) throws ForbiddenTargetException {
	}
}
