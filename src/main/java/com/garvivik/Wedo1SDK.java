/*
 * A shared singleton holding the app ID, the server base URL and the config. Init must run first:
 * it reads the server from manifest metadata, and every later URL is built against that server
 * through Url, which Fetch uses for all downloads. LoadConfig caches the first config that fetches
 * successfully. OpenUrl, ShowRedemptionCodeDlg and Quit post their UI work to the main looper,
 * while ShowMoreGames and Redeem do their network work on new threads and post their results back.
 */
package com.garvivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The studio's config, promo and redemption server, at the manifest's "wedo1_server" setting.
 * Unity calls in from its own thread, so UI work is posted to the UI thread and network work runs
 * off it.
 */
public class Wedo1SDK {
	private static Wedo1SDK instance = null;
	/**
	 * Null until LoadConfig succeeds, unless it is set directly, as the tests do.
	 */
	public JSONObject config = null;
	public boolean debug = false;
	Activity context = null;
	String appId = null;
	String server = null;
	Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized Wedo1SDK Share() {
		if (instance == null) {
			instance = new Wedo1SDK();
		}
		return instance;
	}

	/**
	 * Each Wedo1Full constructor calls this again, which replaces the activity and app ID on the
	 * shared instance.
	 */
	public void Init(Activity activity, String inAppId, boolean inDebug) {
		context = activity;
		appId = inAppId;
		debug = inDebug;
		try {
			// A failure while reading the metadata is only logged.
			server = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("wedo1_server");
		} catch (Exception e) {
			Log.e("WEDO1", "wedo1_server: " + e);
		}
	}

	/** Fetches the config once; until a fetch succeeds, each call tries again. */
	public synchronized JSONObject LoadConfig() {
		// Because the method is synchronized, a second caller waits for the first fetch and then
		// reuses its result.
		if (config == null) {
			try {
				config = new JSONObject(new String(Fetch("config?app=" + Uri.encode(appId)), "UTF-8"));
			} catch (Exception e) {
				Log.e("WEDO1", "config: " + e);
			}
		}
		return config;
	}

	/** A picture or link that is not an absolute URL is taken relative to the server URL. */
	public String Url(String path) throws IOException {
		// An absolute path stays as it is; a relative one replaces whatever follows the last slash
		// of the server URL's path.
		return new URL(new URL(server), path).toString();
	}

	public byte[] Fetch(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Url(path)).openConnection();
		try {
			// Any status other than 200 becomes an IOException carrying the code and the path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads until the end of the stream and holds the whole body in memory.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The connection is closed whether the read succeeds or throws.
			conn.disconnect();
		}
	}

	public void OpenUrl(final String url) {
		handler.post(() -> {
			try {
				// Relative links are resolved through Url, as in Fetch. Any failure, including no
				// app to open the link, is only logged.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(Url(url)));
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} catch (Exception e) {
				Log.e("WEDO1", "open " + url + ": " + e);
			}
		});
	}

	/**
	 * Runs on a new thread because LoadConfig may fetch; nothing happens when the config has no
	 * "moregames" value.
	 */
	public void ShowMoreGames() {
		new Thread(() -> {
			String url = ConfigUtil.getValue(LoadConfig(), "moregames");
			if (url != null) {
				OpenUrl(url);
			}
		}).start();
	}

	/**
	 * szNum pre-fills the input, and the code is trimmed before it is sent.
	 */
	public void ShowRedemptionCodeDlg(final Wedo1RedemptionCodeListener listener, final String szNum) {
		handler.post(() -> {
			final EditText input = new EditText(context);
			input.setText(szNum);
			new AlertDialog.Builder(context)
					.setTitle("Redemption code")
					.setView(input)
					.setPositiveButton("OK", (dialog, which) -> Redeem(input.getText().toString().trim(), listener))
					.setNegativeButton("Cancel", null)
					.create().show();
		});
	}

	/** Asks the server off the UI thread; no answer gives resCode -1 and the error as resVal. */
	void Redeem(final String code, final Wedo1RedemptionCodeListener listener) {
		// resCode comes from the response's "code" field and resVal from "value", which is empty
		// when absent. A missing "code" or bad JSON falls to the catch.
		new Thread(() -> {
			int resCode;
			String resVal;
			try {
				JSONObject res = new JSONObject(new String(Fetch("redeem?app=" + Uri.encode(appId)
						+ "&code=" + Uri.encode(code)), "UTF-8"));
				resCode = res.getInt("code");
				resVal = res.optString("value");
			} catch (Exception e) {
				resCode = -1;
				resVal = e.toString();
			}
			final int c = resCode;
			final String v = resVal;
			// The listener runs on the main thread; its boolean result is not used.
			handler.post(() -> listener.OnResult(code, c, v));
		}).start();
	}

	public void Quit(final Activity activity, final boolean onlyExit) {
		handler.post(() -> {
			if (onlyExit) {
				activity.finish();
				return;
			}
			new AlertDialog.Builder(activity)
					.setMessage("Leave the game?")
					.setPositiveButton("Exit", (dialog, which) -> activity.finish())
					.setNegativeButton("Cancel", null)
					.setNeutralButton("More Games", (dialog, which) -> ShowMoreGames())
					.create().show();
		});
	}
}
