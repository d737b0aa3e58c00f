/*
 * The banner contract AdMgr relies on: weight and readiness for its pick, plus showing, placement
 * and lifecycle events.
 */
package com.engine;

public interface BannerAdObj {
	int GetWeight();
	boolean IsReady();
	void OnDestroy();
	void OnStart();
	void OnStop();
	void OnPause();
	void OnResume();
	void Show(boolean b);
	boolean IsBannerShowed();
	void TopAd(boolean top, int leftOrRight);
}
