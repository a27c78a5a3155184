package com.dramerio.tmelib;

import org.json.JSONObject;

/**
 * Receives the ad events of a provider and the analytics events it builds.
 */
public interface TmeAdvertisingEventsListener {
    void onInterstitialClicked(TmeAppCompatActivity activity, String action, String provider, long millisSinceShown);

    void onInterstitialDismissed(TmeAppCompatActivity activity, String action, String provider, long millisSinceShown);

    void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String action, String provider, long millisSinceClick);

    /**
     * Called with each analytics event as it is built; TmeAppCompatActivity records it for the
     * stream named in its resources.
     */
    void onAnalyticsEvent(JSONObject event);
}
