/*
 * Supplies marker icons to the map clustering library. A single quake gets a bitmap that
 * QuakeMarker draws for its magnitude. A cluster gets a ClusterMarker drawable, colored by its
 * strongest quake and sized by its item count, which the IconGenerator turns into an icon. Two
 * QuakeMarkerCache instances keep built icons by string key, so an equal key reuses one descriptor
 * instead of drawing it again.
 */
package com.zalrazo.ui.quakes.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.ui.quakes.QuakeMarker;
import com.zalrazo.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuakeClusterRenderer extends DefaultClusterRenderer<QuakeItem> {

    private final Context context;
    /**
     * One generator is shared by all clusters; its background is replaced before each makeIcon
     * call.
     */
    private final IconGenerator generator;
    private final QuakeMarkerCache quakeMarkerCache;
    private final QuakeMarkerCache clusterMarkerCache;

    public QuakeClusterRenderer(Context context, GoogleMap map, ClusterManager<QuakeItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        generator = new IconGenerator(context);
        quakeMarkerCache = new QuakeMarkerCache();
        clusterMarkerCache = new QuakeMarkerCache();
    }

    @Override
    protected void onBeforeClusterItemRendered(QuakeItem item, MarkerOptions markerOptions) {

        final float magnitude = item.getQuake().getMagnitude();
        // The key is the float's text, so 4.5 becomes "4.5" and every quake of exactly that
        // magnitude shares one icon.
        final String key = String.valueOf(magnitude);

        BitmapDescriptor marker = quakeMarkerCache.getFromCache(key);
        if (marker == null) {
            QuakeMarker quakeMarker = new QuakeMarker(context);
            Bitmap bitmap = quakeMarker.createBitmap(magnitude);
            marker = quakeMarkerCache.addToCache(key, bitmap);
            Dependencies.INSTANCE.getLogger().d("Add quake marker from cache with key: " + key);
        } else {
            Dependencies.INSTANCE.getLogger().d("Get quake marker from cache with key: " + key);
        }
        // A RuntimeException thrown while setting the icon is ignored, and the options keep
        // whatever icon they already had.
        try {
            markerOptions.icon(marker);
        } catch (RuntimeException ignore) {
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<QuakeItem> cluster, MarkerOptions markerOptions) {
        final List<QuakeItem> items = new ArrayList<>(cluster.getItems());
        // The strongest quake decides the cluster color. When magnitudes tie, Collections.max
        // returns one of them, and the color comes out the same either way.
        final QuakeItem max = Collections.max(items, (o1, o2) -> Float.compare(o1.getQuake().getMagnitude(), o2.getQuake().getMagnitude()));
        final float magnitude = max.getQuake().getMagnitude();

        // The drawable is built and set as the generator's background before the cache is checked,
        // so this happens even when the icon then comes from the cache.
        Drawable drawable = new ClusterMarker(context).create(cluster.getSize(), magnitude);
        generator.setBackground(drawable);

        // For example, 12 items peaking at 5.3 give the key "12-5.3". Size buckets and the drawn
        // count depend only on the count, so count plus magnitude decides the whole icon.
        final String key = items.size() + "-" + magnitude;

        BitmapDescriptor marker = clusterMarkerCache.getFromCache(key);
        if (marker == null) {
            marker = clusterMarkerCache.addToCache(key, generator.makeIcon());
            Dependencies.INSTANCE.getLogger().d("Add quake cluster marker from cache with key: " + key);
        } else {
            Dependencies.INSTANCE.getLogger().d("Get quake cluster marker from cache with key: " + key);
        }
        try {
            markerOptions.icon(marker);
        } catch (RuntimeException ignore) {
        }
    }

    /**
     * Builds the cluster look: a filled, outlined shape in the magnitude color, sized in three
     * steps by item count, with the count drawn on top.
     */
    public static class ClusterMarker {

        /**
         * Counts below 20 use 34dp, counts from 20 to 49 use 50dp, and counts of 50 or more use
         * 70dp. For example, 19 gives 34dp and 50 gives 70dp.
         */
        public static final int MIN_CLUSTER_SIZE = 20;
        public static final int MAX_CLUSTER_SIZE = 50;

        private final Context context;

        public ClusterMarker(Context context) {
            this.context = context;
        }

        public Drawable create(int clusterSize, float magnitude) {
            // mutate gives this drawable its own state, so setting its color and size does not
            // change other users of the same resource.
            final GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.marker_earthquake).mutate();

            final int strokeSize = (int) context.getResources().getDimension(R.dimen.value_1dp);
            final int magnitudeColor = ColorUtils.getColorFromMagnitude(magnitude, context);
            background.setStroke(strokeSize, magnitudeColor);
            background.setColor(magnitudeColor);

            if (clusterSize < MIN_CLUSTER_SIZE) {
                final int value = (int) context.getResources().getDimension(R.dimen.value_34dp);
                background.setSize(value, value);
            } else if (clusterSize >= MIN_CLUSTER_SIZE && clusterSize < MAX_CLUSTER_SIZE) {
                final int value = (int) context.getResources().getDimension(R.dimen.value_50dp);
                background.setSize(value, value);
            } else {
                final int value = (int) context.getResources().getDimension(R.dimen.value_70dp);
                background.setSize(value, value);
            }
            return addTextToDrawable(background, clusterSize);
        }

        private Drawable addTextToDrawable(GradientDrawable background, int clusterSize) {
            // The bitmap takes the shape's intrinsic size, which is the size set in create, so
            // this method has to run after setSize.
            Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint textPaint = new Paint();
            textPaint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_12sp));

            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            background.draw(canvas);

            final String text = context.getString(R.string.quake_map_cluster_size, clusterSize);

            Rect textBounds = new Rect();
            // The text is measured so it can be centred. In integer math, x is (width minus text
            // width) / 2 and the baseline y is (height plus text height) / 2. A 50-pixel bitmap
            // with text 14 wide and 9 high draws at x 18, y 29.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // Center the text inside the bitmap
            canvas.drawText(text, ((bitmap.getWidth() - textBounds.width()) / 2), ((bitmap.getHeight() + textBounds.height()) / 2), textPaint);

            // The top bitmap layer already holds both the shape and the count, and the plain shape
            // sits beneath it.
            return new LayerDrawable(new Drawable[] {background, new BitmapDrawable(context.getResources(), bitmap)});
        }
    }
}
