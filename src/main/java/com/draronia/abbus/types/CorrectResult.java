/*
 * Carries only an HttpResult holding a response's status and message.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;

public class CorrectResult implements AbType {
    public HttpResult mHttpResult = new HttpResult();
}
