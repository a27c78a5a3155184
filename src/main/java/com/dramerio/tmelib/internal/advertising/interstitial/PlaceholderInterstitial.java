/*
 * Adapts the placeholder network's InterstitialAd to BaseInterstitial. load and show pass through
 * to the network ad. The network's listener callbacks come back as onLoaded, onFailed, onClicked
 * and onDismissed of the base class.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.placeholder.ads.InterstitialAd;

/**
 * The provider over the placeholder ad network of stubs/.
 */
public class PlaceholderInterstitial extends BaseInterstitial implements InterstitialAd.Listener {

    private final InterstitialAd interstitialAd;

    public PlaceholderInterstitial(String adUnitId, InterstitialListener listener,
                                   TmeAppCompatActivity activity,
                                   TmeAdvertisingEventsListener eventsListener) {

        super("placeholder", adUnitId, listener, activity, eventsListener);
        interstitialAd = new InterstitialAd(activity, adUnitId);
    }

    @Override
    public void load() {

        // Set before the network load, so a callback from the load can update the state without
        // being overwritten.
        state = State.loading;
        interstitialAd.load(this);
    }

    @Override
    public void show(String action, TmeInterstitialCallback callback) {

        // The base part runs before the network ad appears, so whatever it sets is in place when
        // the ad's callbacks arrive.
        super.show(action, callback);
        interstitialAd.show();
    }

    @Override
    public void onAdLoaded() {

        onLoaded();
    }

    @Override
    public void onAdFailed(int errorCode, String errorMessage) {

        // Wraps the network's code and message into an AdError for the base class.
        onFailed(new AdError(errorCode, errorMessage));
    }

    @Override
    public void onAdClicked() {

        onClicked();
    }

    @Override
    public void onAdClosed() {

        onDismissed();
    }
}
