/*
 * A typed list of AbType items that is itself an AbType, so groups can be nested or returned
 * wherever an AbType is expected.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.Collection;

public class Group<T extends AbType> extends ArrayList<T> implements AbType {
    private static final long serialVersionUID = 17457878L;
    public Group() {
    }

    public Group(Collection<T> collection) {
        super(collection);
    }

}
