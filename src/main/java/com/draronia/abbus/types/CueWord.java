/*
 * An empty marker base type that CueWordLine and CueWordStation extend to share the AbType role.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class CueWord implements AbType {

}
