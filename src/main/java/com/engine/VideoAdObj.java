/*
 * The video ad contract: AdMgr picks by IsVideoReady and GetWeight, shows with ShowVideo, and
 * forwards lifecycle events, back press, activity results and permission results to every video
 * ad.
 */
package com.engine;

import android.content.Intent;

public interface VideoAdObj {
	int GetIndex();
	int GetWeight();
	void OnStart();
	void OnStop();
	void OnPause();
	void OnResume();
	void OnDestroy();
	void OnBackPress();
	void OnActivityResult(int requestCode, int resultCode, Intent data);
	void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void ShowVideo();
	boolean IsVideoShow();
	boolean IsVideoReady();
}
