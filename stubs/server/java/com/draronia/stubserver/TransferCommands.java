// Small working replacement for the app's servers: the commands of the transfer jobs (issue 8): trip plans, station selection, notices' extras.
package com.draronia.stubserver;

final class TransferCommands {

	private TransferCommands() {
	}

	static void register() {
	}
}
