/*
 * The full-screen ad contract AdMgr picks from; the lifecycle hooks default to doing nothing, so
 * an ad overrides only the ones it needs.
 */
package com.engine;

public interface FullAdObj {
	int GetWeight();
	boolean IsReady();
	boolean IsShowing();
	void Show();
	default void OnStart() {}
	default void OnStop() {}
	default void OnPause() {}
	default void OnResume() {}
	default void OnDestroy() {}
	default void OnBackPress() {}
}
