/*
 * Calls Main's dialog, link, share, toast and device methods through Start.call and checks what
 * Robolectric recorded: the latest alert dialog or toast, and the started activity intents, taken
 * one at a time with started(). Pressing a dialog button is a separate "click TEXT" step in the
 * same call.
 */
package com.garvivik.idle.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Dialogs, links, share, tips and device facts, through Main as the start joins it. */
public class ShellJobsTest extends LaunchedApp {
	@Test
	public void messageBoxShowsTitleAndMessage() throws Exception {
		app.call("showMessageBox", "T", "M");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle());
		assertEquals("M", shadowOf(dialog).getMessage());
	}

	@Test
	public void rateDialogOkOpensTheLink() throws Exception {
		// The trailing 'click Ok' is its own step: it presses the view showing Ok in the dialog in
		// front.
		app.call("ShowRateDlg", "T", "M", "https://play.google.com/store/apps/details?id=x", "click", "Ok");
		assertEquals("https://play.google.com/store/apps/details?id=x", started().getDataString());
	}

	@Test
	public void linksStartTheirActivities() throws Exception {
		app.call("ShowLink", "https://example.org");
		assertEquals("https://example.org", started().getDataString());
		app.call("OpenWedo1SNSUrl", "1");
		assertEquals("https://facebook.com/examplestudio", started().getDataString());
		app.call("MailSendTo", "a@b.c", "S", "M");
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.c", mail.getDataString());
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		app.call("ShowRightSettings");
		assertEquals("package:com.garvivik.idle.google", started().getDataString());
		// From here an intent that no activity resolves is refused, and the test expects the next
		// ShowLink to start nothing and not throw through call.
		shadowOf(app.main.getApplication()).checkActivities(true);
		app.call("ShowLink", "https://example.org");
		assertNull(started());
	}

	@Test
	public void shareSendsTheTextAndAnImageThatExists() throws Exception {
		// A path to no file and an empty package name: the text is still expected to go out, with
		// no image attached.
		app.call("Share", "/no/such.png", "hello", "");
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Installs com.example.chat in Robolectric's package manager so Share can aim at that
		// package.
		PackageInfo tool = new PackageInfo();
		tool.packageName = "com.example.chat";
		shadowOf(app.main.getPackageManager()).installPackage(tool);
		// createTempFile makes a real empty file, and its file: URI is expected as the stream.
		File image = File.createTempFile("share", ".png");
		app.call("Share", image.getPath(), "hi", "com.example.chat");
		send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.chat", send.getPackage());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void tipsShowAShortOrLongToast() throws Exception {
		// "0" is expected to give LENGTH_SHORT and "3" LENGTH_LONG; no other values are checked.
		app.call("ShowTips", "hi", "0");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		app.call("ShowTips", "bye", "3");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void deviceFacts() {
		String id = app.main.GetDeviceID();
		// 32 lowercase hex digits, and the same value on a second call.
		assertTrue(id.matches("[0-9a-f]{32}"));
		assertEquals(id, app.main.GetDeviceID());
		// Robolectric runs with an English default locale, hence "en".
		assertEquals("en", app.main.getCurrentLanguage());
		// Nothing installs com.example.chat in this test.
		assertFalse(app.main.HasApp("com.example.chat"));
	}
}
