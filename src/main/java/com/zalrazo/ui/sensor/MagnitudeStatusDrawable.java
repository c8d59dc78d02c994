/*
 * Draws a filled circle centered in its bounds, with a radius equal to the full radius times a
 * wave scale. A radial gradient spanning the full radius colors it, so a small scale shows only
 * the inner colors and a scale of 1 reveals all four, from the small-magnitude color out to the
 * high one. setWaveScale and setAlpha request a redraw.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zalrazo.R;

public class MagnitudeStatusDrawable extends Drawable {

    public static final float DEFAULT_MAGNITUDE_STATUS = 0.25f;
    public static final float MEDIUM_THRESHOLD = 0.75f;

    private final int radius;
    private final Paint paint;
    private float waveScale;
    private final int[] gradientColors;
    private RadialGradient radialGradient;
    private static final int COLORS_AMOUNT = 4;


    public MagnitudeStatusDrawable(int radius, Context context) {
        this.radius = radius;
        // Starts at a quarter of the full radius.
        waveScale = DEFAULT_MAGNITUDE_STATUS;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        gradientColors = new int[COLORS_AMOUNT];
        gradientColors[0] = context.getResources().getColor(R.color.sensorSmallMagnitudeColor);
        gradientColors[1] = context.getResources().getColor(R.color.colorLowMagnitude);
        gradientColors[2] = context.getResources().getColor(R.color.colorMiddleMagnitude);
        gradientColors[3] = context.getResources().getColor(R.color.colorHighMagnitude);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Built on the first draw from the bounds at that moment and then kept, so later bounds
        // changes do not move the gradient's center.
        if (radialGradient == null) {
            radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
                    gradientColors, null, Shader.TileMode.CLAMP);
            paint.setShader(radialGradient);
        }
        // The gradient always spans the full radius, so scaling the circle reveals more outer
        // colors instead of stretching them.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * waveScale, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setWaveScale(float waveScale) {
        this.waveScale = waveScale;
        invalidateSelf();
    }

}
