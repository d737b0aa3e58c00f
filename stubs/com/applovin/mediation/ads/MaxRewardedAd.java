// Stand-in for AppLovin MAX's rewarded ad (see MaxFullscreenAd): between display and hide the
// video starts, completes and rewards the user.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {
	private MaxRewardedAdListener rewardedListener;

	private MaxRewardedAd(String adUnitId) {
		super(adUnitId);
	}

	/**
	 * Gives a new ad on each call, unlike AppLovin, which gives one shared ad per ad unit id.
	 */
	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd(adUnitId);
	}

	public void setListener(MaxRewardedAdListener listener) {
		rewardedListener = listener;
		setAdListener(listener);
	}

	@Override
	void played() {
		main.post(new Runnable() {
			@Override
			public void run() {
				rewardedListener.onRewardedVideoStarted(ad);
				rewardedListener.onRewardedVideoCompleted(ad);
				rewardedListener.onUserRewarded(ad, new MaxReward());
			}
		});
	}
}
