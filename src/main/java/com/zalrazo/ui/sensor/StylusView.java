/*
 * Draws a filled triangle with its base along the right edge and its tip at the middle of the left
 * edge. It is shaded by a horizontal gradient that runs from the sensor arrow color to white. The
 * gradient is built on the first draw, once the view's size is known, and reused afterwards.
 */
package com.zalrazo.ui.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import com.zalrazo.R;

public class StylusView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint();

    private LinearGradient gradientShader;
    private int[] gradientColors;

    public StylusView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.graph_line_width));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        gradientColors = new int[]{
                getResources().getColor(R.color.sensorArrowColor),
                getResources().getColor(R.color.colorWhite)
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are still zero before layout, so the shader is created at draw time.
        if (gradientShader == null) {
            initGradientShader();
        }

        path.moveTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight() / 2f);
        path.lineTo(getWidth(), 0);

        canvas.drawPath(path, paint);
    }

    private void initGradientShader() {
        // Runs from the horizontal center (arrow color) to the left edge (white), and CLAMP fills
        // the right half with the arrow color. In a 40-pixel-wide view, x=20 to 40 is solid and
        // the fade reaches white at x=0.
        gradientShader = new LinearGradient(
                getWidth() / 2f,
                getHeight() / 2f,
                0,
                getHeight() / 2f,
                gradientColors,
                null,
                Shader.TileMode.CLAMP
        );
        paint.setShader(gradientShader);
    }
}
