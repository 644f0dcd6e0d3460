/*
 * Stand-in for com.ms.security.PolicyEngine of the Microsoft Java VM, where trusted code asserted
 * a permission before a privileged action. The code takes that path only when java.vendor starts
 * with "M" (NetworkUtilities.ValidateAccess); on any other JVM it is not reached. There is no
 * Microsoft policy engine here, so asserting does nothing and the JVM's own checks apply.
 */
package com.ms.security;

/**
 * Asserts permissions for the calling code.
 */
public final class PolicyEngine {
	private PolicyEngine() {}

	/**
	 * Asserts a permission for the caller; nothing to do outside the Microsoft VM.
	 * @param id the permission
	 */
	public static void assertPermission(PermissionID id) {
	}
}
