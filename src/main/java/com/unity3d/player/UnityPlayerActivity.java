/*
 * Creates the Unity player as the activity's content, hands it to WDKernel's Initialize, and
 * implements WDKernel's two permission hooks with the platform calls. The remaining methods pass
 * through to Unity messaging and to TapDB, which is started with the empty channel that GetChannel
 * returns.
 */
package com.unity3d.player;

import android.os.Bundle;

import com.engine.WDKernel;
import com.tapdb.sdk.TapDB;

/**
 * Shows the Unity player and gives WDKernel the system's permission calls. The game hears back
 * through UnitySendMessage.
 */
public class UnityPlayerActivity extends WDKernel {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		Initialize(mUnityPlayer);
	}

	@Override
	protected int callSysCheckSelfPermission(String permission) {
		return checkSelfPermission(permission);
	}

	@Override
	protected void callSysRequestPermissions(String[] permissions, int requestCode) {
		requestPermissions(permissions, requestCode);
	}

	public void UnitySendMessage(String obj, String method, String msg) {
		UnityPlayer.UnitySendMessage(obj, method, msg);
	}

	public void InitTapDB() {
		// Uses the package name as the TapDB app key argument, together with the channel from
		// GetChannel.
		TapDB.init(this, getPackageName(), GetChannel());
	}

	public void OnCharge(String orderId, String product, long amount, String currency) {
		TapDB.onCharge(orderId, product, amount, currency);
	}

	public String GetChannel() {
		return "";
	}

	public String GetUrl() {
		return "";
	}
}
