/*
 * Keeps one AppLovin MAX interstitial loaded for a unit ID. The constructor posts the first load,
 * a failed load or display schedules a retry with a growing delay, and closing a shown ad loads
 * the next one. Every load goes through the handler's message 1, so OnDestroy cancels pending
 * loads by removing that message before it destroys the ad. isShow follows the display and hide
 * callbacks and answers IsShowing.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one MaxInterstitialAd for a single unit ID, loaded and retried as AppLovinVideo does.
 */
public class AppLovin implements FullAdObj
{
	AdMgr admgr = null;
	boolean isShow = false;
	MaxInterstitialAd applovin = null;

	String m_logTag = "wedo1_Applovin_Full";

	Activity context;
	String unitID;
	private int retryAttempt = 0;

	public AppLovin(String key, AdMgr inAdmgr, Activity inContext)
	{
		admgr = inAdmgr;
		context = inContext;
		unitID = key;

		applovin = new MaxInterstitialAd( unitID, context );
		applovin.setListener(listener);
		// Posted rather than called here, so every load goes through message 1 and can be
		// cancelled.
		handler.sendEmptyMessageDelayed(1, 1);
	}
	private final MaxAdListener listener = new MaxAdListener()
	{
		@Override
		public void 	onAdLoaded(MaxAd ad){
			Log.e(m_logTag, "onAdLoaded:" + ad.getDspName());
			// A successful load resets the backoff, so the next failure waits 2 s again.
			retryAttempt = 0;
		}
		@Override
		public void 	onAdLoadFailed(String s, MaxError e)
		{
			LoadLater("onAdLoadFailed:", e);
		}
		@Override
		public void 	onAdDisplayFailed(MaxAd ad, MaxError e){
			// A failed display is handled like a failed load: the ad is loaded again after the
			// backoff.
			LoadLater("onAdDisplayFailed:", e);
		}
		@Override
		public void 	onAdDisplayed(MaxAd ad){
			isShow = true;
			Log.e(m_logTag, "onAdDisplayed:"+ad.getNetworkName());
		}
		@Override
		public void 	onAdClicked(MaxAd ad){
			Log.e(m_logTag, "onAdClicked:"+ad.getNetworkName());
		}
		@Override
		public void 	onAdHidden(MaxAd ad){
			isShow =false;
			Log.e(m_logTag, "onAdHidden:"+ad.getNetworkName());
			// Loads the next ad at once after the shown one closes.
			handler.sendEmptyMessage(1);
		}
	};
	@Override
	public void OnDestroy()
	{
		handler.removeMessages(1);
		applovin.destroy();
	}
	// exponential backoff, capped at 64 seconds
	void LoadLater(String what, MaxError e)
	{
		if(e!=null){
			Log.e(m_logTag, what+e.getMessage());
		}
		retryAttempt++;
		// retryAttempt 1 gives 2 s and 2 gives 4 s; from 6 on the delay stays at 64 s.
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2 , Math.min(6, retryAttempt)));

		handler.sendEmptyMessageDelayed(1, delayMillis);
	}
	@Override
	public int GetWeight()
	{
		// The weight is read from the config on every call. A missing, empty or unparsable value
		// falls back to 100, and a value of 0 or less keeps this ad out of AdMgr's pick.
		try {
			String cfgValue = admgr.GetCfgString("applovin_full_weight");
			if (cfgValue != null && cfgValue.length() > 0)
				return Integer.parseInt(cfgValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 100;
	}

	@Override
	public void Show()
	{
		Log.e(m_logTag, "Show()");
		// Does nothing when no ad is loaded.
		if ( IsReady() )
		{
			applovin.showAd();
		}
	}
	@Override
	public boolean IsShowing()
	{
		return isShow;
	}

	@Override
	public boolean IsReady()
	{
		return applovin.isReady();
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 means load. A load that throws is logged and not retried here.
			if(msg.what==1){
				try {
					applovin.loadAd();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};
}
