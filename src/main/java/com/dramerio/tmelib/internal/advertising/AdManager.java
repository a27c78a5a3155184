/*
 * A lazily created singleton that builds one interstitial provider on the first show and registers
 * itself as that provider's listener. Each show opens a loading dialog. The provider's onLoaded
 * speeds that dialog up, and the dialog's own loaded callback then either shows the ad or calls
 * the game's onClosed. The loadingDialog field is the state shared between the dialog callback and
 * onLoaded.
 */
package com.dramerio.tmelib.internal.advertising;

import android.util.Log;

import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.interstitial.BaseInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialListener;
import com.dramerio.tmelib.internal.advertising.interstitial.PlaceholderInterstitial;
import com.dramerio.tmelib.internal.hyperpush.loading.LoadingDialogFragment;

/**
 * Owns the interstitial provider and shows its ads behind a loading dialog.
 */
public class AdManager implements InterstitialListener {

    /**
     * Longest wait for an ad. In the failing-load test the game hears onClosed at 2000 ms, not at
     * 1900.
     */
    private static final long MAX_LOAD_MILLIS = 2000;
    private static AdManager instance;

    private BaseInterstitial interstitial;
    private LoadingDialogFragment loadingDialog;

    public static AdManager getInstance() {

        if (instance == null)
            instance = new AdManager();

        return instance;
    }

    /**
     * The dialog fills at once when the ad is ready, else when it loads, or at the latest in its
     * max load time; then the ad shows, or the callback hears onClosed so the game goes on.
     */
    public void showInterstitial(TmeAppCompatActivity activity, final String action,
                                 final TmeInterstitialCallback callback) {

        if (interstitial == null) {

            // Built once, from the first activity that shows an ad, and loaded at once so that
            // later shows can find it ready.
            interstitial = new PlaceholderInterstitial(activity.getString(R.string.tme_interstitial_ad_unit_id),
                    this, activity, activity);
            interstitial.load();
        }

        // A new dialog for every show; true lets it dismiss itself once filled.
        loadingDialog = LoadingDialogFragment.newInstance(MAX_LOAD_MILLIS, true);
        loadingDialog.setLoadedListener(new LoadingDialogFragment.OnLoadedListener() {

            @Override
            public void onLoaded() {

                // Cleared first, so that a later onLoaded from the provider finds no finished
                // dialog to speed up.
                loadingDialog = null;

                // Checked again because loading can finish or fail during the wait.
                if (interstitial.isReady())
                    interstitial.show(action, callback);
                else if (callback != null)
                    callback.onClosed();
            }
        });
        loadingDialog.show(activity.getSupportFragmentManager(), "tme-loading");

        // An ad that is already loaded skips the wait; in the tests the sped-up dialog is filled
        // and gone within 100 ms.
        if (interstitial.isReady())
            loadingDialog.speedUp();
    }

    public void onInterstitialShow() {

        Log.d("TMEAdManager", "onInterstitialShow");
    }

    public void onInterstitialClick() {

        Log.d("TMEAdManager", "onInterstitialClick");
    }

    @Override
    public void onLoaded(String provider) {

        // Only a dialog that is still waiting gets sped up; a load with no pending show does
        // nothing here.
        if (loadingDialog != null)
            loadingDialog.speedUp();
    }

    @Override
    public void onShow(String provider, String action) {

        Log.d("TMEAdManager", String.format("( %20s ) show %s", provider, action));
    }

    @Override
    public void onFailed(String provider, String state) {

        Log.d("TMEAdManager", String.format("( %20s ) failed, %s", provider, state));
    }

    @Override
    public void onDismissed(String provider, String action) {

        Log.d("TMEAdManager", String.format("( %20s ) dismissed %s", provider, action));
    }
}
