/*
 * Callbacks a BaseInterstitial makes, each naming the provider, as its ad loads, shows, fails or
 * is dismissed.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

public interface InterstitialListener {
    public void onLoaded(String provider);

    public void onShow(String provider, String action);

    public void onFailed(String provider, String state);

    public void onDismissed(String provider, String action);
}
