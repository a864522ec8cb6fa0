/*
 * Empty base type tying stations to AbType and Parcelable together.
 */
package com.draronia.abbus.station;

import android.os.Parcelable;

import com.draronia.common.types.AbType;

public abstract class StationAbstract implements AbType, Parcelable {

}
