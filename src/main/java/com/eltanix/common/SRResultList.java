package com.eltanix.common;

import java.util.ArrayList;

/**
 * Recognition candidates in the server's order, best first.
 */
public class SRResultList {
	private ArrayList<SRResult> list = new ArrayList<SRResult>();

	public void addList(SRResult sr) {
		list.add(sr);
	}

	public int getSize() {
		return list.size();
	}

	/** Returns null when there is no candidate at index i. */
	public SRResult getSRResult(int i) {
		if (i < 0 || i >= list.size()) {
			return null;
		}
		return list.get(i);
	}

	public ArrayList<String> getStrings() {
		ArrayList<String> strings = new ArrayList<String>();
		for (SRResult sr : list) {
			strings.add(sr.getResult());
		}
		return strings;
	}

	public String[] getStringArray() {
		return getStrings().toArray(new String[list.size()]);
	}

	public int[] getWeights() {
		int[] weights = new int[list.size()];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = list.get(i).getWeight();
		}
		return weights;
	}
}
