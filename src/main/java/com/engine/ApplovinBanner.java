/*
 * Manages one AppLovin MAX adaptive banner through the BannerAdObj interface. LoadAd lazily
 * creates a single MaxAdView, adds it to AdMgr's layout at bottom centre, and starts a load. The
 * view is kept hidden unless a show has been requested. Show toggles visibility and auto refresh,
 * and hiding also starts loading the next ad. A failed load is retried after 10 seconds through a
 * Handler message that calls LoadAd again. TopAd moves the existing view to another edge or
 * corner.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class ApplovinBanner implements BannerAdObj
{
    AdMgr admgr =null;
    Activity context = null;
    ViewGroup layout = null;
    View mGLView = null;
    boolean showBarAd = false;
    int showTimes=0;
    /**
     * Only read, when building layout params: false gives a WRAP_CONTENT width and true a
     * MATCH_PARENT width.
     */
    boolean fullBanner = false;
    String mKey;
    /**
     * Last requested visibility, written at the end of Show. Load callbacks use it to decide
     * whether a newly loaded banner stays hidden.
     */
    boolean mShow =  false;
	protected MaxAdView view;
	String mTestDevice = null;
	int randomSeed=50;


    String m_logTag = "wedo1_Applovin_Banner";
    /**
     * Set when a load starts and cleared by either load callback, so LoadAd never starts a second
     * load while one is in flight.
     */
    protected boolean isLoading = false;
    protected boolean isReady = false;

    public ApplovinBanner(String key, AdMgr inAdmgr, Activity inContext)
    {
    	admgr = inAdmgr;
		try 
		{
			String cfgValue = admgr.GetCfgString("applovin_banner");
			if(cfgValue!=null && cfgValue.length()>0)
				randomSeed = Integer.parseInt(cfgValue);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    	mKey = key;
    	// Loads immediately, and LoadAd reads AdMgr's context and layout, so those must already be
    	// set on AdMgr.
    	LoadAd();
    }
    public boolean IsReady()
    {
        return isReady;
    }
    public void OnDestroy(){
    	handler.removeMessages(1);
    	if (view != null) view.destroy();
    }
    public void OnStart(){}
    public void OnStop(){}
    public void OnPause(){}
    public void OnResume(){}
    
    public void Show(boolean b)
    {
        // A repeat request for the current state does nothing.
        if (mShow == b)
            return;

        if(b) {
			// With no view yet, the method returns before mShow is updated, so the show request is
			// not remembered.
			if(view==null)return ;
            showBarAd = true;
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            view.setClickable(true);
            view.bringToFront();
			view.startAutoRefresh();
            showTimes++;
        }
        else {
        	if (view != null)
        	{
	        	view.setVisibility(View.GONE);
	            view.setEnabled(false);
	            view.setClickable(false);
				// The extra parameter is set just before stopAutoRefresh, so the hidden banner
				// stops refreshing.
				view.setExtraParameter("allow_pause_auto_refresh_immediately","true");
				view.stopAutoRefresh();
			}
            // keep the GL view above the banner
            if(mGLView!=null){
                mGLView.bringToFront();
            }
            Log.e(m_logTag, "load next ad");
			// Hiding always starts loading a new ad, unless a load is already in flight.
			LoadAd();//重新加载一个
		}
		mShow = b;
    }
    public boolean IsBannerShowed()
    {
        return mShow;
    }

    public void LoadAd()
    {
        // These references are read from AdMgr on every call, not only when the view is first
        // created.
        context = admgr.context;
		layout = admgr.layout;
		mGLView = admgr.mGLView;
        isReady = false;

        // The view and its listener are created once; later calls reuse the same view and only
        // start a new load.
        if (view == null)
        {

			view = new MaxAdView(mKey, context);
			// 0xffffff has zero alpha, so the banner background is fully transparent.
			view.setBackgroundColor(0xffffff);

			view.setExtraParameter("adaptive_banner", "true");

			int barLayoutWidth = fullBanner ?  FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
			// The adaptive size is in dp and is converted to pixels for the layout height.
			int adaptiveHeight = MaxAdFormat.BANNER.getAdaptiveSize(context).getHeight();
			int barLayoutHeight = AppLovinSdkUtils.dpToPx(context, adaptiveHeight);
			FrameLayout.LayoutParams viewLayout = new FrameLayout.LayoutParams(barLayoutWidth, barLayoutHeight);

			viewLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			layout.addView(view, viewLayout);

			view.setListener(new MaxAdViewAdListener() {
				@Override
				public void 	onAdExpanded(MaxAd ad){

				}
				@Override
				public void 	onAdCollapsed(MaxAd ad){

				}
				@Override
				public void 	onAdLoaded(MaxAd ad){
					Log.e(m_logTag, "onAdLoaded:"+ad.getDspName());
					isLoading =false;
					isReady =true;
					if(mShow)
						Show(true);
					else if(view!=null) {
						view.setVisibility(View.GONE);
						view.setEnabled(false);
						view.setClickable(false);
					}
				}
				@Override
				public void 	onAdLoadFailed(String s, MaxError e){
					// isLoading is cleared before the retry is scheduled, so the delayed LoadAd
					// passes its in-flight guard.
					isLoading =false;
					// 延迟10S 再重试
					Log.e(m_logTag, "delay 10s to request onAdFailedToLoad :"+e);
					// Message 1 makes the handler call LoadAd again after 10 seconds.
					handler.sendEmptyMessageDelayed(1, 10 * 1000);
				}
				@Override
				public void 	onAdDisplayFailed(MaxAd ad, MaxError e){

				}
				@Override
				public void 	onAdDisplayed(MaxAd ad){
					Log.e(m_logTag, "onAdDisplayed:"+ad.getDspName());
				}
				@Override
				public void 	onAdHidden(MaxAd ad){
					Log.e(m_logTag, "onAdHidden:"+ad.getDspName());
				}
				@Override
				public void 	onAdClicked(MaxAd ad){

				}

			});
        }
		// Skipped while a load is already running, so repeated calls do not stack requests.
		if(view!=null && isLoading==false){
			isLoading = true;
			view.loadAd();
			Log.e(m_logTag, "loading ad");

			// A loading banner stays hidden and unclickable until Show(true) is called.
			if(view!=null && !mShow) {
				view.setVisibility(View.GONE);
				view.setEnabled(false);
				view.setClickable(false);
			}
		}
    }
    /**
     * Rebuilds the layout params with the same size rules as LoadAd and changes only the gravity;
     * nothing happens before the view exists.
     */
    public void TopAd( boolean top ,int leftOrRight)
    {
			if(view!=null){
				int barLayoutWidth = fullBanner ?  FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
				int adaptiveHeight = MaxAdFormat.BANNER.getAdaptiveSize(context).getHeight();
				int barLayoutHeight = AppLovinSdkUtils.dpToPx(context, adaptiveHeight);
				FrameLayout.LayoutParams viewLayout = new FrameLayout.LayoutParams(barLayoutWidth, barLayoutHeight);

				if (top)
					viewLayout.gravity = Gravity.TOP;
				else
					viewLayout.gravity = Gravity.BOTTOM;

				// -1, 0 and 1 add left, centre and right; top = true with 1 gives TOP|RIGHT, and
				// any other value keeps only the vertical gravity.
				if (leftOrRight == -1)
					viewLayout.gravity |= Gravity.LEFT;
				else if (leftOrRight == 0)
					viewLayout.gravity |= Gravity.CENTER_HORIZONTAL;
				else if (leftOrRight == 1)
					viewLayout.gravity |= Gravity.RIGHT;
				view.setLayoutParams(viewLayout);
				view.requestLayout();
			}
       
    }

	@Override
	public int GetWeight() 
	{ 
		return 100;
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// Exceptions from a retried LoadAd are caught and discarded.
				try {
					LoadAd();
				}catch (Exception e){

				}
			}
			super.handleMessage(msg);
		}
	};

}
