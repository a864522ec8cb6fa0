/*
 * Checked AbException subtype that passes only a message string to its superclass.
 */
package com.draronia.common.error;

public class AbCredentialsException extends AbException {
    private static final long serialVersionUID = 1L;
    
    public AbCredentialsException(String msg) {
        super(msg);
    }
    
}
