/*
 * Small replacement for the water-wave progress view library that the scan dialog uses (no
 * registry serves it): a round view filled with water up to the progress, the percent written on
 * it while showProgress is set, and the water's surface waving once animateWave is called.
 */
package com.obmetix.haruki03.libs.waterwaveprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaterWaveProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path water = new Path();
    private final Path circle = new Path();
    private int progress;
    private boolean showProgress;
    private boolean waving;
    private float phase;

    public WaterWaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        waterPaint.setColor(Color.rgb(0x64, 0xb5, 0xf6));
        textPaint.setColor(Color.rgb(0x0d, 0x2b, 0x4e));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    /**
     * Progress in percent, kept between 0 and 100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void animateWave() {
        waving = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - 6;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (radius <= 0) {
            return;
        }
        float level = cy + radius - 2 * radius * progress / 100f;
        water.reset();
        water.moveTo(cx - radius, level);
        for (float x = -radius; x <= radius; x += 4) {
            water.lineTo(cx + x, level + (float) Math.sin(x / radius * Math.PI * 2 + phase) * radius / 16);
        }
        water.lineTo(cx + radius, cy + radius);
        water.lineTo(cx - radius, cy + radius);
        water.close();
        canvas.save();
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.drawPath(water, waterPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (showProgress) {
            textPaint.setTextSize(radius / 2);
            canvas.drawText(progress + "%", cx, cy + radius / 6, textPaint);
        }
        if (waving) {
            phase += 0.2f;
            postInvalidateDelayed(50);
        }
    }
}
