// Stand-in for Google Play's billing client (Play itself is not rebuilt here). It connects at once
// and answers product details from the stand-in store's catalogue, stubs/play-store.properties
// (product id = formatted price), read from the project folder. Answers come on the main looper.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
	static final String CATALOGUE = "stubs/play-store.properties";

	private final Handler main = new Handler(Looper.getMainLooper());

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int ERROR = 6;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * The listener is dropped in this stub, so no purchase update ever reaches it, unlike Play
		 * billing.
		 */
		public Builder setListener(PurchasesUpdatedListener listener) {
			return this;
		}

		public BillingClient build() {
			return new BillingClient();
		}
	}

	/**
	 * Always answers OK on the next looper turn, while Play billing first binds to the Play
	 * Store's service.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<>();
		int code = BillingResponseCode.OK;
		Properties catalogue = new Properties();
		try (Reader reader = new FileReader(CATALOGUE)) {
			catalogue.load(reader);
			for (QueryProductDetailsParams.Product product : params.productList) {
				String price = catalogue.getProperty(product.productId);
				if (price != null) {
					details.add(new ProductDetails(product.productId, price));
				}
			}
		} catch (IOException e) {
			code = BillingResponseCode.ERROR;
		}
		final BillingResult result = new BillingResult(code);
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDetailsResponse(result, details);
			}
		});
	}
}
