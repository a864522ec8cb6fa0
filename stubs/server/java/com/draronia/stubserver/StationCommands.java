// Small working replacement for the app's servers: the commands of the station jobs (issue 7): station search, nearby stations, station detail.
package com.draronia.stubserver;

final class StationCommands {

	private StationCommands() {
	}

	static void register() {
	}
}
