/*
 * Single-method contract for objects that can be told to reload their content.
 */
package com.draronia.abbus.interfaces;

public interface Refreshable {
	public void refresh();
}
