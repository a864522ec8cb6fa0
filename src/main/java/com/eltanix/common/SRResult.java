package com.eltanix.common;

/**
 * One recognition candidate: its text, weight, and the server's ids of the candidate and of its
 * list (sent back in the user_selection log).
 */
public class SRResult {
	private String result;
	private int weight;
	private String resultId;
	private String listId;

	public SRResult(String result, int weight, String resultId, String listId) {
		this.result = result;
		this.weight = weight;
		this.resultId = resultId;
		this.listId = listId;
	}

	public String getResult() {
		return result;
	}

	public int getWeight() {
		return weight;
	}

	public String getResultId() {
		return resultId;
	}

	public String getListId() {
		return listId;
	}
}
