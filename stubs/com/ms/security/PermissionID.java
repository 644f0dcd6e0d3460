/*
 * Stand-in for com.ms.security.PermissionID of the Microsoft Java VM: names a permission that
 * PolicyEngine.assertPermission asserts. Only SYSTEM is used.
 */
package com.ms.security;

/**
 * A permission identifier of the Microsoft VM.
 */
public final class PermissionID {
	/** Full system access. */
	public static final PermissionID SYSTEM = new PermissionID("SYSTEM");

	private final String sName;

	private PermissionID(String name) {
		sName = name;
	}

	/** @return the permission's name */
	public String toString() {
		return sName;
	}
}
