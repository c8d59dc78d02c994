/*
 * Builds and drives a horizontally scrolling sensor graph. On first draw it splits its width into
 * equal slices, paints a grid background, and adds one live GraphView, a row of recyclable
 * LayerViews, a trailing empty layer, a stylus marker and scale labels. Each addSample appends a
 * point to the graph and slides every child left by one sample width. When a layer slides fully
 * off the left edge, it takes a copy of the graph's finished samples and moves back beside the
 * graph. The graph and trailing layer then snap home and start a new segment. A maximum set before
 * layout is kept and applied once init runs.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrazo.R;

import java.util.ArrayList;
import java.util.List;

public class GraphViewContainer extends FrameLayout {

    private final List<LayerView> layers = new ArrayList<>();
    private final List<TextView> scaleViews = new ArrayList<>(LayerDrawingHelper.HORIZONTAL_LINES_COUNT);
    /**
     * Starting guesses only; init replaces both with divisors that fit the measured width.
     */
    private int layersNumber = 10;
    private int pixelsPerSample = 1;
    private int layerWidth;
    private int lastLayerXPosition;
    private int layerBeforeGraphXPosition;
    private int graphLayerXPosition;
    private LayerDrawingHelper layerDrawingHelper;
    private GraphView graphView;
    private boolean isInited;
    private StylusView stylusView;
    private float stylusCenter;
    private LayerView layerAfterGraph;
    private boolean rendering;
    private int scaleViewLeftMargin;
    private float maxValue;

    public GraphViewContainer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GraphViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is only known after layout, so setup runs on the first draw; isInited keeps it to
        // once.
        if (!isInited) {
            isInited = true;
            init(getWidth(), getHeight());
            // Applies any maximum set before init, now that the graph view and labels exist.
            setMaxValue(maxValue);
            setWillNotDraw(true);
        }
        super.onDraw(canvas);
    }

    public void init(int width, int height) {
        // Example: width 1078 is not divisible by 10 but is by 11, giving 11 layers of 98 px.
        // pixelsPerSample starts at 1, which divides anything, so each pixel of a layer is one
        // sample.
        layersNumber = getDivisor(width, layersNumber);
        layerWidth = width / layersNumber;
        pixelsPerSample = getDivisor(layerWidth, pixelsPerSample);
        int sampleSize = layerWidth / pixelsPerSample;
        layerDrawingHelper = new LayerDrawingHelper(getContext(), sampleSize);
        // Horizontal lines must come before calculateSamplesPoints, which fills the default
        // samples with the bottom line's y.
        layerDrawingHelper.calculateHorizontalLines(width, height);
        layerDrawingHelper.calculateVerticalLines(height);
        layerDrawingHelper.calculateSamplesPoints(layerWidth);

        scaleViewLeftMargin = getResources().getDimensionPixelSize(R.dimen.scale_view_left_margin);
        // Home positions: the trailing layer waits just past the right edge, the graph holds the
        // last on-screen slice, and a recycled layer goes into the slice left of it.
        lastLayerXPosition = layerWidth * layersNumber;
        graphLayerXPosition = layerWidth * (layersNumber - 1);
        layerBeforeGraphXPosition = layerWidth * (layersNumber - 2);

        drawBackground(width, height, layerDrawingHelper.getHorizontalLines());
        // Children are stacked in the order added, so layers, stylus and labels draw above the
        // graph.
        addGraphView();
        addLayersView();
        addStylusView();
        addScaleViews();
    }

    // Returns the first of up to ten values starting at divisor that divides numberToSplit evenly, else divisor.
    private int getDivisor(int numberToSplit, int divisor) {
        int divisorResult = divisor;
        if (numberToSplit % divisorResult != 0) {
            for (int i = 0; i < 10; i++) {
                int newDivisor = divisor + i;
                if (numberToSplit % newDivisor == 0) {
                    divisorResult = newDivisor;
                    break;
                }
            }
        }
        return divisorResult;
    }

    private void addStylusView() {
        stylusView = new StylusView(getContext());
        int stylusHeight = getResources().getDimensionPixelSize(R.dimen.graph_stylus_height);
        stylusCenter = stylusHeight / 2.0f;
        LayoutParams stylusLayoutParams = new LayoutParams(layerWidth, stylusHeight);
        stylusView.setLayoutParams(stylusLayoutParams);

        stylusView.setX(graphLayerXPosition);
        // Starts centered on the bottom line, where a value of zero is drawn.
        stylusView.setY(layerDrawingHelper.getGraphLineBottomPosition() - stylusCenter);
        addView(stylusView);
    }

    private void drawBackground(int width, int height, float... horizontalLines) {
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas backgroundDrawingCanvas = new Canvas(background);
        Paint horizontalLinesPaint = layerDrawingHelper.horizontalLinesPaint;

        int defaultColor = horizontalLinesPaint.getColor();

        // The top line uses the accent color. The paint is restored afterwards so the helper's
        // paint keeps its gray for the other lines.
        horizontalLinesPaint.setColor(getResources().getColor(R.color.colorAccentLight));
        backgroundDrawingCanvas.drawLine(horizontalLines[0], horizontalLines[1], horizontalLines[2], horizontalLines[3], horizontalLinesPaint);
        horizontalLinesPaint.setColor(defaultColor);
        // Starts at the second line; with five lines of four coordinates each, i runs 4, 8, 12,
        // 16.
        for (int i = LayerDrawingHelper.SIZE_OF_LINE_COORDINATE; i <= horizontalLines.length - LayerDrawingHelper.SIZE_OF_LINE_COORDINATE; i += LayerDrawingHelper.SIZE_OF_LINE_COORDINATE) {
            backgroundDrawingCanvas.drawLine(horizontalLines[i], horizontalLines[i + 1], horizontalLines[i + 2],
                    horizontalLines[i + 3], horizontalLinesPaint);
        }

        setBackground(new BitmapDrawable(getResources(), background));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        graphView.setEnabled(enabled);
    }

    private void addScaleViews() {
        for (int i = 0; i < LayerDrawingHelper.HORIZONTAL_LINES_COUNT; i++) {
            TextView scaleView = new TextView(getContext());
            scaleView.setIncludeFontPadding(false);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scaleView.setLayoutParams(layoutParams);

            scaleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
            scaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_graph_scale_view));
            scaleView.setX(scaleViewLeftMargin);
            // Each label sits one top margin below its line, reading the line's y at offset 1 of
            // its four coordinates.
            scaleView.setTranslationY(
                    layerDrawingHelper.getHorizontalLines()[1 + LayerDrawingHelper.SIZE_OF_LINE_COORDINATE * i] +
                            getResources().getDimension(R.dimen.scale_view_top_margin)
            );
            addView(scaleView);
            scaleViews.add(scaleView);
        }
    }

    private void addLayersView() {
        // One fewer than layersNumber, since the graph fills the last on-screen slice. The
        // trailing layer is kept out of this list so it is never recycled.
        for (int i = 0; i < layersNumber - 1; i++) {
            LayerView layerView = getLayerView();
            layerView.setX(layerWidth * i);
            layers.add(layerView);
        }
        // This layer never receives samples, so it draws only its dashed edge. It slides in with
        // the graph to cover the slice the graph uncovers.
        layerAfterGraph = getLayerView();
        layerAfterGraph.setX(lastLayerXPosition);
    }

    private LayerView getLayerView() {
        LayerView layerView = new LayerView(getContext());
        layerView.init(layerDrawingHelper);
        layerView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        addView(layerView);
        return layerView;
    }

    private void addGraphView() {
        graphView = new GraphView(getContext());
        graphView.init(layerDrawingHelper);
        graphView.setX(graphLayerXPosition);
        graphView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        addView(graphView);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        if (graphView != null) {
            graphView.setMaxValue(maxValue);
            // The five labels, top to bottom, show 4, 3, 2, 1 and 0 quarters of the maximum,
            // matching the grid lines. For example, a maximum of 2 gives 2, 1.5, 1, 0.5 and 0; the
            // top label uses its own format string.
            float scaleStep = maxValue / 4;
            for (int i = 0; i < scaleViews.size(); i++) {
                String text;
                if (i == 0) {
                    text = getContext().getString(R.string.sensor_view_scale_title, (4 - i) * scaleStep);
                } else {
                    text = getContext().getString(R.string.sensor_view_scale, (4 - i) * scaleStep);
                }
                scaleViews.get(i).setText(text);
            }
        }
    }

    public void addSample(float value) {
        // Drops a sample that arrives while the previous one is still being processed.
        if (rendering) {
            return;
        }
        rendering = true;
        graphView.addSample(value);
        // The graph and trailing layer move left one sample width per call, together with the
        // layers.
        graphView.setTranslationX(graphView.getX() - layerDrawingHelper.getSampleWidth());
        layerAfterGraph.setTranslationX(layerAfterGraph.getX() - layerDrawingHelper.getSampleWidth());
        stylusView.setTranslationY(graphView.getLastSampleY() - stylusCenter);

        for (int i = 0; i < layers.size(); i++) {
            LayerView layer = layers.get(i);
            float nextPosition = layer.getX() - layerDrawingHelper.getSampleWidth();
            // After sampleSize steps a layer has moved one layer width. Because layers are spaced
            // a layer width apart, one layer reaches this point every sampleSize calls, in the
            // same call in which the graph fills its last slot.
            if (nextPosition <= -layerWidth) {
                // Layer scrolled off screen: reuse it for the graph's finished samples
                layer.setSamples(graphView.getSamples());
                // The gradient is rebuilt only when the maximum has changed since this layer was
                // last painted.
                if (layer.getMaxValue() != graphView.getMaxValue()) {
                    layer.setPaintGradient(graphView.getMaxValue(), graphView.getScaleCoef());
                }
                layer.invalidate();

                layer.setTranslationX(layerBeforeGraphXPosition);
                layerAfterGraph.setTranslationX(lastLayerXPosition);
                graphView.setTranslationX(graphLayerXPosition);
                // The new segment begins at the last point of the segment just handed over,
                // keeping the line continuous; index sampleSize is that array's final element.
                graphView.reset(layer.getSamples()[layerDrawingHelper.getSampleSize()]);
            } else {
                layer.setTranslationX(nextPosition);
            }
        }
        rendering = false;
    }

}
