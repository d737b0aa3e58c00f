/*
 * Runs the Wedo1 SDK's jobs through Start.call against the server that launch() starts for each
 * test, and checks the bytes, links and Unity messages that come back. Tests that need the server
 * gone call app.stop(), which leaves Main running, and app.serve() starts the server again at the
 * same address.
 */
package com.garvivik.idle.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The jobs of the Wedo1 SDK, through Main as the start joins it, against the stand-in server. */
public class Wedo1JobsTest extends LaunchedApp {
	/**
	 * Opens the code dialog with the code, presses its OK button, and returns the last Unity
	 * message, which holds the answer.
	 */
	String redeem(String code) throws Exception {
		app.call("ShowSerialNumUI", code, "click", "OK");
		return lastUnity();
	}

	@Test
	public void iconAdsGiveTheirPicturesAndOpenTheirLinks() throws Exception {
		// The path is relative to the working directory; no icon ad 5 is expected, so GetIconAd
		// gives null.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/wedo1/data/icon3.png")), app.main.GetIconAd(3));
		assertNull(app.main.GetIconAd(5));
		app.call("ClickIconAd", "2");
		assertEquals("https://example.org/games/farm?referrer=idle", started().getDataString());
	}

	@Test
	public void moreGamesOpensItsLink() throws Exception {
		app.call("ShowMoreGames");
		assertEquals("https://example.org/games", started().getDataString());
	}

	@Test
	public void redemptionCodeAnswersEachCase() throws Exception {
		assertEquals("AdsManager.GetSerialResult([serialNum]GIFT100[resCode]0[resVal]diamond:100)", redeem("GIFT100"));
		// Redeeming the same code a second time answers 2 and "used", so the server keeps state
		// between requests.
		assertEquals("AdsManager.GetSerialResult([serialNum]GIFT100[resCode]2[resVal]used)", redeem("GIFT100"));
		assertEquals("AdsManager.GetSerialResult([serialNum]NOPE[resCode]1[resVal]invalid)", redeem("NOPE"));
		// With the server stopped the request fails, which is expected to come back as resCode -1
		// with the java.net exception's text.
		app.stop();
		assertTrue(redeem("WELCOME").startsWith("AdsManager.GetSerialResult([serialNum]WELCOME[resCode]-1[resVal]java.net."));
	}

	@Test
	public void quitAsksUnlessOnlyExit() throws Exception {
		// Start.call turns "false" into a boolean false; Cancel is expected to leave Main running,
		// while true finishes it with no click at all.
		app.call("ShowQuitAd", "false", "click", "Cancel");
		assertFalse(app.main.isFinishing());
		app.call("ShowQuitAd", "true");
		assertTrue(app.main.isFinishing());
	}

	@Test
	public void promoThatFailsToLoadIsTriedAgainTenSecondsLater() throws Exception {
		// With the server down, the promo cannot load; Close is then pressed in whatever
		// ShowSelfAd put in front.
		app.stop();
		app.call("ShowSelfAd", "click", "Close");
		assertFalse(app.main.IsSelfAdReady());
		app.serve();
		// Moves the looper clock on 10 s so the retry comes due; settle then lets the load finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		app.settle();
		assertTrue(app.main.IsSelfAdReady());
	}
}
