/*
 * Holds two growable lists of suggestions, plain keyword strings and CueWordLine entries, each
 * filled one item at a time by its add method. The getters return the lists themselves, so changes
 * a caller makes show up in this object.
 */
package com.draronia.abbus.types;

import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.types.AbType;

import java.util.ArrayList;

public class LineSuggestedWordList implements AbType,Cacheable{

	private ArrayList<String> mLineSuggestedKeywords;
	private ArrayList<CueWordLine> mLineSuggestedWordList;
	
	public  LineSuggestedWordList() {
		mLineSuggestedKeywords = new ArrayList<String>();
		mLineSuggestedWordList = new ArrayList<CueWordLine>();
	}
	
	public void addKeyWords(String word)
	{
		this.mLineSuggestedKeywords.add(word);
	}
	
	public ArrayList<String> getSuggestedKeywords()
	{
		return this.mLineSuggestedKeywords;
	}
	
	public void addKeyWordslist(CueWordLine word)
	{
		this.mLineSuggestedWordList.add(word);
	}
	
	public ArrayList<CueWordLine> getSuggestedKeywordsList()
	{
		return this.mLineSuggestedWordList;
	}

	
	/**
	 * This object can always be read from cache.
	 */
	@Override
	public boolean isCacheable() {
		return true;
	}
	
}
