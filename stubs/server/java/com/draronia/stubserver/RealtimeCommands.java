// Small working replacement for the app's servers: the commands of the real-time buses and journey reports (issue 9).
package com.draronia.stubserver;

final class RealtimeCommands {

	private RealtimeCommands() {
	}

	static void register() {
	}
}
