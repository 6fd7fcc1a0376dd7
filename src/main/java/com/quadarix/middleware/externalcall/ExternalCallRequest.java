/*
 * A plain mutable holder with no checks. data starts as null and returnMode as 0 until they are
 * set.
 */
package com.quadarix.middleware.externalcall;

/**
 * What another app asks for: the "Data" text that names the page and the "ReturnMode" for Back.
 */
public class ExternalCallRequest {
	private String data;
	private int returnMode;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getReturnMode() {
		return returnMode;
	}

	public void setReturnMode(int returnMode) {
		this.returnMode = returnMode;
	}
}
