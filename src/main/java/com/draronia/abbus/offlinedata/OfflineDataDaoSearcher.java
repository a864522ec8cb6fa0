/*
 * Declares a public class in this package that has no fields or methods.
 */
package com.draronia.abbus.offlinedata;

public class OfflineDataDaoSearcher {
	
}
