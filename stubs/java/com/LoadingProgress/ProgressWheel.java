// Stand-in for the ProgressWheel loading spinner (com.LoadingProgress), which no registry
// serves: a grey ring with a coloured 90-degree arc that turns while spinning.
package com.LoadingProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    /** Whether the wheel is turning; read directly by callers. */
    public boolean isSpinning = false;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int spinSpeed = 4;
    private float progress = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0xFFDDDDDD);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF3F8FE0);
    }

    public void spin() {
        isSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        isSpinning = false;
        progress = 0;
        invalidate();
    }

    public void setSpinSpeed(int degreesPerFrame) {
        spinSpeed = degreesPerFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = rimPaint.getStrokeWidth() / 2;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        float left = getPaddingLeft() + (w - side) / 2;
        float top = getPaddingTop() + (h - side) / 2;
        bounds.set(left + half, top + half, left + side - half, top + side - half);
        canvas.drawOval(bounds, rimPaint);
        if (isSpinning) {
            canvas.drawArc(bounds, progress - 90, 90, false, barPaint);
            progress = (progress + spinSpeed) % 360;
            postInvalidateDelayed(16);
        }
    }
}
