/*
 * One shared instance collects, per icon number, the link and the downloaded picture bytes in two
 * concurrent maps. Load fills them on a background thread after the config is fetched, so
 * GetDrawableRaw and OpenAdUrl return nothing for an icon until that thread has reached it.
 */
package com.garvivik;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The icon ads "icon1" to "iconN" of the config, whose pictures are fetched off the UI thread. */
public class Wedo1Icon {
	private static Wedo1Icon instance = null;
	Map<Integer, byte[]> pics = new ConcurrentHashMap<Integer, byte[]>();
	Map<Integer, String> urls = new ConcurrentHashMap<Integer, String>();

	public static synchronized Wedo1Icon Share() {
		if (instance == null) {
			instance = new Wedo1Icon();
		}
		return instance;
	}

	public void Load(Activity activity, final int n) {
		final Wedo1SDK sdk = Wedo1SDK.Share();
		new Thread(() -> {
			JSONObject config = sdk.LoadConfig();
			// Icons without a config entry are skipped, and an icon whose picture fetch fails
			// still keeps its link.
			for (int i = 1; i <= n; i++) {
				String icon = ConfigUtil.getValue(config, "icon" + i);
				if (icon == null) {
					continue;
				}
				String url = ConfigUtil.getField(icon, "url");
				if (url != null) {
					urls.put(i, url);
				}
				try {
					pics.put(i, sdk.Fetch(ConfigUtil.getField(icon, "pic")));
				} catch (Exception e) {
					Log.e("WEDO1", "icon" + i + ": " + e);
				}
			}
		}).start();
	}

	/** The picture bytes of icon id (1 to n), or null. */
	public byte[] GetDrawableRaw(int id) {
		return pics.get(id);
	}

	/** Opens the icon's link with "from" as its referrer. */
	public void OpenAdUrl(int id, String from) {
		String url = urls.get(id);
		if (url != null) {
			// The referrer is added as one more query parameter to whatever the link already has.
			Wedo1SDK.Share().OpenUrl(Uri.parse(url).buildUpon().appendQueryParameter("referrer", from).build().toString());
		}
	}
}
