/*
 * Holds the permission name string used for push messages.
 */
package com.draronia.abbus.bus;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.draronia.abbus.bus.permission.JPUSH_MESSAGE";
	}
}
