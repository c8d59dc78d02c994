/*
 * Implements a sliding-window detector over three-axis acceleration that flags sudden deviations
 * from the long-term behaviour. The first LTWindow samples are only stored. Then calibrate fills
 * the running means, variance, deviation magnitude (fmag) and normalised signal (fsig). After
 * that, each detectTrigger call slides every window by one sample. It normalises the short-term
 * median deviation by the long-term spread and decides whether to fire. Counters space triggers at
 * least TRIGGER_RESET_TIME apart and allow at most two until a quiet period passes.
 */
package com.zalrazo.service.quakedetection;

import java.util.ArrayList;

public class TriggerAlgorithm {

  public static final float ST_WINDOW_TIME = 0.2f;
  private static final double THRESHOLD = 1.0E-7;
  private static final float LT_WINDOW_TIME = 60.0f;
  private static final float TRIGGER_RESET_TIME = 3.0f;
  private static final float NO_NEW_TRIGGER_WINDOW = 30.0f;
  private static final float PERTURB_SIG_CUTOFF = 3.0f;
  /**
   * After calibration each list holds exactly LTWindow entries, and the last index is the newest
   * sample.
   */
  final ArrayList<Double> ax = new ArrayList<>();
  final ArrayList<Double> ay = new ArrayList<>();
  final ArrayList<Double> az = new ArrayList<>();
  final ArrayList<Double> axAvg = new ArrayList<>();
  final ArrayList<Double> ayAvg = new ArrayList<>();
  final ArrayList<Double> azAvg = new ArrayList<>();
  final ArrayList<Double> vari = new ArrayList<>();
  final ArrayList<Double> fmag = new ArrayList<>();
  final ArrayList<Double> fsig = new ArrayList<>();
  /**
   * How many measurements per second
   */
  int freq;
  /**
   * Short term window length
   */
  int STWindow;
  /**
   * Long term window length
   */
  int LTWindow;
  boolean isCalibrated = false;
  int countFromLastTrigger = 0;
  int triggerCount = 0;

  /**
   * Computes the window lengths from the sampling frequency
   *
   * @param freq Sampling frequency Hz
   */
  public TriggerAlgorithm(int freq) {
    this.freq = freq;
    // With freq 15, STWindow is round(3.0) = 3 samples and LTWindow is round(900.0) = 900 samples.
    STWindow = (int) Math.round(this.freq * (double) TriggerAlgorithm.ST_WINDOW_TIME);
    LTWindow = (int) Math.round(this.freq * (double) TriggerAlgorithm.LT_WINDOW_TIME);
  }

  /**
   * Calibrate: read in initial points
   */
  void calibrate() {
    axAvg.add(ax.get(0));
    ayAvg.add(ay.get(0));
    azAvg.add(az.get(0));
    fmag.add(Math
        .sqrt(Math.pow(ax.get(0), 2) + Math.pow(ay.get(0), 2) + Math.pow(az.get(0), 2)));
    vari.add(Math.pow(fmag.get(0), 2));
    fsig.add(1.0d);

    for (int i = 1; i < LTWindow; i++) {
      axAvg.add((i * axAvg.get(i - 1) + ax.get(i)) / (1.0 * (i + 1)));
      ayAvg.add((i * ayAvg.get(i - 1) + ay.get(i)) / (1.0 * (i + 1)));
      azAvg.add((i * azAvg.get(i - 1) + az.get(i)) / (1.0 * (i + 1)));
      fmag.add(Math.sqrt(Math.pow(ax.get(i) - axAvg.get(i), 2) + Math
          .pow(ay.get(i) - ayAvg.get(i), 2) + Math
          .pow(az.get(i) - azAvg.get(i), 2)));
      vari.add((((i - 1) * vari.get(i - 1)) + Math.pow(ax.get(i) - axAvg.get(i), 2) + Math
          .pow(ay.get(i) - ayAvg.get(i), 2) + Math
          .pow(az.get(i) - azAvg.get(i), 2)) / (i * 1.0d));
      // Each fsig is normalised by the variance from before its own sample, the same as in
      // detectTrigger.
      fsig.add(fmag.get(i) / Math.sqrt(Math.max(vari.get(i - 1), THRESHOLD)));
    }
  }

