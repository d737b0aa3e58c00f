/*
 * Builds ACTION_SEND intents that carry text and, when the named file exists, an image, and starts
 * them through the system chooser. The chooser is either open to any app or limited to one
 * package, and hasApp checks whether a package is installed.
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

public class ShareUtil {
	public static boolean hasApp(Context context, String pkgName) {
		try {
			// The lookup throws NameNotFoundException for a package that is not installed, which
			// becomes false.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void shareDirect(Activity activity, String imgFileName, String text) {
		activity.startActivity(Intent.createChooser(shareIntent(imgFileName, text), null));
	}

	public static void fixtoolshare(String pkgName, Activity activity, String text, String imgFileName) {
		Intent it = shareIntent(imgFileName, text);
		// Limits the share to that one package; hasApp can check for it beforehand.
		it.setPackage(pkgName);
		activity.startActivity(Intent.createChooser(it, null));
	}

	// The text always, and the image when its file exists.
	static Intent shareIntent(String imgFileName, String text) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT, text);
		// A null name skips the file check and sends text only.
		File img = imgFileName == null ? null : new File(imgFileName);
		if (img != null && img.isFile()) {
			// Other apps may read file:// URIs only when the VM policy allows them (API 24 on).
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
			it.setType("image/*");
		} else {
			it.setType("text/plain");
		}
		return it;
	}
}
