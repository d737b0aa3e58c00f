// Stand-in for the AppLovin MAX ad service's SDK (the service itself is not rebuilt here):
// initializeSdk answers onSdkInitialized on the main looper, after which the SDK is initialized.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
	private static AppLovinSdk instance;
	private boolean initialized = false;

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	/**
	 * Ignored in this stub.
	 */
	public void setMediationProvider(String provider) {
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Always succeeds on the next looper turn with an empty configuration, reaching no AppLovin
	 * server.
	 */
	public static void initializeSdk(final Context context, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				getInstance(context).initialized = true;
				listener.onSdkInitialized(new AppLovinSdkConfiguration());
			}
		});
	}
}
