/*
 * Holds the live right-hand segment of the scrolling graph. Each value becomes a y position and is
 * appended one point per call, and the line is drawn up to the newest point. A new maximum changes
 * the scale at once, but its gradient waits until the segment restarts. reset starts the next
 * segment at the previous one's last y.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Canvas;

public class GraphView extends LayerView {

    private float scaleCoef;
    private float newMaxValue;

    /**
     * Next slot to write. Slot 0 holds the start point carried over from the previous segment, so
     * drawing and reset both begin at 1.
     */
    int lastIndex = 1;

    public GraphView(Context context) {
        super(context);
    }

    @Override
    public void init(LayerDrawingHelper drawingHelper) {
        super.init(drawingHelper);
        samples = drawingHelper.getDefaultSamples();
    }

    @Override
    public float[] getSamples() {
        return samples.clone();
    }

    public void addSample(float sample) {
        if (isEnabled()) {
            float value = drawingHelper.getGraphLineBottomPosition() - scaleCoef * sample;
            // A value above the view's top is pinned one line width above it, so the stroke runs
            // off the top edge.
            if (value < 0) {
                value = -drawingHelper.getGraphLineWidth();
            }
            samples[lastIndex] = value;

            invalidate();
            // The gradient only changes at a segment's first point, so one segment never mixes two
            // gradients.
            if (lastIndex == 1 && newMaxValue != maxValue) {
                setPaintGradient(newMaxValue, scaleCoef);
                maxValue = newMaxValue;
            }
            lastIndex++;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            drawingHelper.reset();
            invalidate();
        }
    }

    @Override
    protected void drawGraphLine(Canvas canvas) {
        path.rewind();
        path.moveTo(drawingHelper.getXSamplePosition(0), samples[0]);
        for (int i = 1; i < lastIndex; i++) {
            path.lineTo(drawingHelper.getXSamplePosition(i), samples[i]);
        }
        canvas.drawPath(path, paint);
    }

    public void setMaxValue(float maxValue) {
        this.newMaxValue = maxValue;
        scaleCoef = drawingHelper.calculateScale(maxValue);
        // Only the first maximum gets its gradient here; later ones are applied by addSample.
        if (this.maxValue == 0) {
            setPaintGradient(maxValue, scaleCoef);
        }
    }

    public void reset(float lastY) {
        samples[0] = lastY;
        lastIndex = 1;
    }

    public float getLastSampleY() {
        int index = lastIndex - 1;
        if (index < 0) {
            index = 0;
        }
        return samples[index];
    }

    public float getScaleCoef() {
        return scaleCoef;
    }
}
