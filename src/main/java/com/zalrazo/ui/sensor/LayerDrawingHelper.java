/*
 * Computes and holds the geometry shared by every layer of the graph: five grid lines padded for
 * labels, one vertical edge line, each sample's x within a layer, the y of the zero line, and the
 * pixels-per-unit scale for a maximum. calculateHorizontalLines must run before
 * calculateSamplesPoints, because the default samples are filled with the bottom line's y that it
 * sets.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalrazo.R;

public class LayerDrawingHelper {

    /**
     * Each line is stored as x1, y1, x2, y2, the layout Canvas.drawLines reads.
     */
    public static final int SIZE_OF_LINE_COORDINATE = 4;
    public static final int HORIZONTAL_LINES_COUNT = 5;
    public static final int VERTICAL_LINES_COUNT = 1;
    protected Paint horizontalLinesPaint = new Paint();
    private final int sampleSize;
    private float sampleWidth;
    private float[] horizontalLines;
    private float[] verticalLines;
    private float[] xSamplePosition;
    private float heightBetweenHorizontalLines;
    private float graphLineBottomPosition;
    private float[] defaultSamples;
    private int layerWidth;
    private final int graphLineWidth;
    private final float verticalLineWidth;
    private final float horizontalLineWidth;
    private final float verticalPaddingForHorizontalLines;

    public LayerDrawingHelper(Context context, int sampleSize) {
        graphLineWidth = context.getResources().getDimensionPixelSize(R.dimen.graph_line_width);
        verticalLineWidth = context.getResources().getDimension(R.dimen.graph_grid_line_width);
        horizontalLineWidth = context.getResources().getDimensionPixelSize(R.dimen.graph_grid_horizontal_line_width);
        // Top and bottom padding leaves room for a scale label: its text size plus three label
        // margins.
        verticalPaddingForHorizontalLines = context.getResources().getDimensionPixelSize(R.dimen.text_size_graph_scale_view) +
                context.getResources().getDimension(R.dimen.scale_view_top_margin) * 3;

        this.sampleSize = sampleSize;
        horizontalLines = new float[SIZE_OF_LINE_COORDINATE * HORIZONTAL_LINES_COUNT];
        verticalLines = new float[SIZE_OF_LINE_COORDINATE * VERTICAL_LINES_COUNT];
        // One slot more than sampleSize, so a layer holds its start point plus sampleSize new
        // points.
        xSamplePosition = new float[this.sampleSize + 1];
        defaultSamples = new float[this.sampleSize + 1];

        horizontalLinesPaint.setStyle(Paint.Style.STROKE);
        horizontalLinesPaint.setColor(Color.GRAY);
        horizontalLinesPaint.setStrokeWidth(horizontalLineWidth);
    }

    public void calculateSamplesPoints(int layerWidth) {
        this.layerWidth = layerWidth;
        // Example: a 98 px layer with 98 samples gives 1 px per sample and positions 0 through 98.
        sampleWidth = ((float) layerWidth) / sampleSize;
        for (int i = 0; i < xSamplePosition.length; i++) {
            xSamplePosition[i] = sampleWidth * i;
            defaultSamples[i] = graphLineBottomPosition;
        }
    }

    public void calculateVerticalLines(int height) {
        // The single line sits at x 0 and spans the full height, marking a layer's left edge.
        for (int i = 0; i <= verticalLines.length - SIZE_OF_LINE_COORDINATE; i += SIZE_OF_LINE_COORDINATE) {
            verticalLines[i] = 0;
            verticalLines[i + 1] = 0;
            verticalLines[i + 2] = 0;
            verticalLines[i + 3] = height;
        }
    }

    public void calculateHorizontalLines(int width, int height) {
        // Example: height 500 with 50 px padding gives 100 px spacing and lines at y 50, 150, 250,
        // 350 and 450. The 450 becomes the bottom position, where zero is drawn.
        heightBetweenHorizontalLines = (height - verticalPaddingForHorizontalLines * 2) / 4;
        for (int i = 0; i <= horizontalLines.length - SIZE_OF_LINE_COORDINATE; i += SIZE_OF_LINE_COORDINATE) {
            horizontalLines[i] = 0;
            // i steps by SIZE_OF_LINE_COORDINATE, so i / SIZE_OF_LINE_COORDINATE is the line index;
            // the lines run from padding down to height minus padding.
            horizontalLines[i + 1] = heightBetweenHorizontalLines * i / SIZE_OF_LINE_COORDINATE + verticalPaddingForHorizontalLines;
            horizontalLines[i + 2] = width;
            horizontalLines[i + 3] = heightBetweenHorizontalLines * i / SIZE_OF_LINE_COORDINATE + verticalPaddingForHorizontalLines;
        }
        graphLineBottomPosition = horizontalLines[horizontalLines.length - SIZE_OF_LINE_COORDINATE + 3];
    }

    public int getLayerWidth() {
        return layerWidth;
    }

    public int getGraphLineWidth() {
        return graphLineWidth;
    }

    public float getVerticalLineWidth() {
        return verticalLineWidth;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Returns the internal array, so every caller reads the same values.
     */
    public float[] getHorizontalLines() {
        return horizontalLines;
    }

    public float[] getVerticalLines() {
        return verticalLines;
    }

    public float getHorizontalLineWidth() {
        return horizontalLineWidth;
    }

    /**
     * Refills the template with the bottom y. Arrays already handed out by getDefaultSamples are
     * copies and keep their values.
     */
    public void reset() {
        for (int i = 0; i < defaultSamples.length; i++) {
            defaultSamples[i] = graphLineBottomPosition;
        }
    }

    public float calculateScale(float maxValue) {
        // Pixels per unit, so that the maximum reaches the top line four spacings above the
        // bottom; the maximum is first rounded to two decimals. Example: spacing 100 and maximum
        // 2.0 give 200 px per unit. A maximum under 0.005 rounds to zero, and the float division
        // then gives infinity.
        return (heightBetweenHorizontalLines * 4) / ((float) Math.round(maxValue * 100) / 100);
    }

    public float getXSamplePosition(int i) {
        return xSamplePosition[i];
    }

    public float getGraphLineBottomPosition() {
        return graphLineBottomPosition;
    }

    public float[] getDefaultSamples() {
        return defaultSamples.clone();
    }

    public float getSampleWidth() {
        return sampleWidth;
    }

    public float getHeightBetweenHorizontalLines() {
        return heightBetweenHorizontalLines;
    }

    public float getVerticalPaddingForHorizontalLines() {
        return verticalPaddingForHorizontalLines;
    }


}
