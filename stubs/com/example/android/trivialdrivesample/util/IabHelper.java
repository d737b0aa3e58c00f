// Stand-in for Google Play's in-app billing helper (Play itself is not rebuilt here). The store
// answers unpaid: only the product ids that a test's own call puts in PAID are paid for, and those
// are owned when the helper starts. Answers come on the main looper, none after dispose.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
	/** The product ids that the store takes as paid: empty unless a test adds to it. */
	public static final Set<String> PAID = new HashSet<>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Purchase> owned = new HashMap<>();
	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored, so no purchase signature is checked, unlike the sample helper, which
	 * verifies each purchase with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		for (String sku : PAID) {
			owned.put(sku, new Purchase(sku, UUID.randomUUID().toString(), ""));
		}
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashMap<>(owned));
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String developerPayload) {
		final Purchase purchase;
		final IabResult result;
		if (PAID.contains(sku)) {
			purchase = new Purchase(sku, UUID.randomUUID().toString(), developerPayload);
			owned.put(sku, purchase);
			result = new IabResult(IabResult.OK, "Success");
		} else {
			purchase = null;
			result = new IabResult(IabResult.USER_CANCELED, "Not paid: " + sku);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	/**
	 * Always false, though the sample helper returns true for its own request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Only silences pending answers, whereas the sample helper also unbinds the billing service
	 * and refuses later calls.
	 */
	public void dispose() {
		disposed = true;
	}

	private void post(final Runnable answer) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					answer.run();
				}
			}
		});
	}
}
