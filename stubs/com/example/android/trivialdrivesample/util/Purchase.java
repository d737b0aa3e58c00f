// Stand-in for the in-app billing helper's purchase.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	private final String sku;
	private final String token;
	private final String developerPayload;

	/**
	 * Built from plain fields, whereas the sample's purchase parses JSON and keeps its signature.
	 */
	Purchase(String sku, String token, String developerPayload) {
		this.sku = sku;
		this.token = token;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase(" + sku + ", " + token + ")";
	}
}
