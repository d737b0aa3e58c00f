/*
 * Runs the ad rules under Robolectric against a fresh AdMgr whose video listener appends each
 * completion flag to completed. Load timing is checked by advancing the main looper's clock by
 * exact amounts. MaxFullscreenAd.noFill, which the tests set to make loads fail, is reset after
 * each test.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxFullscreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The rules that the ad jobs rest on: reward, load retries and the weighted pick. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final AdMgr admgr = new AdMgr();
	final List<Boolean> completed = new ArrayList<>();
	/**
	 * Posted work runs only when the tests idle or advance this looper.
	 */
	final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	@Before
	public void init() {
		// The GL view is left null; completed::add records each completion flag in order.
		admgr.Init(activity, new FrameLayout(activity), null, completed::add);
	}

	@After
	public void fill() {
		MaxFullscreenAd.noFill = false;
	}

	@Test
	public void videoPaysOnlyOnCloseAfterTheRewardOfThatShowing() throws Exception {
		AppLovinVideo video = new AppLovinVideo("video", admgr, activity);
		// Read by reflection so the test can drive the ad's callbacks directly.
		Field field = AppLovinVideo.class.getDeclaredField("listener");
		field.setAccessible(true);
		MaxRewardedAdListener listener = (MaxRewardedAdListener) field.get(video);
		MaxAd ad = new MaxAd();
		// First showing: the reward arrives only after the ad is hidden, then a load and another
		// hide follow; the assertion requires that none of this pays.
		listener.onAdDisplayed(ad);
		listener.onAdHidden(ad);
		listener.onUserRewarded(ad, new MaxReward());
		listener.onAdLoaded(ad);
		listener.onAdHidden(ad);
		assertEquals(Arrays.asList(), completed);
		// Second showing: the reward comes before the hide, which must report exactly one
		// completion of true.
		listener.onAdDisplayed(ad);
		listener.onUserRewarded(ad, new MaxReward());
		listener.onAdHidden(ad);
		assertEquals(Arrays.asList(true), completed);
	}

	@Test
	public void videoLoadBacksOffTwoThenFourSeconds() {
		// With loads failing, the first load at 1 ms fails and schedules a retry after 2 s; that
		// retry fails too and schedules the next after 4 s.
		MaxFullscreenAd.noFill = true;
		AppLovinVideo video = new AppLovinVideo("video", admgr, activity);
		looper.idleFor(Duration.ofMillis(1));
		looper.idleFor(Duration.ofSeconds(2));
		MaxFullscreenAd.noFill = false;
		// One millisecond short of the 4 s retry the ad is still not loaded; the last millisecond
		// runs the load, which now fills.
		looper.idleFor(Duration.ofMillis(3999));
		assertFalse(video.IsVideoReady());
		looper.idleFor(Duration.ofMillis(1));
		assertTrue(video.IsVideoReady());
	}

	@Test
	public void bannerRetriesTenSecondsAfterAFailedLoad() {
		// The banner's retry delay is a fixed 10 s, checked the same way: not ready 1 ms before,
		// ready exactly at it.
		MaxFullscreenAd.noFill = true;
		ApplovinBanner banner = new ApplovinBanner("banner", admgr, activity);
		looper.idle();
		MaxFullscreenAd.noFill = false;
		looper.idleFor(Duration.ofMillis(9999));
		assertFalse(banner.IsReady());
		looper.idleFor(Duration.ofMillis(1));
		assertTrue(banner.IsReady());
	}

	@Test
	public void pickTakesAReadyAdInProportionToItsWeight() {
		final int[] seed = {0};
		// nextInt is pinned to seed and must be called with bound 8: the ready weights are 3 and
		// 5, because 0 is dropped and 6 fails the ready test.
		admgr.random = new Random() {
			@Override
			public int nextInt(int bound) {
				assertEquals(8, bound);
				return seed[0];
			}
		};
		List<Integer> weights = Arrays.asList(3, 0, 6, 5);
		// Seeds 0 and 2 fall in the first ad's range [0, 3) and return 3; seed 3 minus 3 leaves 0,
		// which is below 5, so it returns 5.
		assertEquals(3, (int) admgr.PickByWeight(weights, w -> w != 6, w -> w));
		seed[0] = 2;
		assertEquals(3, (int) admgr.PickByWeight(weights, w -> w != 6, w -> w));
		seed[0] = 3;
		assertEquals(5, (int) admgr.PickByWeight(weights, w -> w != 6, w -> w));
		// Only the weight-0 entry is ready, so the total is 0 and the pick returns null without
		// calling nextInt.
		assertNull(admgr.PickByWeight(weights, w -> w == 0, w -> w));
	}
}
