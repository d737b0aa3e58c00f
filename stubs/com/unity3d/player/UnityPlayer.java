// Stand-in for the Unity engine's player view (the engine itself is not rebuilt here): a plain
// FrameLayout that the activity shows, and UnitySendMessage, which logs what the game would hear.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("Unity", obj + "." + method + "(" + msg + ")");
	}
}
