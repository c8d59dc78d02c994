/*
 * Records the screen into an MP4 file through MediaProjection and MediaRecorder. The constructor
 * configures and prepares the recorder on a new output file. startRecording asks the user for
 * capture consent, and the host activity must pass that result to onActivityResult, which mirrors
 * the display into the recorder's surface and starts it. stopRecording releases everything and
 * returns the file's Uri. Outcomes go to the Listener, and because the recorder is released on
 * stop, an instance records once.
 */
package com.zalrazo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.zalrazo.Dependencies;
import com.zalrazo.logger.Logger;

import java.io.File;
import java.io.IOException;

public class ScreenRecorder {

  private static final int SCREEN_RECORDING_CODE = 22;
  /**
   * When the video folder holds this many files or more, all of them are deleted before the new
   * file is named: with 2 old files nothing is removed and the new one makes 3, while with 3 old
   * files all are removed first.
   */
  private static final int FILES_TO_CLEAN_CACHE = 3;

  private final Activity activity;
  private final MediaProjectionManager projectionManager;
  private final MediaRecorder mediaRecorder;
  private final DisplayMetrics displayMetrics;
  private final Listener listener;

  private VirtualDisplay virtualDisplay;
  private MediaProjection mediaProjection;
  private boolean recording;
  /**
   * Content Uri of the output file; it stays null when no file could be created.
   */
  private Uri uri;

  public ScreenRecorder(Activity activity, Listener listener) {
    this.activity = activity;
    this.listener = listener;
    this.mediaRecorder = new MediaRecorder();
    this.projectionManager =
        (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    this.displayMetrics = activity.getResources().getDisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    prepareRecording();
  }

  public void startRecording() {
    activity.startActivityForResult(projectionManager.createScreenCaptureIntent(),
        SCREEN_RECORDING_CODE);
  }

  public void onActivityResult(int resultCode, int requestCode, Intent data) {
    // A refused consent and a result for another request both count as errors.
    if (resultCode != Activity.RESULT_OK || requestCode != SCREEN_RECORDING_CODE) {
      listener.onError();
      return;
    }
    try {
      // getSurface only works after a successful prepare(), so a failed preparation throws
      // IllegalStateException here and is reported through the catch.
      Surface surface = mediaRecorder.getSurface();
      mediaProjection = projectionManager.getMediaProjection(resultCode, data);
      virtualDisplay = getVirtualDisplay(surface);
      mediaRecorder.start();
      recording = true;
      listener.onStart();
    } catch (IllegalStateException e) {
      listener.onError();
    }
  }

  public Uri stopRecording() {
    // The Uri is returned even when stop() failed and the failure was only logged.
    cleanUpResources();
    return uri;
  }

  private void cleanUpResources() {
    try {
      // stop() is only legal after start(), so the recording flag guards it; it throws when too
      // little was recorded, which is logged and the releases below still run. Other errors are
      // logged and the remaining releases are skipped.
      if (mediaRecorder != null) {
        if (recording) {
          recording = false;
          try {
            mediaRecorder.stop();
          } catch (RuntimeException e) {
            Dependencies.INSTANCE.getLogger().e("cleanUpResources error", e);
          }
        }
        mediaRecorder.reset();
        mediaRecorder.release();
      }
      if (virtualDisplay != null) {
        virtualDisplay.release();
      }
      if (mediaProjection != null) {
        mediaProjection.stop();
      }
    } catch (RuntimeException e) {
      Dependencies.INSTANCE.getLogger().e("cleanUpResources error", e);
    }
  }

  private void prepareRecording() {
    File videoFile = createVideoFile();
    if (videoFile != null) {
      // Encodes at the full display pixel size, at 512,000 bits per second and 30 frames per
      // second.
      int width = displayMetrics.widthPixels;
      int height = displayMetrics.heightPixels;
      // MediaRecorder needs the source set before the output format, and the format before the
      // encoder, size and rate, all of them before prepare().
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      mediaRecorder.setVideoEncodingBitRate(512 * 1000);
      mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      mediaRecorder.setVideoSize(width, height);
      mediaRecorder.setVideoFrameRate(30);
      mediaRecorder.setOutputFile(videoFile.getPath());
      uri = FileUtils.getUriForFile(videoFile, activity.getApplicationContext());
      try {
        mediaRecorder.prepare();
      } catch (IOException e) {
        listener.onError();
        e.printStackTrace();
      }
    } else {
      listener.onError();
    }
  }

  private File createVideoFile() {
    File folder = FileUtils.getVideoFolder(activity.getApplicationContext());
    // Returns null when the folder neither exists nor can be created, which prepareRecording
    // reports as an error.
    if (folder.exists() || folder.mkdirs()) {
      clearCache(folder);
      String fileName = TimeUtils.timeToString(System.currentTimeMillis());
      return new File(folder, fileName + ".mp4");
    }
    return null;
  }

  private void clearCache(File cacheFolder) {
    Logger logger = Dependencies.INSTANCE.getLogger();
    File[] files = cacheFolder.listFiles();
    if (files != null && files.length >= FILES_TO_CLEAN_CACHE) {
      for (File file : files) {
        if (!file.delete()) {
          logger.w("Video not deleted " + file.getPath());
        }
      }
    }
  }

  private VirtualDisplay getVirtualDisplay(Surface surface) {
    int screenDensity = displayMetrics.densityDpi;
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    // AUTO_MIRROR copies the default display's content into the recorder's surface at the
    // display's size and density.
    return mediaProjection.createVirtualDisplay(this.getClass().getSimpleName(), width, height,
        screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
  }

  public interface Listener {
    void onError();

    void onStart();
  }
}
