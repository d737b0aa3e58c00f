/*
 * Gives each extending test a Main launched by one Start before it, and the server stopped after;
 * started() takes the next recorded activity intent off Robolectric's queue, and lastUnity() gives
 * the latest Unity message.
 */
package com.garvivik.idle.google;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Launches Main before each test, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
	final Start app = new Start();

	@Before
	public void launch() throws Exception {
		app.launch();
	}

	@After
	public void stop() {
		app.stop();
	}

	Intent started() {
		return shadowOf(app.main.getApplication()).getNextStartedActivity();
	}

	String lastUnity() {
		List<String> unity = app.unity();
		// With no Unity message sent yet this is get(-1), which throws.
		return unity.get(unity.size() - 1);
	}
}
