/*
 * Ties the ad library into an activity's lifecycle. showInterstitial hands this activity to the
 * AdManager singleton, which gives it to the provider both as the activity and as the events
 * listener. The analytics events the provider builds therefore come back to onAnalyticsEvent,
 * which saves them. onPause then submits everything saved so far.
 */
package com.dramerio.tmelib;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dramerio.tmelib.internal.advertising.AdManager;
import com.dramerio.tmelib.internal.analytics.KinesisFactory;

import org.json.JSONObject;

/**
 * Base activity of a game: records the analytics events of its ads, submits them when the screen
 * leaves, and shows interstitials. The ad callbacks are hooks for the game and only log here.
 */
public class TmeAppCompatActivity extends AppCompatActivity implements TmeAdvertisingEventsListener {

    public void showInterstitial(String action, TmeInterstitialCallback callback) {

        AdManager.getInstance().showInterstitial(this, action, callback);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Runs after the platform's own pause. The events saved by onAnalyticsEvent go out each
        // time the screen leaves: the Kinesis test finds the pending file gone and its lines in
        // the stream file.
        KinesisFactory.submitEvents();
    }

    @Override
    public void onInterstitialClicked(TmeAppCompatActivity activity, String action, String provider, long millisSinceShown) {

        // %20s pads the provider name to 20 columns, so the provider column lines up across these
        // log lines.
        Log.d("TMEActivity", String.format("( %20s ) clicked %s after %d ms", provider, action, millisSinceShown));
    }

    @Override
    public void onInterstitialDismissed(TmeAppCompatActivity activity, String action, String provider, long millisSinceShown) {

        Log.d("TMEActivity", String.format("( %20s ) dismissed %s after %d ms", provider, action, millisSinceShown));
    }

    @Override
    public void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String action, String provider, long millisSinceClick) {

        Log.d("TMEActivity", String.format("( %20s ) returned to %s after %d ms", provider, action, millisSinceClick));
    }

    @Override
    public void onAnalyticsEvent(JSONObject event) {

        try {
            // Exceptions from recording are logged and dropped, so they don't reach the ad code
            // that raised the event.
            KinesisFactory.getInstance().getRecorder().saveRecord(event.toString(), getString(R.string.tme_kinesis_stream_name));

        } catch (Exception e) {
            Log.d("KINESIS", "The event was not recorded", e);
        }
    }
}
