/*
 * Buys SKUs through Start.call, then checks the Unity result and the TapDB log line each purchase
 * leaves, and reads store prices through GetLocalPrice. A SKU counts as paid only while it is in
 * IabHelper.PAID, so each test adds what it buys and unpaid() empties PAID afterwards.
 */
package com.garvivik.idle.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Purchases and local prices, through Main as the start joins it, against the store stand-ins. */
public class PurchaseJobsTest extends LaunchedApp {
	@After
	public void unpaid() {
		// PAID is static, so without this a SKU paid in one test would still be paid in the next.
		IabHelper.PAID.clear();
	}

	String lastCharge() {
		List<ShadowLog.LogItem> charges = ShadowLog.getLogsForTag("TapDB");
		return charges.get(charges.size() - 1).msg;
	}

	@Test
	public void unpaidBuyFails() throws Exception {
		app.call("Buy", "iap_idle_noads", "x");
		assertEquals("EventSystem.OnBuyResult(false;;)", lastUnity());
	}

	@Test
	public void paidBuyIsConsumedReportedAndCharged() throws Exception {
		IabHelper.PAID.add("iap_idle_diamond02");
		app.call("Buy", "iap_idle_diamond02", "x");
		// Keeps what follows the last ';' before ')':
		// 'EventSystem.OnBuyResult(true;iap_idle_diamond02;T1)' gives 'T1', so the assert checks
		// the message's shape and the token is reused in the charge line.
		String token = lastUnity().replaceAll(".*;(.*)\\)", "$1");
		assertEquals("EventSystem.OnBuyResult(true;iap_idle_diamond02;" + token + ")", lastUnity());
		assertEquals("charge " + token + " iap_idle_diamond02 2000 USD", lastCharge());
	}

	@Test
	public void itemOwnedAtStartIsConsumedAndReported() throws Exception {
		// stop() only stops the server, and launch() starts a new one and builds a new Main, so
		// the SKU is already paid before that Main starts.
		app.stop();
		IabHelper.PAID.add("iap_idle_diamond03");
		app.launch();
		assertTrue(lastUnity().startsWith("EventSystem.OnBuyResult(true;iap_idle_diamond03;"));
		assertTrue(lastCharge().endsWith(" iap_idle_diamond03 10000 USD"));
	}

	@Test
	public void localPriceIsTheStoresElseTheDefault() {
		assertEquals("$5.00", app.main.GetLocalPrice("iap_idle_diamond01", "$0"));
		assertEquals("$0", app.main.GetLocalPrice("unknown_sku", "$0"));
	}
}
