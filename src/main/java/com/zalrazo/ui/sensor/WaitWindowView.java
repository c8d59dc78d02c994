/*
 * Shows a sliding banner with a seconds countdown after sensor triggers. The first trigger opens a
 * 3-second short window and, at the same moment, a 30-second long window; each is counted down by
 * a one-second RxJava timer delivered on the main thread. The short window shows its countdown and
 * then hides. Triggers keep counting for the long window, and a trigger that arrives after the
 * short window has ended, with three or more counted, brings the banner back showing the long
 * window's remaining seconds until that window ends and resets the count.
 */
package com.zalrazo.ui.sensor;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrazo.R;
import com.zalrazo.rx.RxUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class WaitWindowView extends AppCompatTextView {
    public static final int LONG_WINDOW_TIME = 30;
    public static final int SHORT_WINDOW_TIME = 3;

    public static final int VISIBILITY_ANIMATION_DURATION = 250;

    // Number of triggers within the long window after which the long window message is shown.
    private static final int MAX_TRIGGERS_IN_LONG_WINDOW = 3;

    /**
     * isShortWindow is true while the short countdown runs; isLongWindow is true only while the
     * long-window message is on screen.
     */
    private boolean isLongWindow;
    private boolean isShortWindow;

    private int secondsToWaitShortWindow;
    private int secondsToWaitLongWindow;
    /**
     * Counts triggers since the long window opened. A nonzero count blocks a new short window
     * until the long window completes and resets it.
     */
    private int triggersInLongWindow;

    private Subscription longWindowSubscription;
    private Subscription shortWindowSubscription;

    public WaitWindowView(Context context) {
        super(context);

        setBackgroundResource(R.drawable.wait_window_message_background);
        setGravity(Gravity.CENTER);
    }

    public WaitWindowView(Context context, AttributeSet attrs) {
        // Only the single-argument constructor sets the background and gravity; this one relies on
        // the supplied attributes.
        super(context, attrs);
    }

    public void triggerDetected() {
        // First time shows short window.
        if (!isShortWindow && triggersInLongWindow == 0) {
            showShortWindowMessage();
        }

        // Triggers are counted even during the short window. For example, triggers at 0 s, 1 s and
        // 2 s bring the count to 3 with no long message, because the short window is still open. A
        // fourth trigger at 5 s finds it closed and shows about 25 remaining seconds.
        triggersInLongWindow++;

        // Checked only after the short window ends. The third trigger in a window, or any later
        // one, switches to the long message once, which shows the remaining long-window seconds.
        if (!isShortWindow && !isLongWindow && triggersInLongWindow >= MAX_TRIGGERS_IN_LONG_WINDOW) {
            showLongWindowMessage();
        }
    }

    private void showShortWindowMessage() {
        isShortWindow = true;
        secondsToWaitShortWindow = SHORT_WINDOW_TIME;
        secondsToWaitLongWindow = LONG_WINDOW_TIME;
        show();
        setText(getResources().getQuantityString(
                R.plurals.sensor_wait_window_message,
                secondsToWaitShortWindow,
                secondsToWaitShortWindow
        ));

        // timer(1 s).repeat(n) emits n ticks one second apart and then completes. For the short
        // window the text goes 3, 2, 1, 0, and then the completion hides the banner.
        shortWindowSubscription = Observable.timer(1, TimeUnit.SECONDS)
                .repeat(secondsToWaitShortWindow)
                .observeOn(RxUtils.schedulerMainThread())
                .doOnCompleted(() -> {
                    isShortWindow = false;

                    hide();
                })
                .subscribe(aLong -> {
                    secondsToWaitShortWindow--;

                    setText(getResources().getQuantityString(
                            R.plurals.sensor_wait_window_message,
                            secondsToWaitShortWindow,
                            secondsToWaitShortWindow
                    ));
                }, RxUtils::logError);

        // Runs alongside the short timer. Its ticks always decrement the remaining seconds, but
        // they update the text only while the long message is showing.
        longWindowSubscription = Observable.timer(1, TimeUnit.SECONDS)
                .repeat(secondsToWaitLongWindow)
                .observeOn(RxUtils.schedulerMainThread())
                .doOnCompleted(() -> {
                    // Resets the window so the next trigger starts a fresh short window. The
                    // banner is hidden here only if the long message was shown; otherwise the
                    // short window's completion already hid it.
                    secondsToWaitLongWindow = LONG_WINDOW_TIME;
                    triggersInLongWindow = 0;
                    if (isLongWindow) {
                        isLongWindow = false;

                        hide();
                    }
                })
                .subscribe(aLong -> {
                    secondsToWaitLongWindow--;
                    if (isLongWindow) {
                        setText(getResources().getQuantityString(
                                R.plurals.sensor_wait_window_message,
                                secondsToWaitLongWindow,
                                secondsToWaitLongWindow
                        ));
                    }
                }, RxUtils::logError);
    }

    private void hide() {
        // Slides up by the height plus twice the top margin while fading out, and marks the view
        // invisible only after the animation ends.
        visibilityAnimation(0, -getHeight() - getTopMargin(), new EmptyAnimationListener() {
            @Override public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
    }

    private int getTopMargin() {
        // Requires the parent to be a FrameLayout, because any other layout params would fail this
        // cast.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
        // We need double top margin here, because it has to disappear behind top of the view.
        return params.topMargin * 2;
    }

    private void show() {
        // Moves down by the same distance that hide moves up. Since yBy is relative, show and hide
        // must alternate to keep the banner in place. The view is made visible at the start so the
        // fade-in can be seen.
        visibilityAnimation(1, getHeight() + getTopMargin(), new EmptyAnimationListener() {
            @Override public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
    }

    private void visibilityAnimation(float endAlpha, int yOffset, Animator.AnimatorListener listener) {
        // The offset and the fade run together for VISIBILITY_ANIMATION_DURATION ms on an
        // accelerate-decelerate curve.
        animate()
                .yBy(yOffset)
                .alpha(endAlpha)
                .setDuration(VISIBILITY_ANIMATION_DURATION)
                .setListener(listener)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void showLongWindowMessage() {
        isLongWindow = true;
        // Starts from the long countdown's current remaining seconds, which later ticks keep
        // updating.
        setText(getResources().getQuantityString(
                R.plurals.sensor_wait_window_message,
                secondsToWaitLongWindow,
                secondsToWaitLongWindow
        ));

        show();
    }

    /**
     * A no-op listener, so each animation overrides only the callback it needs.
     */
    private static class EmptyAnimationListener implements Animator.AnimatorListener {
        @Override public void onAnimationStart(Animator animation) {
        }

        @Override public void onAnimationEnd(Animator animation) {
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }
    }

    public void unregisterSubscriptions() {
        // Stops both countdowns; SensorView calls this from onDetachedFromWindow.
        RxUtils.unsubscribe(longWindowSubscription);
        RxUtils.unsubscribe(shortWindowSubscription);
    }
}
