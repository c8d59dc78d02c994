/*
 * Turns accelerometer samples into quake triggers and timed follow-up reports for a
 * QuakeDetectionListener. Each sample goes first into calculateAcceleration, which stores the
 * filtered linear acceleration, and then into check. check passes the raw values to
 * TriggerAlgorithm and the result to TriggerRestrictions. An allowed trigger reports its magnitude
 * at once and starts a follow-up timer. While that timer runs, check keeps raising triggerMaxMag,
 * and the timer's thread reads that value when it reports.
 */
package com.zalrazo.service.quakedetection;

import com.zalrazo.Dependencies;
import com.zalrazo.rx.RxUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class QuakeDetectionHelper {

  private static final long MAX_TIME_PERIOD = 64;
  private final TriggerAlgorithm triggerAlgorithm = new TriggerAlgorithm(15);
  private final TriggerRestrictions triggerRestrictions = new TriggerRestrictions();
  private final AccelerometerFilter accelerometerFilter = new AccelerometerFilter();

  private Subscription followUpSubscription;
  private boolean followUpWindow;
  private float[] linearAcceleration;
  private long timePeriod;
  private double triggerMaxMag;

  private QuakeDetectionListener quakeDetectionListener;

  public void setQuakeDetectionListener(QuakeDetectionListener quakeDetectionListener) {
    this.quakeDetectionListener = quakeDetectionListener;
  }

  public void clear() {
    RxUtils.unsubscribe(followUpSubscription);
    triggerRestrictions.clear();
  }

  public void calculateAcceleration(float x, float y, float z) {
    linearAcceleration = accelerometerFilter.addSamples(x, y, z);
  }

  /**
   * Needs calculateAcceleration to have run at least once, because getMagnitude reads
   * linearAcceleration.
   */
  public void check(float x, float y, float z) {
    boolean detectTrigger = triggerAlgorithm.detectTrigger(x, y, z);
    if (detectTrigger) {
      // The restrictions see every raw detection, including the ones they then refuse.
      triggerRestrictions.updateTrigger();
    }

    if (detectTrigger && triggerRestrictions.isTriggerAllowed()) {
      double currentMag = getMagnitude();
      Dependencies.INSTANCE.getLogger().d("New trigger: " + currentMag);
      triggerMaxMag = currentMag;
      quakeDetectionListener.onQuakeDetected(currentMag);
      startFollowUpIntervalTimer();
    }

    // The window stays open until the follow-up stream completes, so later reports carry the peak
    // seen since the trigger.
    if (followUpWindow) {
      double currentMag = getMagnitude();
      if (currentMag > triggerMaxMag) {
        triggerMaxMag = currentMag;
      }
    }
  }

  /**
   * The timer emits about 1.8 s after the trigger with timePeriod 2, and timePeriod doubles on
   * each report. The interval then starts, and the filter passes ticks 2, 6, 14, 30 and 62, about
   * 3.8, 7.8, 15.8, 31.8 and 63.8 s, reporting 4, 8, 16, 32 and 64. takeWhile only sees filtered
   * ticks, so the stream completes at tick 126.
   */
  private void startFollowUpIntervalTimer() {
    timePeriod = 2;
    RxUtils.unsubscribe(followUpSubscription);
    followUpWindow = true;
    followUpSubscription = Observable
        .concat(
            Observable.timer(timePeriod * 1000 - 200, TimeUnit.MILLISECONDS),
            Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .filter(tick -> tick + 2 == timePeriod)
                .takeWhile(tick -> tick <= MAX_TIME_PERIOD))
        .subscribeOn(Schedulers.computation())
        .doOnCompleted(() -> {
          followUpWindow = false;
          timePeriod = 2;
        })
        .subscribe(tick -> {
          quakeDetectionListener.onFollowUp(triggerMaxMag, timePeriod);
          timePeriod *= 2;
        });
  }

  /**
   * Length of the linear-acceleration vector divided by the filter's gravity force, giving a
   * magnitude in multiples of gravity.
   */
  public float getMagnitude() {
    return getAccelerationForce() / accelerometerFilter.getGravityForce();
  }

  private float getAccelerationForce() {
    return (float) Math
        .abs(Math.sqrt(Math.pow(linearAcceleration[0], 2) + Math.pow(linearAcceleration[1], 2)
            + Math.pow(linearAcceleration[2], 2)));
  }

  public interface QuakeDetectionListener {
    void onQuakeDetected(double magnitude);

    void onFollowUp(double magnitude, long interval);
  }
}
