/*
 * Runs accelerometer-based quake detection as a sticky, bindable service and sends its triggers
 * over a RabbitManager connection. onCreate builds the detection helper and the connection. It
 * opens the connection on a single-thread executor and registers for accelerometer events on a
 * dedicated HandlerThread. Every sensor event feeds the helper, whose listener turns detections
 * and follow-ups into TriggerDTOs queued on the same executor. Binding with the sensor-view extra
 * swaps in a listener that also posts UI events, and it turns on seismometer mode, which streams
 * magnitudes to the sensor event bus.
 */
package com.zalrazo.service.quakedetection;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.zalrazo.Dependencies;
import com.zalrazo.data.RabbitMeta;
import com.zalrazo.evenbus.events.DetectedTriggerEvent;
import com.zalrazo.network.RabbitManager;
import com.zalrazo.network.dto.TriggerDTO;
import com.zalrazo.preferences.AndroidPreferences;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.service.AbsService;
import com.zalrazo.utils.Converter;
import com.zalrazo.utils.TimeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class QuakeDetectionService extends AbsService implements SensorEventListener {

  /**
   * Used both as the sensor sampling period and as the minimum gap between magnitudes posted in
   * seismometer mode.
   */
  public static final int ACCELEROMETER_SAMPLING_PERIOD = 10;
  public static final String STARTED_FROM_SENSOR_VIEW = "STARTED_FROM_SENSOR_VIEW";
  public static final int GRAVITY_CALCULATION_OFFSET = 150;
  private final IBinder binder = new LocalBinder();

  ExecutorService executor;
  boolean isSensorModeEnabled;
  RabbitManager rabbitManager;
  Preferences preferences;
  long lastMagnitudeUpdateTime;
  private SensorManager sensorManager;
  long triggerId;
  private QuakeDetectionHelper detectionHelper;
  private int passedSensorSamples;
  private boolean seismometerModeEnabled;

  private HandlerThread sensorThread;

  public static Intent createIntent(Context context) {
    return new Intent(context, QuakeDetectionService.class);
  }

  public static Intent createIntentForSensorView(Context context) {
    Intent intent = new Intent(context, QuakeDetectionService.class);
    intent.putExtra(STARTED_FROM_SENSOR_VIEW, true);
    return intent;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }

  /**
   * The listener swap and seismometer mode stay in effect for the rest of the service's life, even
   * for later binds without the extra.
   */
  @Override public IBinder onBind(Intent intent) {
    if (intent.getBooleanExtra(STARTED_FROM_SENSOR_VIEW, false)) {
      detectionHelper.setQuakeDetectionListener(new QuakeDetectionListenerForSensorView());
      seismometerModeEnabled = true;
    }
    return binder;
  }

  @Override public void onCreate() {
    super.onCreate();
    detectionHelper = new QuakeDetectionHelper();
    detectionHelper.setQuakeDetectionListener(new QuakeDetectionListener());
    RabbitMeta rabbitMeta = Dependencies.INSTANCE.getPreferences().getMeta().getRabbitMeta();
    rabbitManager = new RabbitManager(rabbitMeta, logger);
    preferences = new AndroidPreferences(getApplicationContext());
    // One worker thread keeps openConnection, every sendTrigger and closeConnection in submission
    // order.
    executor = Executors.newSingleThreadExecutor();
    executor.execute(rabbitManager::openConnection);

    sensorThread = new HandlerThread("Detection sensor thread",
        Process.THREAD_PRIORITY_DEFAULT);
    sensorThread.start();

    // Sensor callbacks, and with them all of the helper's check work, run on this thread rather
    // than the main thread.
    Handler sensorHandler = new Handler(sensorThread.getLooper());

    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // 10 ms becomes 10000 µs, the unit registerListener expects.
    int samplingPeriodUs = (int) TimeUnit.MILLISECONDS.toMicros(ACCELEROMETER_SAMPLING_PERIOD);
    sensorManager
        .registerListener(this, accelerometer, samplingPeriodUs, sensorHandler);
  }

  @Override public void onDestroy() {
    sensorManager.unregisterListener(this);
    detectionHelper.clear();

    if (sensorThread.isAlive()) {
      sensorThread.quit();
    }

    // Queued sends still run before the connection closes, because the executor is
    // single-threaded; its thread ends after that.
    executor.execute(rabbitManager::closeConnection);
    executor.shutdown();
    super.onDestroy();
  }

  public void setSensorModeEnabled(boolean isSensorModeEnabled) {
    this.isSensorModeEnabled = isSensorModeEnabled;
  }

  @Override protected String getName() {
    return QuakeDetectionService.class.getSimpleName();
  }

  @Override public void onSensorChanged(SensorEvent event) {
    // Must come before check, so that any trigger in this same event measures the acceleration
    // just filtered.
    detectionHelper.calculateAcceleration(event.values[0], event.values[1], event.values[2]);

    if (seismometerModeEnabled) {
      // The counter stops growing once it passes 150, so exactly 151 events post 0 before real
      // magnitudes are sent.
      if (passedSensorSamples > GRAVITY_CALCULATION_OFFSET) {
        // Limits posting to one magnitude per 10 ms of wall-clock time, whatever rate the sensor
        // delivers.
        if (System.currentTimeMillis()
            - lastMagnitudeUpdateTime >= ACCELEROMETER_SAMPLING_PERIOD) {
          lastMagnitudeUpdateTime = System.currentTimeMillis();
          Dependencies.INSTANCE.getSensorEventBus().post(detectionHelper.getMagnitude());
        }
      } else {
        Dependencies.INSTANCE.getSensorEventBus().post(0f);
        passedSensorSamples++;
      }
    }

    detectionHelper.check(event.values[0], event.values[1], event.values[2]);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {

  }

  public class LocalBinder extends Binder {
    public QuakeDetectionService getService() {
      return QuakeDetectionService.this;
    }
  }

  class QuakeDetectionListener implements QuakeDetectionHelper.QuakeDetectionListener {

    @Override public void onQuakeDetected(double magnitude) {
      // Stored on the service so that follow-ups share this trigger's id. Subtracting 200 ms
      // matches the follow-up timer, which fires 200 ms before each full interval.
      triggerId = TimeUtils.getRealTime() - 200;
      TriggerDTO triggerDTO = Converter
          .toTriggerDTO(preferences.getSensor(), magnitude, triggerId, triggerId, true);
      executor.execute(() -> {
        rabbitManager.sendTrigger(triggerDTO);
      });
    }

    @Override public void onFollowUp(double magnitude, long interval) {
      // For example, interval 4 gives triggerId + 4000 ms, so each report is stamped at the
      // trigger time plus its interval.
      TriggerDTO followUpDTO = Converter.toTriggerDTO(preferences.getSensor(), magnitude, triggerId,
          triggerId + TimeUnit.SECONDS.toMillis(interval), false);
      executor.execute(() -> {
        rabbitManager.sendTrigger(followUpDTO);
      });
    }
  }

  class QuakeDetectionListenerForSensorView extends QuakeDetectionListener {

    @Override public void onQuakeDetected(double magnitude) {
      // Network sends depend on isSensorModeEnabled, but the DetectedTriggerEvent below is posted
      // for every detection.
      if (isSensorModeEnabled) {
        super.onQuakeDetected(magnitude);
      }
      Dependencies.INSTANCE.getEventBus().post(
          new DetectedTriggerEvent(System.currentTimeMillis(), (float) magnitude));
    }

    @Override public void onFollowUp(double magnitude, long interval) {
      if (isSensorModeEnabled) {
        super.onFollowUp(magnitude, interval);
      }
    }
  }

}
