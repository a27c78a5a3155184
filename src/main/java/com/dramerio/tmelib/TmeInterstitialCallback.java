package com.dramerio.tmelib;

/**
 * Hears one interstitial show: onShow when it is on screen, then onDismissed and onClosed.
 */
public interface TmeInterstitialCallback {
    void onShow();

    void onDismissed();

    /**
     * When no ad was ready in time, this is the only call.
     */
    void onClosed();
}
