package com.eltanix.common;

/**
 * Version of the voice input client, shown on the debug panel.
 */
public class ClientVersion {
	public static String version = "1.0";
}
