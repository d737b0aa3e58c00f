// Stand-in for an ad served by AppLovin MAX.
package com.applovin.mediation;

public class MaxAd {
	/**
	 * A fixed name here; AppLovin gives the network that served the ad.
	 */
	public String getNetworkName() {
		return "AppLovin stand-in";
	}

	public String getDspName() {
		return null;
	}
}
