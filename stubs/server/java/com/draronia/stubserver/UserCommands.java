// Small working replacement for the app's servers: the commands of the the user centre and green trip (issue 12).
package com.draronia.stubserver;

final class UserCommands {

	private UserCommands() {
	}

	static void register() {
	}
}
