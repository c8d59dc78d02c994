package com.zalrazo.ui.quakes.map;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Caches marker BitmapDescriptors by key, sized in kilobytes of the source bitmaps.
 */
public class QuakeMarkerCache {

  private final LruCache<String, DescriptorContainer> memoryCache;

  public QuakeMarkerCache() {
    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
    // int in its constructor.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/4th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 4;

    memoryCache = new LruCache<String, DescriptorContainer>(cacheSize) {
      @Override protected int sizeOf(String key, DescriptorContainer container) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return container.getSize();
      }
    };
  }

  /**
   * A later put with the same key replaces the earlier entry.
   */
  public BitmapDescriptor addToCache(String key, Bitmap bitmap) {
    DescriptorContainer container = new DescriptorContainer(bitmap);
    memoryCache.put(key, container);
    return container.getBitmapDescriptor();
  }

  /**
   * Returns null on a miss or after eviction, so callers must be ready to build the bitmap again.
   */
  public BitmapDescriptor getFromCache(String key) {
    DescriptorContainer container = memoryCache.get(key);
    return container != null ? container.getBitmapDescriptor() : null;
  }

  private static class DescriptorContainer {

    private final int bitmapSize;
    private final BitmapDescriptor bitmapDescriptor;

    public DescriptorContainer(Bitmap bitmap) {
      // Bitmaps under 1 KB count as 0 here, so they never push anything out. For example, a 32x32
      // ARGB bitmap is 4096 bytes, which counts as 4.
      bitmapSize = bitmap.getByteCount() / 1024;
      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public int getSize() {
      return bitmapSize;
    }

    public BitmapDescriptor getBitmapDescriptor() {
      return bitmapDescriptor;
    }

  }

}
