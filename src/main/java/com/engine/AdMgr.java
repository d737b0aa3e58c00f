/*
 * Keeps the game's full-screen, video and banner ads in three lists that the Add methods fill, and
 * answers the game's ready, show and lifecycle calls across them. Each ready check asks whether
 * any ad of a kind is ready. Each show call passes that kind's list, a readiness test and a weight
 * getter to PickByWeight, then shows the one ad it returns, or does nothing when it returns null.
 * Lifecycle events go to every ad in list order: full, then video, then banner. Video completions
 * reach the game only after Init has stored a listener.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garvivik.ConfigUtil;
import com.garvivik.Wedo1SDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Holds every ad of the game by kind. Each Show call picks one ready ad of its kind, in proportion
 * to its weight; an ad of weight 0 or less is never picked. The self ads are the Wedo1Full ones,
 * and the splash ad is any full-screen ad.
 */
public class AdMgr {
	/**
	 * The activity and views given to Init; all are null until Init runs.
	 */
	public Activity context = null;
	public ViewGroup layout = null;
	public View mGLView = null;
	/**
	 * Receives video completions; while it is null, OnVideoAdCompleted drops them.
	 */
	VideoAdListener videoListener = null;
	ArrayList<FullAdObj> fullAds = new ArrayList<FullAdObj>();
	ArrayList<VideoAdObj> videoAds = new ArrayList<VideoAdObj>();
	ArrayList<BannerAdObj> bannerAds = new ArrayList<BannerAdObj>();
	/**
	 * Next id handed out by GetVideoAdIdCounter, starting at 0.
	 */
	int videoAdIdCounter = 0;
	/**
	 * AdRulesTest replaces this with a Random whose nextInt returns a chosen value.
	 */
	Random random = new Random();

	public void Init(Activity inContext, ViewGroup inLayout, View inGLView, VideoAdListener listener) {
		context = inContext;
		layout = inLayout;
		mGLView = inGLView;
		videoListener = listener;
	}

	public void AddFullAd(FullAdObj ad) {
		fullAds.add(ad);
	}

	public void AddVideoAd(VideoAdObj ad) {
		videoAds.add(ad);
	}

	public void AddBannerAd(BannerAdObj ad) {
		bannerAds.add(ad);
	}

	/**
	 * Returns the current value and then increments it, so the first call gives 0, the next 1, and
	 * so on.
	 */
	public int GetVideoAdIdCounter() {
		return videoAdIdCounter++;
	}

	/**
	 * The ad argument is not used; only the completion flag reaches the listener.
	 */
	public void OnVideoAdCompleted(VideoAdObj ad, boolean bComplete) {
		if (videoListener != null) {
			videoListener.onVideoAdCompleted(bComplete);
		}
	}

	/**
	 * Reads the key from the shared Wedo1SDK config, so it gives null while that config is not
	 * loaded or when the key is absent.
	 */
	public String GetCfgString(String key) {
		return ConfigUtil.getValue(Wedo1SDK.Share().config, key);
	}

	<T> T PickByWeight(List<T> ads, Predicate<T> ready, ToIntFunction<T> weight) {
		// Keeps each ready ad of positive weight beside its weight. An ad that is not ready counts
		// as weight 0, so its weight getter is never called.
		ArrayList<T> readyAds = new ArrayList<T>();
		ArrayList<Integer> weights = new ArrayList<Integer>();
		int totalWeight = 0;
		for (T ad : ads) {
			int w = ready.test(ad) ? weight.applyAsInt(ad) : 0;
			if (w > 0) {
				readyAds.add(ad);
				weights.add(w);
				totalWeight += w;
			}
		}
		// Covers an empty list and a list with no ready ad of positive weight; callers then skip
		// Show.
		if (totalWeight == 0) {
			return null;
		}
		// The seed is uniform in [0, totalWeight), and the loop subtracts weights until the seed
		// is below the current one. Because the seed is below the total, the loop always stops
		// inside the list. With weights 3 and 5 (total 8), seeds 0 to 2 give the first ad; seed 3
		// becomes 0 after subtracting 3 and gives the second.
		int seed = random.nextInt(totalWeight);
		int i = 0;
		while (seed >= weights.get(i)) {
			seed -= weights.get(i++);
		}
		return readyAds.get(i);
	}

	public boolean IsBannerReady() {
		return bannerAds.stream().anyMatch(ad -> ad.IsReady());
	}

