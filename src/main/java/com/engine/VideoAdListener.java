/*
 * Callback that AdMgr.OnVideoAdCompleted invokes with a video ad's completion flag.
 */
package com.engine;

public interface VideoAdListener {
	void onVideoAdCompleted(boolean bComplete);
}
