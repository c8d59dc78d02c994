/*
 * Draws a vertical level meter: a column of 22 rounded bars shaded by a vertical colour gradient,
 * a helper line with a dot at each end, and one label per level. The current level's label is
 * highlighted and marked by a short pointer tick. setPeakValue maps a reading onto the SCALES
 * thresholds and invalidates. onDraw then runs four passes whose order matters, because each pass
 * records positions that the next one reads.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalrazo.R;

public class MercalliScale extends View {

    /**
     * Each level is drawn as two bars, so the 11 thresholds give 22 bars, and setPeakValue lights
     * (level + 1) * 2 of them from the bottom.
     */
    public static final int EQUALIZER_ITEMS_PER_LEVEL = 2;
    /**
     * Mercalli scale levels constants.
     */
    private static final float[] SCALES = {0.005f, 0.015f, 0.025f, 0.034f, 0.039f, 0.092f, 0.180f, 0.340f, 0.650f, 1.240f, 2.5f};
    /**
     * The thresholds are ascending; level i is chosen when a reading exceeds SCALES[i] but no
     * higher entry.
     */
    private static final int SCALE_LEVELS = SCALES.length;
    private final Paint equalizerPaint = new Paint();
    private final Paint pointerPaint = new Paint();
    private final TextPaint scalesTextPaint = new TextPaint();
    private final Paint helperLinePaint = new Paint();
    private final RectF equalizerItemRect = new RectF();
    private final RectF helperLineCircle = new RectF();
    /**
     * Label baselines keyed by level index; drawScales fills them on each draw and drawPointer
     * reads them.
     */
    private final SparseArray<Float> scaleNamesY = new SparseArray<>();
    /**
     * Top y of every second bar, keyed by row from the top (0 at the top); drawEqualizer fills
     * them and drawScales reads them to place labels.
     */
    private final SparseArray<Float> equalizerNamesY = new SparseArray<>();
    private final float scaleTextSize;
    private final float helperLineCircleDiameter;
    private final float equalizerItemRadius;
    private final float equalizerItemMargin;
    private final float equalizerItemWidth;
    private final int[] gradientColors;
    private final String[] scales;
    private final String longestScaleName;
    private final float leftMargin;
    private final float topMargin;
    private final int equalizerItemsCount;
    private final float scaleNameXPosition;
    private final Rect scaleTextNameBound;
    private float helperCircleX;
    private float helperLineY;
    private float helperLineX;
    /**
     * Vertical pitch of one bar slot, computed in onMeasure.
     */
    private float equalizerItemOffset;
    private int currentScale;
    /**
     * Number of bars lit from the bottom, equal to (currentScale + 1) * 2.
     */
    private int currentEqualizerScale;
    private LinearGradient gradientShader;

    public MercalliScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);

        equalizerPaint.setStyle(Paint.Style.FILL);
        equalizerPaint.setColor(getResources().getColor(R.color.colorWhite));
        equalizerPaint.setAntiAlias(true);

        scaleTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_mercalli_scale_view);
        scalesTextPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        scalesTextPaint.setAntiAlias(true);
        scalesTextPaint.setTextSize(scaleTextSize);

        helperLinePaint.setColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        helperLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        helperLinePaint.setAntiAlias(true);

        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setStrokeWidth(5);

        // Used as the full width and height of each helper-line dot, and as the inset above and
        // below the bar column.
        helperLineCircleDiameter = getResources().getDimension(R.dimen.mercalli_view_helper_line_circle_radius);
        helperLineCircle.set(0, 0, helperLineCircleDiameter, helperLineCircleDiameter);

        equalizerItemRadius = getResources().getDimension(R.dimen.mercalli_view_equalizer_item_radius);
        equalizerItemMargin = getResources().getDimension(R.dimen.mercalli_view_equalizer_item_margin);
        equalizerItemWidth = getResources().getDimension(R.dimen.mercalli_view_equalizer_item_width);

        gradientColors = new int[]{
                getResources().getColor(R.color.sensorSmallMagnitudeColor),
                getResources().getColor(R.color.colorLowMagnitude),
                getResources().getColor(R.color.colorMiddleMagnitude),
                getResources().getColor(R.color.colorHighMagnitude)};

        scales = getResources().getStringArray(R.array.sensor_mercalli_scale);
        // Picks the name with the most characters, keeping the earliest one on ties; onMeasure
        // uses it to size a wrap-content width.
        String longestTextBuff = scales[0];
        for (int i = 0; i < scales.length - 1; i++) {
            if (longestTextBuff.length() < scales[i + 1].length()) {
                longestTextBuff = scales[i + 1];
            }
        }
        longestScaleName = longestTextBuff;

        leftMargin = getResources().getDimension(R.dimen.view_sensor_internal_margin);
        topMargin = getResources().getDimension(R.dimen.mercalli_view_top_margin);

        equalizerItemsCount = SCALE_LEVELS * EQUALIZER_ITEMS_PER_LEVEL;

        // Labels start to the right of the bars, the dot column and the pointer width.
        scaleNameXPosition = leftMargin
                + equalizerItemWidth
                + helperLineCircleDiameter
                + getResources().getDimension(R.dimen.mercalli_view_pointer_width);

        scaleTextNameBound = new Rect();
        scalesTextPaint.getTextBounds("I", 0, 1, scaleTextNameBound);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height minus one dot diameter at the top and one at the bottom is split into 22
        // equal slots. For example, 460 px tall with 15 px dots gives 430 / 22 ≈ 19.5 px per slot,
        // and each bar is that slot minus the margin.
        equalizerItemOffset = (getMeasuredHeight() - 2 * helperLineCircleDiameter) / equalizerItemsCount;
        equalizerItemRect.set(leftMargin, 0, leftMargin + equalizerItemWidth, equalizerItemOffset - equalizerItemMargin);
        helperCircleX = leftMargin + equalizerItemWidth;
        // The bottom dot sits one diameter plus topMargin above the bottom edge, mirroring the top
        // dot at topMargin.
        helperLineY = getMeasuredHeight() - helperLineCircleDiameter - topMargin;
        helperLineX = helperCircleX + helperLineCircleDiameter / 2f;
        // For a wrap-content width, the width is the label start plus the longest name's text
        // width plus leftMargin on the right; otherwise the size measured by super stands.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) (
                            scaleNameXPosition +
                                    scalesTextPaint.measureText(
                                            longestScaleName,
                                            0,
                                            longestScaleName.length())
                                    + leftMargin
                    ),
                    getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void initGradientShader() {
        // The gradient runs from the bottom edge (first colour) to the top (last colour). It is
        // built lazily on the first draw because getHeight is only known after layout.
        gradientShader = new LinearGradient(0, getHeight(), 0, 0, gradientColors, null, Shader.TileMode.CLAMP);
        equalizerPaint.setShader(gradientShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradientShader == null) {
            initGradientShader();
        }
        // drawEqualizer must fill equalizerNamesY before drawScales reads it, and drawScales must
        // fill scaleNamesY before drawPointer reads it.
        drawEqualizer(canvas);
        drawHelperLine(canvas);
        drawScales(canvas);
        drawPointer(canvas);
    }

    private void drawPointer(Canvas canvas) {
        // Draws a vertical tick on the helper line, running from one cap height above the current
        // label's baseline down to that baseline.
        canvas.drawLine(helperLineX,
                scaleNamesY.get(currentScale) - scaleTextNameBound.height(),
                helperLineX,
                scaleNamesY.get(currentScale),
                pointerPaint);
    }

    private void drawScales(Canvas canvas) {
        // Level 0 is placed at the lowest row: with 11 names, i = 0 reads row 10 and i = 10 reads
        // row 0. This relies on the string array having one entry per SCALES threshold so that
        // every row key exists.
        for (int i = scales.length - 1; i >= 0; i--) {
            String scaleName = scales[i];

            int descriptionColor = Color.GRAY;
            int numeralColor = Color.GRAY;

            if (currentScale == i) {
                descriptionColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryText);
                numeralColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryText);
            }

            // The text before the first space is drawn bold, and the remainder is drawn plain
            // right after it, offset by the numeral's width measured with bold off.
            int spaceIndex = scaleName.indexOf(' ');
            // The baseline sits one text size below the top of the row's upper bar.
            float y = equalizerNamesY.get(scales.length - 1 - i) + scaleTextSize;

            scaleNamesY.append(i, y);

            scalesTextPaint.setFakeBoldText(true);
            scalesTextPaint.setColor(numeralColor);
            canvas.drawText(scaleName, 0, spaceIndex, scaleNameXPosition, y, scalesTextPaint);

            scalesTextPaint.setFakeBoldText(false);
            scalesTextPaint.setColor(descriptionColor);
            canvas.drawText(scaleName, spaceIndex, scaleName.length(), scaleNameXPosition + scalesTextPaint.measureText(scaleName, 0, spaceIndex), y, scalesTextPaint);
        }
    }

    private void drawHelperLine(Canvas canvas) {
        helperLineCircle.offsetTo(helperCircleX, topMargin);
        canvas.drawOval(helperLineCircle, helperLinePaint);

        helperLineCircle.offsetTo(helperCircleX, helperLineY);
        canvas.drawOval(helperLineCircle, helperLinePaint);

        canvas.drawLine(helperLineX, topMargin, helperLineX, helperLineY, helperLinePaint);
    }

    private void drawEqualizer(Canvas canvas) {
        float y;

        // The first pass draws all 22 bars faint (alpha 80) and records row positions; the second
        // pass redraws the lit bars at alpha 228.
        equalizerPaint.setAlpha(80);
        for (int i = 0; i < equalizerItemsCount; i++) {
            // Top of bar i, pushed down by the top dot diameter plus half the gap so the gaps are
            // split evenly.
            y = equalizerItemOffset * i + helperLineCircleDiameter + equalizerItemMargin / 2;

            equalizerItemRect.offsetTo(leftMargin, y);
            // Every second bar starts a new level row: bars 0 and 1 form row 0, bars 2 and 3 form
            // row 1, and so on.
            if (i % EQUALIZER_ITEMS_PER_LEVEL == 0) {
                equalizerNamesY.append(i / EQUALIZER_ITEMS_PER_LEVEL, y);
            }
            canvas.drawRoundRect(equalizerItemRect, equalizerItemRadius, equalizerItemRadius, equalizerPaint);
        }

        equalizerPaint.setAlpha(228);
        // Lights bars from the bottom up; with currentEqualizerScale 12 it redraws bars 21 down to
        // 10.
        for (int i = equalizerItemsCount - 1; i >= equalizerItemsCount - currentEqualizerScale; i--) {
            equalizerItemRect.offsetTo(leftMargin, equalizerItemOffset * i + helperLineCircleDiameter + equalizerItemMargin / 2);
            canvas.drawRoundRect(equalizerItemRect, equalizerItemRadius, equalizerItemRadius, equalizerPaint);
        }
    }

    public void setPeakValue(float value) {
        // A zero reading resets to the lowest level with its two bars lit.
        if (value == 0) {
            currentScale = 0;
            currentEqualizerScale = EQUALIZER_ITEMS_PER_LEVEL;
        }

        // Scans from the highest threshold down and stops at the first one exceeded. For example,
        // 0.1 passes 0.092 at index 5, giving level 5 and 12 lit bars.
        for (int i = SCALES.length - 1; i >= 0; i--) {
            if (value > SCALES[i]) {
                currentScale = i;
                currentEqualizerScale = (i + 1) * EQUALIZER_ITEMS_PER_LEVEL;
                break;
            }
        }

        // Requests a redraw so the new level appears on the next onDraw.
        invalidate();
    }
}
