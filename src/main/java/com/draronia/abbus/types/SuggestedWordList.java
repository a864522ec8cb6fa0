/*
 * Collects suggested keyword stations in insertion order and declares itself cacheable to the HTTP
 * cache layer.
 */
package com.draronia.abbus.types;

import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.types.AbType;

import java.util.ArrayList;

/**
 * function:支持缓存的列表
 */
public class SuggestedWordList implements AbType, Cacheable {
    private ArrayList<CueWordStation> mSuggestedKeywordsList;

    /**
     * The list is created here so that adding and reading never meet null.
     */
    public SuggestedWordList() {
        mSuggestedKeywordsList = new ArrayList<CueWordStation>();
    }

    public void addKeyWordsList(CueWordStation CueWordStation) {
        mSuggestedKeywordsList.add(CueWordStation);
    }

    public ArrayList<CueWordStation> getSuggestedKeywordsList() {
        return mSuggestedKeywordsList;
    }

    /**
     * Returns true even when the list is empty, so an empty suggestion result is cached as well.
     */
    @Override
    public boolean isCacheable() {
        return true;
    }
}
