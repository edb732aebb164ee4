/*
 * Draws a determinate progress ring in place of the normal progress bar drawing. It paints a full
 * background circle, then an arc that sweeps clockwise from the top in proportion to progress over
 * max. The stroke is fixed at 3 dp, and both passes share one Paint and one RectF that are reused
 * on every frame.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.xiaomi.common.R;

/**
 * 圆环形的确定进度条：灰色底环上按 progress/max 画出彩色圆弧，从 12 点方向顺时针。
 */
public class CustomCircleProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        // 横向进度条样式不是 indeterminateOnly，进度才有效
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp converted to pixels, e.g. 9 px on a screen with density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the padded bounds; a 9 px
        // stroke is inset 4.5 px on each side.
        float inset = paint.getStrokeWidth() / 2;
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setColor(getResources().getColor(R.color.common_ring_back));
        canvas.drawArc(ring, 0, 360, false, paint);
        // Skipping a max of 0 avoids a division by zero. The sweep is 360 * progress / max, e.g.
        // 30 of 120 gives a 90 degree arc that ends at three o'clock.
        if (getMax() > 0) {
            paint.setColor(getResources().getColor(R.color.common_accent));
            canvas.drawArc(ring, -90, 360f * getProgress() / getMax(), false, paint);
        }
    }
}
