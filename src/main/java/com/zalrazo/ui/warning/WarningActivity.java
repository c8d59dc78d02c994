package com.zalrazo.ui.warning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrazo.AndroidWarningSound;
import com.zalrazo.AndroidWarningTalker;
import com.zalrazo.Dependencies;
import com.zalrazo.EarthquakeHelper;
import com.zalrazo.R;
import com.zalrazo.WarningSound;
import com.zalrazo.WarningTalker;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Sensor;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.ViewUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * Early warning: sounds the alarm and counts down, on screen and aloud, the seconds before the
 * quake's waves reach this sensor, then shows and speaks the warning. Closing stops both.
 */
public class WarningActivity extends AbsActivity {

    private static final String EXTRAS_QUAKE = "EXTRAS_QUAKE";

    private WarningSound warningSound;
    private WarningTalker warningTalker;
    private TextView countdownView;
    private Subscription subscription;

    public static Intent createIntent(Context context, Quake quake) {
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtra(EXTRAS_QUAKE, new Gson().toJson(quake));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        countdownView = ViewUtils.findById(this, R.id.countdown);
        ViewUtils.findById(this, R.id.close).setOnClickListener(v -> finish());

        Quake quake = new Gson().fromJson(getIntent().getStringExtra(EXTRAS_QUAKE), Quake.class);
        Sensor sensor = Dependencies.INSTANCE.getPreferences().getSensor();
        EarthquakeHelper helper = new EarthquakeHelper(quake);
        // The helper takes the longitude first; waves already past count as zero seconds.
        int secondsBeforeStrike = Math.max(0,
                helper.getSecondsBeforeStrike(helper.calculateDistance(sensor.getLng(), sensor.getLat())));

        warningSound = new AndroidWarningSound(this);
        warningTalker = new AndroidWarningTalker(this);
        warningSound.play();
        showSeconds(secondsBeforeStrike);

        // Ticks once a second down to zero. Speech starts with the first tick, after the
        // text-to-speech engine has had a second to start; a quake already here still gets one tick
        // for the spoken warning.
        subscription = Observable.interval(1, TimeUnit.SECONDS)
                .take(Math.max(secondsBeforeStrike, 1))
                .map(tick -> Math.max(secondsBeforeStrike - tick.intValue() - 1, 0))
                .observeOn(RxUtils.schedulerMainThread())
                .subscribe(this::countDown, RxUtils::logError);
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribe(subscription);
        warningSound.finish();
        warningTalker.finish();
        super.onDestroy();
    }

    private void countDown(int seconds) {
        showSeconds(seconds);
        if (warningTalker.isAvailable()) {
            if (seconds > 0) {
                warningTalker.speakSeconds(seconds);
            } else {
                warningTalker.speakWarningMessage();
            }
        }
    }

    private void showSeconds(int seconds) {
        countdownView.setText(seconds > 0
                ? getResources().getQuantityString(R.plurals.warning_seconds_before_earthquake, seconds, seconds)
                : getString(R.string.warning_message));
    }
}
