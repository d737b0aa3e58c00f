// Stand-in for what AppLovin MAX's full-screen ads (interstitial and rewarded) share. Each answer
// is posted to the main looper: loadAd answers onAdLoaded, after which the ad is ready; showAd on a
// ready ad answers onAdDisplayed, then onAdHidden, and the ad is no longer ready; showAd on an ad
// that is not ready answers onAdDisplayFailed.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public abstract class MaxFullscreenAd {
	/** While a test sets it, every load fails as with no fill. */
	public static boolean noFill = false;

	static final Handler main = new Handler(Looper.getMainLooper());
	final String adUnitId;
	final MaxAd ad = new MaxAd();
	MaxAdListener listener;
	private boolean ready = false;
	private boolean destroyed = false;

	MaxFullscreenAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	void setAdListener(MaxAdListener listener) {
		this.listener = listener;
	}

	public boolean isReady() {
		return ready;
	}

	public void loadAd() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (noFill) {
					listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
					return;
				}
				ready = true;
				listener.onAdLoaded(ad);
			}
		});
	}

	/**
	 * Shows nothing in this stub: every answer is posted at once, so onAdHidden follows
	 * onAdDisplayed with no user step, while AppLovin shows the ad full screen until it is closed.
	 */
	public void showAd() {
		if (!ready) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad not ready"));
				}
			});
			return;
		}
		ready = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdDisplayed(ad);
			}
		});
		played();
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdHidden(ad);
			}
		});
	}

	/** A destroyed ad answers no load that is still under way. */
	public void destroy() {
		destroyed = true;
	}

	/** What a kind of ad answers between display and hide. */
	void played() {
	}
}