  public boolean detectTrigger(double newAx, double newAy, double newAz) {
    countFromLastTrigger++;
    ax.add(newAx);
    ay.add(newAy);
    az.add(newAz);

    // countFromLastTrigger has already been incremented, so warm-up samples count toward the reset
    // time. The first trigger can therefore come right after calibration.
    if (ax.size() < LTWindow) {
      return false;
    }

    if (!isCalibrated) {
      calibrate();
      isCalibrated = true;
      return false;
    }

	/* 1 -- update the long-term averages and variance */


    double ax0 = ax.remove(0);
    double ay0 = ay.remove(0);
    double az0 = az.remove(0);

    double axAvg1 = axAvg.get(LTWindow - 1);
    double ayAvg1 = ayAvg.get(LTWindow - 1);
    double azAvg1 = azAvg.get(LTWindow - 1);

    double axAvg0 = axAvg.remove(0);
    double ayAvg0 = ayAvg.remove(0);
    double azAvg0 = azAvg.remove(0);


    // The mean slides in O(1) by adding the new sample and dropping the oldest, each weighted
    // 1/LTWindow.
    axAvg1 = axAvg1 + (newAx - ax0) / LTWindow;
    ayAvg1 = ayAvg1 + (newAy - ay0) / LTWindow;
    azAvg1 = azAvg1 + (newAz - az0) / LTWindow;
    axAvg.add(axAvg1);
    ayAvg.add(ayAvg1);
    azAvg.add(azAvg1);

    double vari0 = vari.get(LTWindow - 1);

    vari.remove(0);
    // The variance slides the same way: the new sample's squared deviation comes in, and the
    // departing sample's squared deviation about its old mean goes out.
    double vari1 = vari0 + ((Math.pow(newAx - axAvg1, 2)
        + Math.pow(newAy - ayAvg1, 2)
        + Math.pow(newAz - azAvg1, 2)) - (Math.pow(ax0 - axAvg0, 2)
        + Math.pow(ay0 - ayAvg0, 2)
        + Math.pow(az0 - azAvg0, 2))) / LTWindow;
    vari.add(vari1);


    fmag.remove(0);
    fmag.add(Math.sqrt(Math.pow(newAx - axAvg1, 2)
        + Math.pow(newAy - ayAvg1, 2)
        + Math.pow(newAz - azAvg1, 2)));


            /* 2 -- update the signal*/
    double signal;

    fsig.remove(0);
    // The signal is the median deviation of the newest STWindow samples, for example the last 3 at
    // 15 Hz. Using a median keeps a single spike from firing on its own.
    signal = getFmagMedian(STWindow);
        /* 3 -- normalize the signal by the long-term deviation */
    signal = signal / Math.sqrt(Math.max(vari0, THRESHOLD));
    fsig.add(signal);

        /* 4 -- update success trigger count */
    boolean success = false;

    if (Double.isNaN(fsig.get(LTWindow - 1))) {
      System.out.println("fsig has Nan Nan ... value");
      return false;
    }

    // After more than 450 samples without a trigger (30 s at 15 Hz), the two-trigger allowance is
    // restored.
    if (countFromLastTrigger > (TriggerAlgorithm.NO_NEW_TRIGGER_WINDOW * freq)) {
      if (triggerCount > 0) {
        triggerCount = 0;
      }
    }

    // Fires only when at least 45 samples (3 s at 15 Hz) have passed since the last trigger, the
    // normalised signal exceeds 3 and the deviation is non-negligible. At most two triggers are
    // allowed before the quiet-period reset.
    if ((countFromLastTrigger / ((double) freq) >= TriggerAlgorithm.TRIGGER_RESET_TIME)
        && (fsig.get(LTWindow - 1) > TriggerAlgorithm.PERTURB_SIG_CUTOFF)
        && (fmag.get(LTWindow - 1) > THRESHOLD)) {

      if (triggerCount < 2) {
        success = true;
        countFromLastTrigger = 0;
        triggerCount++;
      }
    }

    if (success) {
      return true;
    }
    return false;
  }

  /**
   * Feeds the newest length deviations, newest first, into a PSquared estimator for the 0.5
   * quantile and returns its value after the final one. It returns 0 when length is 0.
   */
  double getFmagMedian(int length) {
    PSquared psq = new PSquared(0.5d);
    double medianValue = 0;
    for (int i = 0; i < length; i++) {
      medianValue = psq.accept(fmag.get(LTWindow - 1 - i));
    }
    return medianValue;
  }
}
