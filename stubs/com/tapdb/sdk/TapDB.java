// Stand-in for the TapDB analytics service: logs what would be sent to it.
package com.tapdb.sdk;

import android.content.Context;
import android.util.Log;

public class TapDB {
	public static void init(Context context, String appId, String channel) {
		Log.i("TapDB", "init " + appId + " channel=" + channel);
	}

	public static void onCharge(String orderId, String product, long amount, String currency) {
		Log.i("TapDB", "charge " + orderId + " " + product + " " + amount + " " + currency);
	}
}
