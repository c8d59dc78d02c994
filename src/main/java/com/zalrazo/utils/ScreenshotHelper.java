/*
 * Saves a screenshot, made of a view's drawing cache laid over a GoogleMap snapshot, as a JPEG in
 * a screenshots cache folder. The returned Observable requests the snapshot when it is subscribed.
 * The map's callback composes both bitmaps, saves the result, emits its Uri and then completes.
 */
package com.zalrazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.zalrazo.Dependencies;
import com.zalrazo.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;

public class ScreenshotHelper {

  private final View view;
  private final GoogleMap googleMap;

  public ScreenshotHelper(View view, GoogleMap googleMap) {
    this.view = view;
    this.googleMap = googleMap;
  }

  public Observable<Uri> captureMapScreen(float labelVisibleBottomPosition) {
    return Observable.create((Subscriber<? super Uri> subscriber) ->
        googleMap.snapshot(bitmap -> {
          view.setDrawingCacheEnabled(true);
          Bitmap layerBitmap = view.getDrawingCache();
          // The output takes the view's size, so any part of the map snapshot beyond it is
          // cropped.
          Bitmap result =
              Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(),
                  layerBitmap.getConfig());
          Canvas canvas = new Canvas(result);
          // The map is drawn first, shifted down by labelVisibleBottomPosition pixels, and the
          // view layer is drawn over it, so the view's content covers the map wherever they
          // overlap.
          canvas.drawBitmap(bitmap, 0f, labelVisibleBottomPosition, null);
          canvas.drawBitmap(layerBitmap, 0f, 0f, null);
          // The emitted Uri is null when the folder or the file could not be written.
          subscriber.onNext(saveScreenshotToCache(result));
          subscriber.onCompleted();
        }));
  }

  private Uri saveScreenshotToCache(Bitmap bitmap) {
    Uri screenshotLink = null;
    Context context = view.getContext();
    File cacheFolder = FileUtils.getScreenshotsFolder(context);
    if (cacheFolder.exists() || cacheFolder.mkdirs()) {
      clearCache(cacheFolder);
      String fileName = TimeUtils.timeToString(System.currentTimeMillis());
      File screenShot = new File(cacheFolder, fileName + ".jpeg");
      FileOutputStream cacheStream = null;
      try {
        cacheStream = new FileOutputStream(screenShot);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, cacheStream);
        screenshotLink = FileUtils.getUriForFile(screenShot, context);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } finally {
        FileUtils.close(cacheStream);
      }
    }
    return screenshotLink;
  }

  private void clearCache(File cacheFolder) {
    Logger logger = Dependencies.INSTANCE.getLogger();
    File[] files = cacheFolder.listFiles();
    // Ten or more existing screenshots are all deleted before the new one is written; fewer are
    // kept.
    if (files != null && files.length >= 10) {
      for (File file : files) {
        if (!file.delete()) {
          logger.w("Screenshot not deleted " + file.getPath());
        }
      }
    }
  }
}
