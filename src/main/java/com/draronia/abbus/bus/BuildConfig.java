package com.draronia.abbus.bus;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
