/*
 * Drives Main under Robolectric for the test classes that share Start and for run(). launch() must
 * come before call(), since it creates server and main; stop() only stops the server. Every call
 * step ends in settle(), so posted work and the app's threads finish before the next step.
 * report() prints only what is new since it last ran, tracked by unitySeen and the three seen
 * fields, and it runs only once run() turns print on, so the tests stay quiet and their started
 * intents are not drained.
 */
package com.garvivik.idle.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wedo1.Wedo1Server;

/**
 * The start: plays the hosts' part under Robolectric. It starts the Wedo1 stand-in server where the
 * manifest's wedo1_server setting points, launches Main, grants its permission request as the
 * system dialog would, lets the main looper run, then makes the calls of -Dcalls as Unity does: a
 * public method of the activity by name, then its string, int or boolean arguments ('two words'
 * for one with spaces, '' for an empty one). "click TEXT" presses the view showing TEXT in the
 * window in front, "back" the back key. After each step it prints the return value, each
 * UnitySendMessage, each started activity's intent, and a dialog or toast that appeared.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	Wedo1Server server;
	public Main main;
	boolean print = false;
	/**
	 * Count of Unity lines report() already printed; the next report copies from here.
	 */
	int unitySeen = 0;
	/**
	 * Dialog and toast are compared by identity, so one still showing at the next report is not
	 * printed again.
	 */
	Dialog dialogSeen = null;
	Toast toastSeen = null;
	/**
	 * Keeps 'activity finishing' to a single line.
	 */
	boolean finishSeen = false;

	@Before
	public void launch() throws Exception {
		serve();
		// setup() takes Main through create, start and resume and makes it visible.
		main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// Null when Main asked for no permission, and then nothing is granted.
		if (request != null) {
			shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
			// A new int[] is all zeros and PERMISSION_GRANTED is 0, so for two requested
			// permissions the results {0, 0} report both as granted.
			main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[request.requestedPermissions.length]);
			// Takes one started intent off the queue, so report() and started() see only what
			// later steps start.
			shadowOf(main.getApplication()).getNextStartedActivity();
		}
		settle();
	}

	/** Starts the Wedo1 stand-in server where the wedo1_server setting points. */
	public void serve() throws Exception {
		// Reads the wedo1_server meta-data of the app's own manifest entry; a URL without a port
		// gives getPort() -1, which is passed on unchanged.
		URL url = new URL(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
				"com.garvivik.idle.google", PackageManager.GET_META_DATA).metaData.getString("wedo1_server"));
		server = new Wedo1Server(url.getHost(), url.getPort());
	}

	@After
	public void stop() {
		// Main stays as it is, so a test that stops mid-way, as the redemption and promo tests do,
		// keeps using Main with the server gone.
		server.stop();
	}

	@Test
	public void run() throws Exception {
		// With printing on, this first report shows whatever launch already produced.
		print = true;
		report();
		List<String> tokens = new ArrayList<>();
		// Example: "ShowTips 'two words' 0 X ''" gives ShowTips, two words, 0, X and an empty
		// string; for '' group 1 matches as empty, not null.
		Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(System.getProperty("calls", ""));
		while (m.find()) {
			tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		call(tokens.toArray(new String[0]));
	}

	/** Makes the calls, settling after each, and returns the last call's value. */
	public Object call(String... tokens) throws Exception {
		Object result = null;
		// i moves forward as each step takes its own arguments; when too few tokens are left,
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < tokens.length; ) {
			String name = tokens[i++];
			List<String> args = new ArrayList<>();
			// Reset so that a back step, which yields no value, returns null.
			result = null;
			if (name.equals("click") || name.equals("back")) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// getLatestDialog may give one already dismissed, hence isShowing; otherwise
				// Main's window is in front.
				View front = (dialog != null && dialog.isShowing() ? dialog.getWindow() : main.getWindow()).getDecorView();
				if (name.equals("click")) {
					args.add(tokens[i++]);
					View view = find(front, args.get(0));
					// False when no view shows the text, or when performClick finds no click
					// listener to call.
					result = view != null && view.performClick();
				} else {
					// A back press is a down event followed by an up event.
					front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
			} else {
				// getMethods includes inherited public methods; with overloads, the first in
				// getMethods' unspecified order wins, and no match throws NoSuchElementException.
				Method method = Arrays.stream(main.getClass().getMethods())
						.filter(c -> c.getName().equals(name)).findFirst().get();
				Object[] values = new Object[method.getParameterCount()];
				for (int k = 0; k < values.length; k++) {
					String arg = tokens[i++];
					args.add(arg);
					Class<?> type = method.getParameterTypes()[k];
					// Example: an int parameter turns "3" into 3 and throws NumberFormatException
					// on "x"; a boolean one is true only for "true" in any case; every other type
					// gets the token as it is.
					values[k] = type == int.class ? Integer.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
				}
				// An exception thrown by the method arrives wrapped in InvocationTargetException.
				result = method.invoke(main, values);
			}
			settle();
			if (print) {
				System.out.println("> " + name + " " + String.join(" ", args));
				// A byte[] result, such as an icon picture, prints as its length, e.g. "= 2048
				// bytes".
				System.out.println("  = " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
				report();
			}
		}
		return result;
	}

	/**
	 * Depth-first in child order: the view itself, then each child's subtree; the first view whose
	 * content description or TextView text equals text wins.
	 */
	static View find(View view, String text) {
		if (text.equals(String.valueOf(view.getContentDescription()))
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
			View found = find(((ViewGroup) view).getChildAt(k), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper, 10 ms of its clock at a time, until the app's own threads are done. */
	public void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		// The 5 ms of real sleep lets background threads make progress between looper turns; 20 s
		// of wall time bounds the whole loop.
		do {
			looper.idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end && (!looper.isIdle() || Thread.getAllStackTraces().keySet()
				.stream().anyMatch(t -> t.isAlive() && t.getName().startsWith("Thread-"))));
		// Runs whatever is due once the loop stops, including when the 20 s ran out.
		looper.idle();
	}

	/** Every UnitySendMessage so far, as obj.method(msg). */
	public List<String> unity() {
		List<String> lines = new ArrayList<>();
		// Robolectric clears ShadowLog between tests, so for each test this starts empty.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			lines.add(item.msg);
		}
		return lines;
	}

	void report() {
		List<String> lines = unity();
		// Copied, since subList is a view over lines; only the lines past unitySeen are new.
		List<String> out = new ArrayList<>(lines.subList(unitySeen, lines.size()));
		unitySeen = lines.size();
		// Drains every intent started since the last report; an intent wrapping another in
		// EXTRA_INTENT prints both.
		for (Intent it; (it = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
			Intent inner = it.getParcelableExtra(Intent.EXTRA_INTENT);
			out.add("started " + it.toUri(0) + (inner == null ? "" : " of " + inner.toUri(0)));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is both new and still showing is printed.
		if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
			dialogSeen = dialog;
			List<String> texts = new ArrayList<>();
			collect(dialog.getWindow().getDecorView(), texts);
			out.add("dialog " + texts);
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != toastSeen) {
			toastSeen = toast;
			out.add("toast " + ShadowToast.getTextOfLatestToast());
		}
		if (main.isFinishing() && !finishSeen) {
			finishSeen = true;
			out.add("activity finishing");
		}
		out.forEach(line -> System.out.println("  " + line));
	}

	static void collect(View view, List<String> texts) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text falls through to its content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view.getContentDescription() != null) {
			texts.add(view.getContentDescription().toString());
		}
		for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
			collect(((ViewGroup) view).getChildAt(k), texts);
		}
	}
}
