// Small working replacement for the app's servers: search.c's getCueWords, whose "type" picks the kind of
// suggestion (3 transfer places, 4 lines, 5 stations); each area registers the types it answers.
package com.draronia.stubserver;

import java.util.HashMap;
import java.util.Map;

final class SearchCommands {

	/** type → handler. */
	static final Map<String, Command> CUE_WORDS = new HashMap<String, Command>();

	private SearchCommands() {
	}

	static void register() {
		StubServer.register(StubServer.PATH_SEARCH, "getCueWords", request -> {
			Command byType = CUE_WORDS.get(request.get("type"));
			return byType != null ? byType.run(request) : Xml.status(400, "未知类型");
		});
	}
}
