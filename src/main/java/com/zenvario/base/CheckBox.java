/*
 * A control that draws its own tick box at the left of its area and hands the rest of the area to
 * its painter. Each click flips checked and reports the new state.
 */
package com.zenvario.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/** A control that toggles when clicked and calls its listener with 1 when checked, else 0. */
public class CheckBox extends Control {
    /**
     * Public, so code may set it directly; setting it that way does not call the listener.
     */
    public boolean checked;

    public CheckBox(ClickListener listener, RectF area, Painter painter, boolean checked) {
        super(listener, area, painter);
        this.checked = checked;
    }

    @Override
    public void click(RectF bounds, float x, float y) {
        // Flips first, so the listener receives the new state as its value.
        checked = !checked;
        listener.onClick(this, bounds, x, y, checked ? 1 : 0);
    }

    @Override
    protected void paint(Canvas canvas, RectF target, float borderWidth) {
        // A square box at the left, with a tick when checked; the painter gets the rest.
        final float side = target.height() - 4 * borderWidth;
        // The box is inset by two borders on every side: a target 50 high with border 4 gives a
        // 34-pixel square starting 8 pixels in.
        final RectF box = new RectF(target.left + 2 * borderWidth, target.top + 2 * borderWidth,
                target.left + 2 * borderWidth + side, target.bottom - 2 * borderWidth);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(0xff000000);
        canvas.drawRect(box, paint);
        if (checked) {
            final Path tick = new Path();
            tick.moveTo(box.left + 0.2f * side, box.top + 0.5f * side);
            tick.lineTo(box.left + 0.42f * side, box.top + 0.75f * side);
            tick.lineTo(box.left + 0.8f * side, box.top + 0.25f * side);
            paint.setColor(0xff006600);
            canvas.drawPath(tick, paint);
        }
        // The painter's area starts right at the box's edge and takes the full height.
        painter.paint(canvas, new RectF(box.right, target.top, target.right, target.bottom), borderWidth);
    }
}
