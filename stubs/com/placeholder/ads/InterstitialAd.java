package com.placeholder.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for an ad network's interstitial SDK, which is not rebuilt here: it serves no ads.
 * load answers loaded, or failed when the ad unit id is empty; show opens a plain full-screen
 * placeholder ad that reports a click when tapped, and a Close button that closes it.
 */
public class InterstitialAd {

    public static final int ERROR_NO_AD_UNIT_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private Listener listener;

    public InterstitialAd(Activity activity, String adUnitId) {

        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void load(final Listener listener) {

        this.listener = listener;
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (adUnitId == null || adUnitId.isEmpty())
                    listener.onAdFailed(ERROR_NO_AD_UNIT_ID, "No ad unit id");
                else
                    listener.onAdLoaded();
            }
        });
    }

    public void show() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);

        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0x9c));
        ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                listener.onAdClicked();
            }
        });

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
                listener.onAdClosed();
            }
        });

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.show();
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailed(int errorCode, String errorMessage);

        void onAdClicked();

        void onAdClosed();
    }
}
