// Stand-in for AppLovin's SDK configuration, handed to onSdkInitialized.
package com.applovin.sdk;

/**
 * Carries nothing here, while AppLovin's configuration reports such things as the country code.
 */
public class AppLovinSdkConfiguration {
}
