/*
 * Marker interface with no members; Parser implementations return types that implement it.
 */
package com.draronia.common.types;

public interface AbType {
}
