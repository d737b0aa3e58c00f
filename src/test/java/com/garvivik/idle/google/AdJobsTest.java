/*
 * Exercises the ad jobs end to end through the launched app's main activity, with LaunchedApp
 * supplying app, call, settle and the record of Unity messages. Dialog views are found by their
 * text in the latest dialog's window. The AppLovin interstitial's log tag shows whether that ad
 * was displayed.
 */
package com.garvivik.idle.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvivik.Wedo1SDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** The ad jobs, through Main as the start joins it. */
public class AdJobsTest extends LaunchedApp {
	View front(String text) {
		return Start.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	@Test
	public void startCreatesEveryAdOnce() {
		assertTrue(app.main.IsVideoADReady());
		assertTrue(app.main.IsBannerAdReady());
		assertTrue(app.main.IsFullADReady());
		assertTrue(app.main.IsSelfAdReady());
		assertEquals(1, ShadowLog.getLogsForTag("TapDB").size());
	}

	@Test
	public void bannerShowsHidesAndReloads() throws Exception {
		app.main.ShowAd();
		assertTrue(app.main.IsBannerShowed());
		app.main.HideAd();
		assertFalse(app.main.IsBannerShowed());
		// Hiding leaves the banner not ready until its reload has run during settle.
		assertFalse(app.main.IsBannerAdReady());
		app.settle();
		assertTrue(app.main.IsBannerAdReady());
	}

	@Test
	public void rewardedVideoPaysOncePerShowing() throws Exception {
		app.call("ShowVideoAD", "ShowVideoAD");
		// Two showings must send the completion message exactly twice, once for each.
		assertEquals(2, Collections.frequency(app.unity(), "AdsManager.OnVideoAdCompleted(true)"));
	}

	@Test
	public void selfAdShowsThePromoUntilClosedThenTheNextSlot() throws Exception {
		app.call("ShowSelfAd");
		assertTrue(app.main.IsFullScreenAdShowing());
		// Tapping the picture opens the slot's link. Closing the page triggers Load, which must
		// move on to the next slot, so the second show opens a different link.
		front("Promo").performClick();
		app.settle();
		assertEquals("https://example.org/games/tower", started().getDataString());
		front("Close").performClick();
		app.settle();
		assertFalse(app.main.IsFullScreenAdShowing());
		app.call("ShowSelfAd", "click", "Promo");
		assertEquals("https://example.org/games/farm", started().getDataString());
	}

	@Test
	public void fullScreenAndSplashShowOnlyAdsOfWeight() throws Exception {
		// Weight 0 keeps the AppLovin interstitial out of the pick, so only the promo can show;
		// the finally block restores the weight for the rest of the test.
		Wedo1SDK.Share().config.put("applovin_full_weight", "0");
		try {
			app.call("ShowFullSceneAd");
		} finally {
			Wedo1SDK.Share().config.put("applovin_full_weight", "100");
		}
		assertTrue(app.main.IsFullScreenAdShowing());
		assertTrue(ShadowLog.getLogsForTag("wedo1_Applovin_Full").stream().noneMatch(l -> l.msg.startsWith("onAdDisplayed")));
		front("Close").performClick();
		// only the AppLovin interstitial is ready while the promo closes and reloads
		assertTrue(app.main.IsSplashADReady());
		// With the promo not ready and the interstitial back at weight 100, the splash call must
		// display the interstitial.
		app.main.ShowSplashAd();
		app.settle();
		assertTrue(ShadowLog.getLogsForTag("wedo1_Applovin_Full").stream().anyMatch(l -> l.msg.startsWith("onAdDisplayed")));
	}

	@Test
	public void configValueComesFromTheServer() {
		// Values come back as strings from the server config, and an unknown key gives null.
		assertEquals("100", app.main.GetCfgValue("applovin_video_weight"));
		assertNull(app.main.GetCfgValue("no_such_key"));
	}

	@Test
	public void backKeyGoesOnToTheDefaultHandling() throws Exception {
		// The back call must fall through to the activity's default back handling, which finishes
		// it.
		app.call("back");
		assertTrue(app.main.isFinishing());
	}
}
