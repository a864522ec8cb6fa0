package com.eltanix.common;

/**
 * One reply of the voice server: its status (0 = recognised) and the candidates as an
 * SRResultList.
 */
public class Response {
	private int state;
	private Object result;

	public Response(int state, Object result) {
		this.state = state;
		this.result = result;
	}

	public int getState() {
		return state;
	}

	public Object getResult() {
		return result;
	}
}
