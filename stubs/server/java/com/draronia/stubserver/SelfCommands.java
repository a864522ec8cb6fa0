// Small working replacement for the app's servers: the commands of the the me tab's remaining jobs (issue 13): tasks, feedback, discounts, chat prompts.
package com.draronia.stubserver;

final class SelfCommands {

	private SelfCommands() {
	}

	static void register() {
	}
}
