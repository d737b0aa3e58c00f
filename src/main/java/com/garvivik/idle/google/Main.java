/*
 * Sets up the game's Android activity, covering permissions, products, ads and purchases. On
 * creation it requests runtime permissions, registers six consumable product IDs and starts
 * billing through the inherited InitGooglePlay. When OnAdMgrInit is called, it initializes
 * AppLovin MAX and registers full-screen, video and banner sources with admgr, plus a Wedo1
 * full-screen ad and icon ads. Purchase outcomes from the base class arrive in OnBuyResult, which
 * forwards them to Unity and reports successful ones through OnCharge.
 */
package com.garvivik.idle.google;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.engine.AppLovin;
import com.engine.AppLovinVideo;
import com.engine.ApplovinBanner;
import com.engine.Wedo1Full;
import com.garvivik.Wedo1Icon;
import com.garvivik.idle.google.gamehelp.GooglePayActive;

public class Main extends GooglePayActive {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		String[] permission_list = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
				 Manifest.permission.READ_EXTERNAL_STORAGE,
				 Manifest.permission.INTERNET,
				 Manifest.permission.ACCESS_WIFI_STATE,
				 Manifest.permission.ACCESS_NETWORK_STATE
		};
		// When a request is sent, onRequestPermissionsResult starts the ad manager.
		requestRunTimePermission(permission_list);


		// These IDs must be added before InitGooglePlay so the product-details query and inventory
		// listener see them; the base class consumes every entry in sku_list.
		sku_list.add("iap_idle_noads");
		sku_list.add("iap_idle_moneyup");
		sku_list.add("iap_idle_driver03");
		sku_list.add("iap_idle_diamond01");
		sku_list.add("iap_idle_diamond02");
		sku_list.add("iap_idle_diamond03");
		// A null or empty key would skip all billing setup, so Buy would report every purchase as
		// failed.
		this.InitGooglePlay("YOUR_GOOGLE_PLAY_LICENSE_KEY");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void OnAdMgrInit()
	{
		InitTapDB();
		try {
			AppLovinSdk.getInstance( this ).setMediationProvider( AppLovinMediationProvider.MAX );
			// Ads are registered only inside this callback and only if the SDK reports
			// initialized, so a failed init leaves admgr without AppLovin sources.
			AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
				@Override
				public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
				{
					// AppLovin SDK is initialized, start loading ads
					if (AppLovinSdk.getInstance(Main.this).isInitialized())
					{
						// Each ad type has its own try block so one failing constructor does not
						// stop the others being added.
						try
						{
							AppLovin appLovin_full = new AppLovin("YOUR_APPLOVIN_FULL_AD_UNIT_ID", admgr, Main.this);
							admgr.AddFullAd(appLovin_full);
						}
						catch (Exception ex)
						{
							Log.e("applovin full err", ex.toString());
							ex.printStackTrace();
						}
						try
						{
							AppLovinVideo av = new AppLovinVideo("YOUR_APPLOVIN_VIDEO_AD_UNIT_ID",admgr,Main.this);
							admgr.AddVideoAd(av);
						}
						catch (Exception ex)
						{
							Log.e("applovin video err", ex.toString());
							ex.printStackTrace();
						}
						try{
							ApplovinBanner banner = new ApplovinBanner("YOUR_APPLOVIN_BANNER_AD_UNIT_ID", admgr, Main.this);
							admgr.AddBannerAd(banner);
						}catch (Exception ex)
						{
							Log.e("applovin video err", ex.toString());
							ex.printStackTrace();
						}
					}
				}
			});
		} catch (Exception ex) {
			Log.e("applovin init err", ex.toString());
			ex.printStackTrace();
		}
		// The Wedo1 ad does not wait for the AppLovin callback and is added whatever the AppLovin
		// outcome.
		try {
			Wedo1Full wedo1Full = new Wedo1Full(admgr, this, "google.idle", true, false,true);
			admgr.AddFullAd(wedo1Full);
			Wedo1Icon.Share().Load(this, 4);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void OnBuyResult(String sku,String token,String data,boolean bSuccess)
	{
		// The payload is status, sku and token joined by semicolons, e.g.
		// "true;iap_idle_noads;abc"; base-class failures pass empty sku and token, giving
		// "false;;".
		if(bSuccess){
			UnitySendMessage("EventSystem" , "OnBuyResult", "true;" + sku+";"+token);

			// Each known SKU maps to a fixed amount sent with "USD"; an unlisted SKU still reaches
			// Unity but triggers no OnCharge.
			if("iap_idle_noads".equals(sku)){
				OnCharge(token,sku, 500, "USD");
			}
			else if("iap_idle_moneyup".equals(sku)){
				OnCharge(token,sku, 1000, "USD");
			}
			else if("iap_idle_driver03".equals(sku)){
				OnCharge(token,sku, 1000, "USD");
			}
			else if("iap_idle_diamond01".equals(sku)){
				OnCharge(token,sku, 500, "USD");
			}
			else if("iap_idle_diamond02".equals(sku)){
				OnCharge(token,sku, 2000, "USD");
			}
			else if("iap_idle_diamond03".equals(sku)){
				OnCharge(token,sku, 10000, "USD");
			}

		}else{
			UnitySendMessage("EventSystem" , "OnBuyResult", "false;" + sku+";"+token);
		}


	}

	public byte[] GetIconAd(int nIconID)
	{
		return Wedo1Icon.Share().GetDrawableRaw(nIconID);
	}

	public void ClickIconAd(int nIconID)
	{
		Wedo1Icon.Share().OpenAdUrl(nIconID, "idle");
	}


	@Override
	public void ShowAd()
	{
		TopAd(false, 0);
		super.ShowAd();
	}

	@Override
	public String GetChannel()
	{
		return "GOOGLE";
	}

	@Override
	public String GetUrl()
	{
		return "https://play.google.com/store/apps/details?id=com.garvivik.idle.google";
	}

}
