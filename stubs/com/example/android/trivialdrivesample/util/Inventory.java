// Stand-in for the in-app billing helper's inventory: the purchases that are owned.
package com.example.android.trivialdrivesample.util;

import java.util.Map;

/**
 * Keeps no product details, unlike the sample's inventory.
 */
public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = purchases;
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
