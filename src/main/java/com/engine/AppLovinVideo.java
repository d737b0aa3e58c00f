/*
 * Wraps one AppLovin MAX rewarded ad unit behind the VideoAdObj interface that AdMgr uses. Every
 * load goes through a private Handler message (what == 1). The constructor queues the first load,
 * a load or display failure queues a retry with exponential backoff, and closing the ad queues the
 * next load. The listener reports a rewarded completion to AdMgr only when the ad closes. The user
 * must have been rewarded while it was on screen. GetIndex and GetWeight read AdMgr config and
 * fall back to built-in defaults.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class AppLovinVideo implements VideoAdObj 
{
	AdMgr admgr = null;
	/**
	 * Set true in onAdDisplayed and false in onAdHidden; IsVideoShow reports it.
	 */
	boolean isShow = false;
	/**
	 * Taken from AdMgr's counter at construction; GetIndex returns it only when the
	 * "applovin_video" config is absent, empty or not a number.
	 */
	int index = -1;
	MaxRewardedAd applovin = null;
    int mShowTimes=0;
    
    String m_logTag = "wedo1_Applovin_Video";

	Activity context;
	String unitID;
	/**
	 * Load and display failures share this counter, and a successful load resets it to 0, so the
	 * backoff restarts after any success.
	 */
	private int retryAttempt = 0;
	
	public AppLovinVideo(String key, AdMgr inAdmgr, Activity inContext)
	{
		admgr = inAdmgr;
		context = inContext;
		unitID = key;
		index = admgr.GetVideoAdIdCounter();

		applovin = MaxRewardedAd.getInstance( unitID, context );
		applovin.setListener(listener);
		// Queues the first load with a 1 ms delay, so loadAd runs from the handler's message loop
		// after the constructor returns.
		handler.sendEmptyMessageDelayed(1, 1);
	}
	private final MaxRewardedAdListener listener = new  MaxRewardedAdListener()
	{
		// Set by onUserRewarded and read in onAdHidden, then cleared on load and on hide, so one
		// reward counts for one display only.
		private boolean reward =false;
        @Override
        public void 	onAdLoaded(MaxAd ad){
			Log.e(m_logTag, "onAdLoaded:" + ad.getDspName());
			reward =false;
			retryAttempt = 0;
        }
        @Override
        public void 	onAdLoadFailed(String s, MaxError e)
		{
			if(e!=null){
				Log.e(m_logTag, "onAdLoadFailed:"+e.getMessage());
			}


			// Delay is 2^min(6, retryAttempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s,
			// and attempt 6 or later waits 64 s.
			retryAttempt++;
			// exponential backoff, capped at 64 seconds
			long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2 , Math.min(6, retryAttempt)));

			handler.sendEmptyMessageDelayed(1, delayMillis);
        }

        @Override
        public void 	onAdDisplayFailed(MaxAd ad, MaxError e){
			if(e!=null){
				Log.e(m_logTag, "onAdDisplayFailed:"+e.getMessage());
			}

			// A display failure counts toward the same backoff and reloads with the same delay
			// formula.
			retryAttempt++;
			long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2 , Math.min(6, retryAttempt)));

			handler.sendEmptyMessageDelayed(1, delayMillis);

        }
        @Override
		public void 	onAdDisplayed(MaxAd ad){
			mShowTimes++;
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
			// OnVideoAdCompleted is sent only if onUserRewarded fired before the ad closed; a
			// skipped ad produces no callback.
			if( reward ){
				admgr.OnVideoAdCompleted(AppLovinVideo.this, true);
			}
			reward =false;
			// Loads the next ad at once, so a new ad can become ready for the next ShowVideo.
			handler.sendEmptyMessage(1);
        }
        @Override
		public void 	onRewardedVideoStarted(MaxAd ad){
			Log.e(m_logTag, "onRewardedVideoStarted:"+ad.getNetworkName());
        }
		@Override
		public void 	onRewardedVideoCompleted(MaxAd ad){
			Log.e(m_logTag, "onRewardedVideoCompleted:"+ad.getNetworkName());
		}
        @Override
		public void 	onUserRewarded(MaxAd ad, MaxReward reward) {
			Log.e(m_logTag, "onUserRewarded:"+ad.getNetworkName());
            this.reward  = true;
		}
    };
	@Override
	public int GetIndex() 
	{
		// A numeric "applovin_video" config value overrides the counter index; a parse failure is
		// printed and the counter index is used.
		try {
			String cfgValue = admgr.GetCfgString("applovin_video");
			if (cfgValue != null && cfgValue.length() > 0)
				return Integer.parseInt(cfgValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}
	@Override
	public int GetWeight() 
	{
		
		try {
			// A numeric "applovin_video_weight" overrides the default weight of 100.
			String cfgValue = admgr.GetCfgString("applovin_video_weight");
			if (cfgValue != null && cfgValue.length() > 0)
				return Integer.parseInt(cfgValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 100;
	}
	
	@Override
	public void OnStart() {
	}

	@Override
	public void OnStop() {
	}

	@Override
	public void OnPause() {
	}

	@Override
	public void OnResume() {
	}

	@Override
	public void OnDestroy() {
		// Drops any queued load first, so the handler does not call loadAd on the destroyed ad.
		handler.removeMessages(1);
		applovin.destroy();
	}

	@Override
	public void OnBackPress() {
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void ShowVideo() 
	{
		Log.e(m_logTag, "ShowVideo()");
		// When no ad is ready, the call only logs; no load is started here.
		if ( IsVideoReady() )
		{
			Log.e(m_logTag, "applovin.showAd");
			applovin.showAd();
		}
		else
		{
			Log.e(m_logTag, "IsVideoReady is false");
		}
	}
	@Override
	public boolean IsVideoShow() 
	{
		return isShow;
	}

	@Override
	public boolean IsVideoReady() 
	{
		return applovin.isReady();
	}

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // What 1 is the only message handled; exceptions from loadAd are printed and do not
            // propagate.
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
