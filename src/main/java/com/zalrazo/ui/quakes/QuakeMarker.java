/*
 * Renders a map marker bitmap for a quake from a shape drawable resource. createBitmap sizes the
 * drawable and sets its fill and stroke colors by magnitude. addTextToBitmap then draws the
 * drawable onto a new bitmap and centers the magnitude text on top of it.
 */
package com.zalrazo.ui.quakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.zalrazo.R;
import com.zalrazo.utils.ColorUtils;

public class QuakeMarker {

    private final Context context;

    public QuakeMarker(Context context) {
        // Keeping the application context stops a long-lived marker from holding on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public Bitmap createBitmap(float magnitude) {
        // mutate gives this drawable its own state, so the size and color changes below do not
        // leak into other users of the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.marker_earthquake).mutate();
        float minSize = context.getResources().getDimension(R.dimen.value_25dp);
        int strokeWidth = (int) context.getResources().getDimension(R.dimen.value_1dp);
        // Example: with a minSize of 25dp, any magnitude of 2 or less stays at 25dp, and magnitude
        // 4 gives 4 × 25 / 2 = 50dp.
        int size = (int) Math.max(minSize, magnitude * minSize / 2);
        gradientDrawable.setSize(size, size);
        // set drawable properties
        gradientDrawable.setColor(ColorUtils.getTransparentColorFromMagnitude(magnitude, context));
        gradientDrawable.setStroke(strokeWidth, ColorUtils.getColorFromMagnitude(magnitude, context));
        return addTextToBitmap(gradientDrawable, magnitude);
    }

    private Bitmap addTextToBitmap(Drawable drawable, float magnitude) {
        Bitmap mutableBitmap;
        // The drawable's intrinsic size comes from the setSize call above, so the bitmap matches
        // the marker size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        mutableBitmap = bitmap.copy(config, true);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // draw text
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        paint.setTextSize(context.getResources().getDimension(R.dimen.text_size_12sp));
        String text = context.getString(R.string.quake_map_magnitude, magnitude);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // x centers the text width. y is the text baseline, placed half the text height below
        // center, so the glyphs sit roughly centered vertically.
        int x = (mutableBitmap.getWidth() - textBounds.width()) / 2;
        int y = (mutableBitmap.getHeight() + textBounds.height()) / 2;
        canvas.drawText(text, x, y, paint);

        return mutableBitmap;
    }
}
