/*
 * Declares an empty public class with no fields or methods.
 */
package com.draronia.abbus.manager;

public class GoablVarManager {
}
