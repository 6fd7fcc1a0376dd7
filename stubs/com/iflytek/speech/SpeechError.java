// Stand-in for the MSC speech SDK's error of a failed request.
package com.iflytek.speech;

public class SpeechError extends Exception {
	private final int mCode;

	public SpeechError(int code, String description) {
		super(description);
		mCode = code;
	}

	public int getErrorCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return "SpeechError " + mCode + ": " + getMessage();
	}
}
