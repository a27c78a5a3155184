package com.dramerio.tmelib.internal.hyperpush.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.john.waveview.WaveView;
import com.dramerio.tmelib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen loading dialog. A wave fills to 100 in timed steps, then it reports loaded and can
 * dismiss itself.
 */
public class LoadingDialogFragment extends DialogFragment {

    private final Handler handler = new Handler();
    private final ProgressRunnable progressTask = new ProgressRunnable();

    private WaveView waveView;
    private float progressStep;
    private OnLoadedListener loadedListener;
    private OnDismissListener dismissListener;
    private boolean autoDismiss;
    private float progress;
    private boolean fastMode;

    /**
     * Settings go in the arguments bundle and are read back in onCreate(), so they are still there
     * when the fragment is recreated.
     */
    public static LoadingDialogFragment newInstance(long maxLoadMillis, boolean autoDismiss) {

        Bundle args = new Bundle();

        args.putLong("max-load-time-millis", maxLoadMillis);
        args.putBoolean("auto-dismiss", autoDismiss);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static LoadingDialogFragment newDefaultInstance() {

        return newInstance(2000, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        long maxLoadTimeMillis = getArguments().getLong("max-load-time-millis");
        // Example: the default 2000 ms gives 2.5 per tick, so 40 ticks of 50 ms reach 100 in 2 s.
        progressStep = 100f / (maxLoadTimeMillis / 50f);
        autoDismiss = getArguments().getBoolean("auto-dismiss");

        // Progress starts as soon as this runs, before the dialog view exists.
        handler.post(progressTask);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.TME_FullScreenDialogTheme);
        dialog.setContentView(R.layout.tme_fragment_loading_dialog);
        waveView = dialog.findViewById(R.id.wave_view);

        animateDots(dialog);

        return dialog;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops the ticks so none run after onDestroy().
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // The dismiss that always follows a cancel reports it, so one close tells the listener once.
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnLoadedListener {
        void onLoaded();
    }

    // Makes the progress ticks run every millisecond instead of every 50.
    public void speedUp() {

        fastMode = true;
    }

    public void setLoadedListener(OnLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    // Bounces the three dots one after another, restarting each when it ends while the dialog is
    // there.
    private void animateDots(Dialog dialog) {

        List<View> dots = new ArrayList<>();
        dots.add(dialog.findViewById(R.id.dot1));
        dots.add(dialog.findViewById(R.id.dot2));
        dots.add(dialog.findViewById(R.id.dot3));

        int counter = 0;

        for (View view : dots) {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Only the first run is staggered. After that each dot repeats at once,
                    // keeping its offset, until the dialog is gone.
                    if (getDialog() != null) {
                        animatorSet.setStartDelay(0);
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            ObjectAnimator up = ObjectAnimator.ofFloat(view, "translationY", -24);
            ObjectAnimator down = ObjectAnimator.ofFloat(view, "translationY", 0);
            animatorSet.playSequentially(up, down);
            animatorSet.setDuration(450);
            // The offsets are 0, 150 and 300 ms, so the dots rise in turn.
            animatorSet.setStartDelay(counter * 150);
            animatorSet.start();

            counter++;
        }
    }

    private class ProgressRunnable implements Runnable {

        @Override
        public void run() {

            // Truncates to a whole percent for the view. The float keeps the fractions so small
            // steps still add up.
            progress += progressStep;
            waveView.setProgress((int) progress);

            // At 100 or more the loop stops posting, so loaded is reported only once.
            if (progress < 100) {

                long delay = (fastMode) ? 1 : 50;
                handler.postDelayed(progressTask, delay);

            } else {

                if (autoDismiss)
                    dismiss();

                if (loadedListener != null)
                    loadedListener.onLoaded();
            }
        }
    }
}
