// Small working replacement for the app's servers: the commands of the offline data packages and the subway (issue 11).
package com.draronia.stubserver;

final class OfflineCommands {

	private OfflineCommands() {
	}

	static void register() {
	}
}
