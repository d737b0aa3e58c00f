/*
 * Adapts Wedo1Page to FullAdObj. The constructor sets up the shared Wedo1SDK and starts the page's
 * first load, and the page reports back through OnPicLoaded. Failed loads are retried on the main
 * looper until OnDestroy sets destroyed and clears the pending retries.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1SDK;

/**
 * The self ad: the studio's own promo page. It is ready when the page's picture for the current
 * orientation has loaded; a failed load is tried again 10 s later, until the activity is destroyed.
 */
public class Wedo1Full implements FullAdObj, Wedo1Page.PicListener {
	Wedo1Page page;
	Handler handler = new Handler(Looper.getMainLooper());
	boolean destroyed = false;

	public Wedo1Full(AdMgr inAdmgr, Activity inContext, String appId, boolean needVertical, boolean needHorizontal, boolean debug) {
		Wedo1SDK.Share().Init(inContext, appId, debug);
		page = new Wedo1Page(Wedo1SDK.Share(), inContext, needVertical, needHorizontal, this);
		page.Load();
	}

	@Override
	public void OnPicLoaded(boolean loaded) {
		if (!loaded && !destroyed) {
			// A successful load needs no action here, since IsReady asks the page each time.
			handler.postDelayed(() -> page.Load(), 10 * 1000);
		}
	}

	@Override
	public void OnDestroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public int GetWeight() {
		// A fixed weight, unlike AppLovin's weight, which comes from the config.
		return 100;
	}

	@Override
	public boolean IsReady() {
		// Not ready while the page is already up, so a second Show cannot open another dialog.
		return page.GetPicture() != null && !page.IsShowing();
	}

	@Override
	public boolean IsShowing() {
		return page.IsShowing();
	}

	@Override
	public void Show() {
		if (IsReady()) {
			page.Show();
		}
	}
}
