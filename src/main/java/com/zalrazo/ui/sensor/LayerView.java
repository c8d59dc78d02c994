/*
 * Draws one layer-wide slice of the scrolling graph. It paints a dashed vertical line at its left
 * edge and a polyline through its samples, stroked with a vertical color gradient chosen from the
 * slice's maximum. init must run before drawing, since it reads the shared helper's geometry to
 * size the view and build paints and shaders. The container recycles these views by handing them a
 * new samples array and gradient as they scroll off the left edge.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrazo.R;

import java.util.Arrays;

public class LayerView extends View {

    /**
     * Maximum-value thresholds that choose how many colors the gradient uses, in the same units as
     * the sample values.
     */
    public static final float HIGH_MAGNITUDE_EDGE = 2.5f;
    public static final float MIDDLE_MAGNITUDE_EDGE = 0.092f;

    protected Path path = new Path();
    protected Paint paint = new Paint();
    protected Paint horizontalLinesPaint = new Paint();
    protected Paint verticalLinesPaint = new Paint();
    protected float[] samples;
    protected LayerDrawingHelper drawingHelper;
    /**
     * Each color set extends the previous by one: two colors for small maxima, three for middle
     * and four for high.
     */
    int[] smallMagnitudeColors = new int[2];
    int[] middleMagnitudeColors;
    int[] highMagnitudeColors;
    protected float maxValue;

    public LayerView(Context context) {
        super(context);
    }

    public void init(LayerDrawingHelper drawingHelper) {
        this.drawingHelper = drawingHelper;
        setLayoutParams(new FrameLayout.LayoutParams(drawingHelper.getLayerWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
        smallMagnitudeColors[0] = getResources().getColor(R.color.sensorSmallMagnitudeColor);
        smallMagnitudeColors[1] = getResources().getColor(R.color.colorLowMagnitude);

        middleMagnitudeColors = Arrays.copyOf(smallMagnitudeColors, 3);
        middleMagnitudeColors[2] = getResources().getColor(R.color.colorMiddleMagnitude);

        highMagnitudeColors = Arrays.copyOf(middleMagnitudeColors, 4);
        highMagnitudeColors[3] = getResources().getColor(R.color.colorHighMagnitude);
        // Runs from the bottom line up to a y equal to one grid spacing, independent of the scale.
        smallShader = new LinearGradient(0, drawingHelper.getGraphLineBottomPosition(), 0,
                drawingHelper.getHeightBetweenHorizontalLines(), smallMagnitudeColors, null, Shader.TileMode.CLAMP);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.graph_line_width));
        paint.setColor(getResources().getColor(R.color.colorWhite));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        horizontalLinesPaint.setStyle(Paint.Style.STROKE);
        horizontalLinesPaint.setColor(Color.GRAY);
        horizontalLinesPaint.setStrokeWidth(drawingHelper.getHorizontalLineWidth());

        verticalLinesPaint.setStyle(Paint.Style.STROKE);
        verticalLinesPaint.setColor(Color.DKGRAY);
        verticalLinesPaint.setAlpha(128);
        // Dash lengths come from the grid. The first dash covers the top padding plus a twelfth of
        // a spacing, then gaps and dashes alternate at a twelfth of a spacing.
        verticalLinesPaint.setPathEffect(new DashPathEffect(new float[]{
                drawingHelper.getVerticalPaddingForHorizontalLines() + (drawingHelper.getHeightBetweenHorizontalLines() / 12),
                drawingHelper.getHeightBetweenHorizontalLines() / 12}, 0));
        verticalLinesPaint.setStrokeWidth(drawingHelper.getVerticalLineWidth());

        path.incReserve(drawingHelper.getSampleSize());
    }

    public void setSamples(float... samples) {
        // Keeps the given array rather than a copy; the container passes a fresh clone from
        // GraphView on each recycle.
        this.samples = samples;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawGraphLine(canvas);
    }

    protected void drawGraphLine(Canvas canvas) {
        // Layers that never got samples, such as the trailing one, draw only their edge line.
        if (samples == null) {
            return;
        }
        path.rewind();
        path.moveTo(0, samples[0]);
        for (int i = 1; i < samples.length; i++) {
            path.lineTo(drawingHelper.getXSamplePosition(i), samples[i]);
        }
        canvas.drawPath(path, paint);
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawLines(drawingHelper.getVerticalLines(), verticalLinesPaint);
    }

    public void setPaintGradient(float maxValue, float scaleCoef) {
        this.maxValue = maxValue;
        // Example: spacing 100 and maximum 3.0 give about 133.3 px per unit, so the four-color
        // gradient ends at the y of value 2.5, about 333 px above the bottom. CLAMP holds the last
        // color above that point.
        if (maxValue >= HIGH_MAGNITUDE_EDGE) {
            paint.setShader(getLinearGradient(scaleCoef, highMagnitudeColors, HIGH_MAGNITUDE_EDGE));
        } else if (maxValue >= MIDDLE_MAGNITUDE_EDGE) {
            paint.setShader(getLinearGradient(scaleCoef, middleMagnitudeColors, MIDDLE_MAGNITUDE_EDGE));
        } else {
            paint.setShader(smallShader);
        }
    }

    private LinearGradient getLinearGradient(float scaleCoef, int[] colors, float magnitudeEdge) {
        return new LinearGradient(0, drawingHelper.getGraphLineBottomPosition(), 0,
                drawingHelper.getGraphLineBottomPosition() - scaleCoef * magnitudeEdge,
                colors, null, Shader.TileMode.CLAMP);
    }


    public float getMaxValue() {
        return maxValue;
    }

    public float[] getSamples()
    {
        return samples;
    }

    /**
     * Built once in init from fixed geometry and reused for every small maximum.
     */
    private LinearGradient smallShader;

}
