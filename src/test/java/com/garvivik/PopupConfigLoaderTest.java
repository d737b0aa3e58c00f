/*
 * Builds a page over a Wedo1SDK whose config is set directly, so the config is not fetched. Each
 * test then runs PopupConfigLoader on the test thread and reads the chosen slot from adIndex and
 * adConfig, while listener reports are collected in loaded.
 */
package com.garvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How PopupConfigLoader picks the promo slot by the "fullmodel" strategy. */
@RunWith(RobolectricTestRunner.class)
public class PopupConfigLoaderTest {
	final List<Boolean> loaded = new ArrayList<>();

	Wedo1Page page(String config) throws Exception {
		Wedo1SDK sdk = new Wedo1SDK();
		sdk.config = new JSONObject(config);
		// The activity is built but not set up, and the page asks only for a portrait picture.
		return new Wedo1Page(sdk, Robolectric.buildActivity(Activity.class).get(), true, false, loaded::add);
	}

	@Test
	public void byIndexStepsToTheNextSlotAndWraps() throws Exception {
		// A "fullmodel" of "1" steps through the configured slots in index order, skipping gaps:
		// 2, then 50, then back to 2 on the third run.
		Wedo1Page page = page("{\"fullmodel\":\"1\",\"full2\":{\"url\":\"a\"},\"full50\":{\"url\":\"b\"}}");
		int[] picked = new int[3];
		for (int i = 0; i < 3; i++) {
			new PopupConfigLoader(page).run();
			picked[i] = page.adIndex;
		}
		assertEquals("[2, 50, 2]", Arrays.toString(picked));
	}

	@Test
	public void byWeightLeavesOutSlotsWithoutAWeight() throws Exception {
		// A "fullmodel" of 2 picks by weight. full1 (unparsable), full2 (0) and full3 (no weight)
		// are left out, so full4 is the only choice.
		Wedo1Page page = page("{\"fullmodel\":2,\"full1\":{\"weight\":\"x\"},\"full2\":{\"weight\":0},"
				+ "\"full3\":{\"url\":\"c\"},\"full4\":{\"weight\":7}}");
		new PopupConfigLoader(page).run();
		assertEquals(4, page.adIndex);
		assertEquals("{\"weight\":7}", page.adConfig);
	}

	@Test
	public void randomTakesAConfiguredSlot() throws Exception {
		// Without "fullmodel" the random strategy still chooses among configured slots only, so
		// full9 is the pick.
		Wedo1Page page = page("{\"full9\":{\"url\":\"z\"}}");
		new PopupConfigLoader(page).run();
		assertEquals(9, page.adIndex);
	}

	@Test
	public void noSlotTellsTheListenerNothingLoaded() throws Exception {
		// With no fullN entry, idling the main looper runs the posted ConfigMissingTask, which
		// records false.
		new PopupConfigLoader(page("{}")).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false), loaded);
	}
}
