// Stand-in for the in-app billing helper's result of a call.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	static final int OK = 0;
	static final int USER_CANCELED = 1;

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Shows the bare response number, where the sample's result describes it in words.
		return "IabResult: " + message + " (response " + response + ")";
	}
}