	public void ShowBannerAd() {
		BannerAdObj ad = PickByWeight(bannerAds, BannerAdObj::IsReady, BannerAdObj::GetWeight);
		if (ad != null) {
			ad.Show(true);
		}
	}

	/**
	 * Hides every banner, not only the one ShowBannerAd picked.
	 */
	public void HideBannerAd() {
		for (BannerAdObj ad : bannerAds) {
			ad.Show(false);
		}
	}

	/**
	 * Passes the same placement to every banner, so they all move together.
	 */
	public void TopAd(boolean bTop, int pos) {
		for (BannerAdObj ad : bannerAds) {
			ad.TopAd(bTop, pos);
		}
	}

	public boolean IsBannerShowed() {
		return bannerAds.stream().anyMatch(ad -> ad.IsBannerShowed());
	}

	public boolean IsFullAdReady() {
		return fullAds.stream().anyMatch(ad -> ad.IsReady());
	}

	public void ShowFullAd() {
		FullAdObj ad = PickByWeight(fullAds, FullAdObj::IsReady, FullAdObj::GetWeight);
		if (ad != null) {
			ad.Show();
		}
	}

	public boolean IsFullAdShowing() {
		return fullAds.stream().anyMatch(ad -> ad.IsShowing());
	}

	/**
	 * Only Wedo1Full entries count; a ready ad of another kind does not make this true.
	 */
	public boolean IsSelfAdReady() {
		return fullAds.stream().anyMatch(ad -> ad instanceof Wedo1Full && ad.IsReady());
	}

	public void ShowSelfAd() {
		// The same pick as ShowFullAd, limited to Wedo1Full entries, so the weights of other full
		// ads play no part.
		FullAdObj ad = PickByWeight(fullAds, a -> a instanceof Wedo1Full && a.IsReady(), FullAdObj::GetWeight);
		if (ad != null) {
			ad.Show();
		}
	}

	/**
	 * There is no separate splash list: splash readiness and showing reuse the full-screen ads,
	 * self ads included.
	 */
	public boolean IsSplashAdReady() {
		return IsFullAdReady();
	}

	public void ShowSplashAd() {
		ShowFullAd();
	}

	public boolean IsVideoAdReady() {
		return videoAds.stream().anyMatch(ad -> ad.IsVideoReady());
	}

	public void ShowVideoAd() {
		VideoAdObj ad = PickByWeight(videoAds, VideoAdObj::IsVideoReady, VideoAdObj::GetWeight);
		if (ad != null) {
			ad.ShowVideo();
		}
	}

	/**
	 * Forwarded to every registered ad, whether or not it is showing.
	 */
	public void OnStart() {
		for (FullAdObj ad : fullAds) ad.OnStart();
		for (VideoAdObj ad : videoAds) ad.OnStart();
		for (BannerAdObj ad : bannerAds) ad.OnStart();
	}

	public void OnStop() {
		for (FullAdObj ad : fullAds) ad.OnStop();
		for (VideoAdObj ad : videoAds) ad.OnStop();
		for (BannerAdObj ad : bannerAds) ad.OnStop();
	}

	public void OnPause() {
		for (FullAdObj ad : fullAds) ad.OnPause();
		for (VideoAdObj ad : videoAds) ad.OnPause();
		for (BannerAdObj ad : bannerAds) ad.OnPause();
	}

	public void OnResume() {
		for (FullAdObj ad : fullAds) ad.OnResume();
		for (VideoAdObj ad : videoAds) ad.OnResume();
		for (BannerAdObj ad : bannerAds) ad.OnResume();
	}

	public void OnDestroy() {
		for (FullAdObj ad : fullAds) ad.OnDestroy();
		for (VideoAdObj ad : videoAds) ad.OnDestroy();
		for (BannerAdObj ad : bannerAds) ad.OnDestroy();
	}

	/**
	 * Banners get no back press, and FullAdObj's default OnBackPress does nothing unless an ad
	 * overrides it.
	 */
	public void OnBack() {
		for (FullAdObj ad : fullAds) ad.OnBackPress();
		for (VideoAdObj ad : videoAds) ad.OnBackPress();
	}

	/**
	 * Only video ads receive activity and permission results.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		for (VideoAdObj ad : videoAds) ad.OnActivityResult(requestCode, resultCode, data);
	}

	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (VideoAdObj ad : videoAds) ad.OnRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
