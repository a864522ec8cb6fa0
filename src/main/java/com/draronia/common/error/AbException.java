/*
 * Checked base exception that the other types here extend; public mStatus and mExtra carry extra
 * data, and only the two-argument constructor sets mExtra.
 */
package com.draronia.common.error;

public class AbException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public int mStatus;
    public String mExtra;
    
    public AbException(String msg) {
        super(msg);
    }
    
    public AbException(String msg, String extra) {
        super(msg);
        mExtra = extra;
    }
    
}
