/*
 * Keeps one cacheable flag, false until setCacheable turns it on, and reports it through the
 * Cacheable interface; insertTrasferCache tests that same flag for the given transfer list and
 * table tag.
 */
package com.draronia.abbus.trasfercache;

import com.draronia.abbus.transfer.TransferListResult;
import com.draronia.common.http.cache.Cacheable;

public class TransferCacheManager implements Cacheable {

    private boolean mIsCacheable = false;

    @Override
    public boolean isCacheable() {
        return mIsCacheable;
    }

    public void setCacheable( boolean isCacheable ) {
        this.mIsCacheable = isCacheable;
    }

    public void insertTrasferCache( TransferListResult transferListResult, String tableTag ) {
        if ( isCacheable() ) {

        }
    }
}
