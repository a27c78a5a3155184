/*
 * Base for one ad provider's interstitial: a subclass implements load() and reports results
 * through onLoaded, onFailed, onClicked and onDismissed, and this class turns them into state
 * changes, listener calls and analytics. show() records when the ad was shown and, 200 ms later on
 * the main thread, tells the listener and the caller's callback. A dismissal works out how long
 * the ad was up and how long since a click, fires the stored callback once, and then reloads.
 * Every analytics event goes through trackEvent, which builds the JSON with KinesisFactory and
 * hands it to eventsListener.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.AdManager;
import com.dramerio.tmelib.internal.analytics.KinesisFactory;

import org.json.JSONObject;

import java.util.HashMap;

public abstract class BaseInterstitial {
    protected final TmeAppCompatActivity activity;
    /**
     * Bound to the main looper, so the show and dismiss callbacks run on the main thread whichever
     * thread reports the event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InterstitialListener listener;
    private final TmeAdvertisingEventsListener eventsListener;
    protected String provider;
    /**
     * Set back to 0 by markReady, so each successful load allows one more retry.
     */
    protected int retryCount = 0;
    protected State state;
    private String adUnitId;
    private boolean ready;
    private TmeInterstitialCallback callback;
    private Context context = null;
    /**
     * Set by show() and zeroed on dismissal; clickedAtMillis is 0 when there was no click since
     * the last show.
     */
    private long shownAtMillis;
    private long clickedAtMillis;
    private AdManager manager;
    private String action;
    private boolean showing;


    public BaseInterstitial(String provider, String adUnitId,
                            InterstitialListener listener,
                            TmeAppCompatActivity activity,
                            TmeAdvertisingEventsListener eventsListener) {

        Log.d("TMEInterstitial", String.format("( %20s ) <init>", provider));

        this.provider = provider;
        this.adUnitId = adUnitId;

        this.listener = listener;
        this.activity = activity;

        // Not ready until a subclass calls onLoaded().
        this.state = State.invalid;
        this.ready = false;
        this.eventsListener = eventsListener;
        this.manager = AdManager.getInstance();
    }

    public abstract void load();

    public void reset() {

    }

    public void show(String action, TmeInterstitialCallback callback) {

        trackEvent("show");
        manager.onInterstitialShow();

        showing = true;
        this.action = action;
        // Cleared so that a click from an earlier showing cannot make this dismissal count as a
        // return after a click.
        this.clickedAtMillis = 0;
        this.shownAtMillis = System.currentTimeMillis();

        scheduleShow(action, callback);
    }

    protected void resume() {

        Log.d("TMEInterstitial", String.format("( %20s ) resume", provider));
    }

    public void pause() {

        Log.d("TMEInterstitial", String.format("( %20s ) pause", provider));
    }

    protected void onLoaded() {

        trackEvent("loaded");

        this.state = State.loaded;
        markReady();
    }

    protected void onDismissed() {

        reportDismissed();
        // Starts loading the next ad at once; isReady() stays false until that load calls
        // onLoaded().
        this.load();
    }

    protected void onFailed(AdError adError) {

        HashMap<String, String> params = new HashMap<>();
        params.put("errorCode", adError.getErrorCode() + "");
        params.put("error", adError.getErrorMessage());

        trackEvent("failed", params);

        this.state = State.invalid;
        // The retry runs before the listener is told, so the listener gets the state as it stands
        // after a new load may have started.
        retry(adError.getErrorCode());

        if (listener != null)
            listener.onFailed(this.getProvider(), state.toString());
    }

    // Reloads at most once until the next successful load.
    public void retry(int errorCode) {

        if (retryCount < 1) {

            // Counted before load() so that if load() fails at once and calls onFailed again, the
            // count is already 1 and the retries stop.
            retryCount++;
            this.load();
        }
    }

    protected void onClicked() {

        manager.onInterstitialClick();

        long timeNow = System.currentTimeMillis();
        // Example: shown at 10000 and clicked at 13500 gives 3500 ms.
        long millisSinceShown = timeNow - shownAtMillis;

        this.clickedAtMillis = timeNow;
        eventsListener.onInterstitialClicked(activity, action, provider, millisSinceShown);

        trackEvent("click");
    }

    public boolean isReady() {

        return ready;
    }

    public boolean isInvalid() {

        return state == State.invalid;
    }

    public boolean isLoading() {

        return state == State.loading;
    }

    public String getState() {

        return state.toString();
    }

    private void markReady() {

        this.ready = true;
        this.retryCount = 0;

        // Called after ready and retryCount are set, so isReady() is already true inside onLoaded.
        if (listener != null) listener.onLoaded(this.provider);
    }

    private void reportDismissed() {

        showing = false;
        // The shown ad is used up, so isReady() is false until the reload finishes.
        ready = false;

        if (listener != null)
            listener.onDismissed(this.provider, action);

        long timeNow = System.currentTimeMillis();
        long millisSinceShown = timeNow - shownAtMillis;
        // Example: shown at 10000, clicked at 13500 and dismissed at 20000 gives 10000 ms since
        // shown and 6500 ms since the click; with no click this is 0.
        long millisSinceClick = clickedAtMillis == 0 ? 0 : timeNow - clickedAtMillis;

        shownAtMillis = 0;
        clickedAtMillis = 0;

        postDismissed(millisSinceShown, millisSinceClick);
    }

    protected void trackEvent(String name) {

        trackEvent(name, new HashMap<String, String>());
    }

    protected void trackEvent(String name, HashMap<String, String> params) {

        // Written into the caller's map, so any provider or action keys it already holds are
        // replaced.
        params.put("provider", this.provider);
        params.put("action", this.action);

        // buildEvent returns null when building the JSON fails, and that value is passed on to
        // onAnalyticsEvent unchanged.
        JSONObject event = KinesisFactory.buildEvent("interstitial-" + name, params);
        eventsListener.onAnalyticsEvent(event);
    }

    public String getProvider() {

        return provider;
    }

    public String getAdUnitId() {

        return adUnitId;
    }

    private void scheduleShow(final String action, final TmeInterstitialCallback callback) {

        // Kept so that postDismissed can fire this callback when the ad closes.
        this.callback = callback;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (listener != null) listener.onShow(getProvider(), action);
                if (callback != null) callback.onShow();
            }
        }, 200);
    }

    private void postDismissed(final long millisSinceShown, final long millisSinceClick) {

        // The field is cleared before posting, so a second dismissal finds no callback and cannot
        // fire it twice.
        final TmeInterstitialCallback dismissCallback = this.callback;
        callback = null;

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (dismissCallback != null) {

                    dismissCallback.onDismissed();
                    dismissCallback.onClosed();
                }

                HashMap<String, String> params = new HashMap<>();

                // Positive only when a click happened since show() and at least 1 ms before the
                // dismissal; otherwise the dismissal is reported as after show.
                if (millisSinceClick > 0) {

                    params.put("millisSinceClick", millisSinceClick + "");
                    trackEvent("dismissAfterClick", params);
                    eventsListener.onInterstitialReturnedAfterClick(activity, action, provider, millisSinceClick);

                } else {

                    params.put("millisSinceShown", millisSinceShown + "");
                    trackEvent("dismissAfterShow", params);
                    eventsListener.onInterstitialDismissed(activity, action, provider, millisSinceShown);
                }
            }
        });
    }

    public enum State {loading, loaded, invalid, closed}
}
