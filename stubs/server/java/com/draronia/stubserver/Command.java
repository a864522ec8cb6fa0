// Small working replacement for the app's servers: one m= command, answering with an XML document.
package com.draronia.stubserver;

public interface Command {
	String run(Request request);
}
