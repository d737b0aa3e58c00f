/*
 * Holds the loader it was made for and, when run, reports a failed load to that loader page's
 * listener; a page without a listener gets no report.
 */
package com.garvivik;

/**
 * Posted to the page's handler when no promo slot is configured: tells the page's listener that
 * nothing loaded.
 */
public class ConfigMissingTask implements Runnable {
	final PopupConfigLoader loader;

	public ConfigMissingTask(PopupConfigLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		if (loader.page.picListener != null) {
			loader.page.picListener.OnPicLoaded(false);
		}
	}
}
