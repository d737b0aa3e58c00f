/*
 * Tracks one promo slot: its index and config text, the picture URLs and decoded bitmaps for
 * portrait and landscape, and the dialog while it is shown. Load fetches the config on a new
 * thread and then starts PopupConfigLoader, which sets the slot fields. loadPicture reports its
 * outcome to a listener on the main thread. Show builds the full-screen dialog from GetPicture,
 * and dismissing it clears both bitmaps and calls Load again, so the page stays not ready until
 * the next slot's picture has loaded.
 */
package com.garvivik;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One promo page of the self ad. PopupConfigLoader picks its "fullN" slot and loads its pictures;
 * Show puts the picture for the current orientation on a full-screen dialog, and closing it loads
 * the next one.
 */
public class Wedo1Page {
	public interface PicListener {
		void OnPicLoaded(boolean loaded);
	}

	public final Wedo1SDK sdk;
	public final Activity context;
	/**
	 * A main-looper handler, so reports posted from the loading threads run on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final boolean needVertical;
	public final boolean needHorizontal;
	public final PicListener picListener;
	/**
	 * Number of the current "fullN" slot; 0 before a slot is picked.
	 */
	public int adIndex = 0;
	/**
	 * The slot's config as JSON text; Show reads its "url" field.
	 */
	public String adConfig = null;
	public String picPath = "";
	public Bitmap loadedPic = null;
	public String verticalPic = "";
	public Bitmap verticalLoadedPic = null;
	public String horizontalPic = "";
	public Bitmap horizontalLoadedPic = null;
	/**
	 * Non-null exactly while a page is shown, which is what IsShowing tests.
	 */
	Dialog dialog = null;

	public Wedo1Page(Wedo1SDK sdk, Activity context, boolean needVertical, boolean needHorizontal, PicListener picListener) {
		this.sdk = sdk;
		this.context = context;
		this.needVertical = needVertical;
		this.needHorizontal = needHorizontal;
		this.picListener = picListener;
	}

	/** Runs a PopupConfigLoader once the config is there. */
	public void Load() {
		// Runs off the calling thread because LoadConfig may fetch over the network.
		new Thread(() -> {
			sdk.LoadConfig();
			new PopupConfigLoader(this).start();
		}).start();
	}

	/**
	 * Downloads the picture into the app's cache and decodes it into loadedPic. Returns its path,
	 * or "" on failure, and tells the listener, when there is one, whether it loaded.
	 */
	public String loadPicture(String url, final PicListener listener) {
		String path = "";
		try {
			byte[] data = sdk.Fetch(url);
			// Only data that decodes as a bitmap is cached; an undecodable body leaves path empty,
			// and a failed fetch throws and is logged.
			Bitmap pic = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (pic != null) {
				// The file name comes from the URL's hash, so the same URL always writes to the
				// same file.
				File file = new File(context.getCacheDir(), "wedo1_" + Integer.toHexString(url.hashCode()));
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(data);
				}
				// Set only after the file is written, so a write failure leaves loadedPic
				// unchanged.
				loadedPic = pic;
				path = file.getPath();
			}
		} catch (Exception e) {
			Log.e("WEDO1", "picture " + url + ": " + e);
		}
		if (listener != null) {
			// A non-empty path means success. The report is posted to the main looper instead of
			// being made on the calling thread.
			final boolean loaded = path.length() > 0;
			handler.post(() -> listener.OnPicLoaded(loaded));
		}
		return path;
	}

	/** The picture for the current orientation, or null while it is not loaded. */
	public Bitmap GetPicture() {
		// The orientation is checked at call time, so rotating the screen can switch between a
		// loaded and an unloaded picture.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return horizontalLoadedPic;
		}
		return verticalLoadedPic;
	}

	public boolean IsShowing() {
		return dialog != null;
	}

	/** A tap on the picture opens the slot's link; back or the close button closes the page. */
	public void Show() {
		final Dialog page = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(context);
		ImageView image = new ImageView(context);
		image.setImageBitmap(GetPicture());
		image.setContentDescription("Promo");
		// Read once when the page opens. Without a "url" field, or without adConfig, a tap does
		// nothing.
		final String url = ConfigUtil.getField(adConfig, "url");
		image.setOnClickListener(v -> {
			if (url != null) {
				sdk.OpenUrl(url);
			}
		});
		root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(v -> page.dismiss());
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		page.setContentView(root);
		// Both the close button and the back key end up here through dismiss.
		page.setOnDismissListener(d -> {
			dialog = null;
			verticalLoadedPic = null;
			horizontalLoadedPic = null;
			Load();
		});
		// Set before show, so IsShowing is already true while the dialog opens.
		dialog = page;
		page.show();
	}
}
