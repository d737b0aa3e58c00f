// Stand-in for AppLovin MAX's banner view: a plain view with a label; loadAd answers onAdLoaded
// on the main looper (onAdLoadFailed while MaxFullscreenAd.noFill is set), unless it was destroyed.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
	private final String adUnitId;
	private MaxAdViewAdListener listener;
	private boolean destroyed = false;

	public MaxAdView(String adUnitId, Context context) {
		super(context);
		this.adUnitId = adUnitId;
		TextView label = new TextView(context);
		label.setText("Ad");
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(0, 90, 160));
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setListener(MaxAdViewAdListener listener) {
		this.listener = listener;
	}

	public void setExtraParameter(String key, String value) {
	}

	/**
	 * Does nothing in this stub, so the banner loads again only when loadAd is called, while
	 * AppLovin's view reloads itself on a timer.
	 */
	public void startAutoRefresh() {
	}

	public void stopAutoRefresh() {
	}

	/** A destroyed view answers no load that is still under way. */
	public void destroy() {
		destroyed = true;
	}

	public void loadAd() {
		MaxFullscreenAd.main.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (MaxFullscreenAd.noFill) {
					listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
				} else {
					listener.onAdLoaded(new MaxAd());
				}
			}
		});
	}
}
