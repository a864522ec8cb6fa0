/*
 * Result type with no fields; only its type carries meaning.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class OperationResult implements AbType {

	public OperationResult() {
	}

}
