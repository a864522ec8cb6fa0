/*
 * Wraps one boolean that tells whether private collecting is available; it reads false until the
 * setter is called.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class ResultOfPrivateConfig implements AbType {

    private boolean mIsValiable;

    public void setPrivateCollectAvaliable(boolean valiable) {
        mIsValiable = valiable;
    }

    public boolean getPrivateCollectAvaliable() {
        return mIsValiable;
    }

}
