// Small working replacement for the app's servers: the commands of the line jobs (issue 6): line search, line detail, line coordinates.
package com.draronia.stubserver;

final class LineCommands {

	private LineCommands() {
	}

	static void register() {
	}
}
