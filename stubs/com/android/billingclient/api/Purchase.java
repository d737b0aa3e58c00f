// Stand-in for a Google Play billing purchase.
package com.android.billingclient.api;

/**
 * Carries nothing in this stub, unlike Play billing's Purchase, which holds the order, token and
 * products.
 */
public class Purchase {
}
