/*
 * AbException subtype whose no-argument constructor supplies a fixed Chinese default message,
 * while the other constructor passes the caller's message.
 */
package com.draronia.common.error;

public class LocationException extends AbException {
    private static final long serialVersionUID = 1L;
    
    public LocationException(){
    	super("无法定位.");
    }
    
    public LocationException(String msg){
    	super(msg);
    }
    
}
