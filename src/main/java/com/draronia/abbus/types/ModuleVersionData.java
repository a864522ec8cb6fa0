package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

/**
 * This is for recording different data version.
 */
public class ModuleVersionData implements AbType {

	/**
	 * module name
	 */
	public String moduleName;
	
	/**
	 *module version 
	 */
	public int version;
	
}
