/*
 * Base for the on-screen controls. It scales its area from view-width units into pixels, draws a
 * rounded background whose border width comes from its size, and forwards clicks to a listener
 * with a value. Subclasses change the content by overriding paint and change the click value by
 * overriding click; draw calls paint between the background and the focus ring.
 */
package com.zenvario.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An on-screen control. Its area is in units of the view width for both x and y; it draws a
 * rounded box in the normal, focused or pressed colour and lets its painter draw the content.
 */
public class Control {
    public interface Painter {
        void paint(Canvas canvas, RectF target, float borderWidth);
    }

    public interface ClickListener {
        void onClick(Control target, RectF bounds, float x, float y, int value);
    }

    public final RectF area;
    protected final ClickListener listener;
    protected final Painter painter;

    public Control(ClickListener listener, RectF area, Painter painter) {
        this.listener = listener;
        this.area = area;
        this.painter = painter;
    }

    /** The area in pixels for a view of the given width. */
    public RectF bounds(float width) {
        // y is scaled by the width as well, so the area keeps its shape on any screen: area 0.1,
        // 0.2, 0.5, 0.3 at width 1000 becomes 100, 200, 500, 300.
        return new RectF(area.left * width, area.top * width, area.right * width, area.bottom * width);
    }

    public void click(RectF bounds, float x, float y) {
        listener.onClick(this, bounds, x, y, 0);
    }

    protected void paint(Canvas canvas, RectF target, float borderWidth) {
        painter.paint(canvas, target, borderWidth);
    }

    /** colors holds the normal, focused and pressed colours. */
    public void draw(Canvas canvas, float width, int[] colors, boolean focused, boolean pressed) {
        final RectF bounds = bounds(width);
        // The border is eight percent of the shorter side, and the corner radius is twice that: a
        // 400 by 100 box has border 8 and radius 16.
        final float border = 0.08f * Math.min(bounds.width(), bounds.height());
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colors[0]);
        canvas.drawRoundRect(bounds, 2 * border, 2 * border, paint);
        if (pressed) {
            paint.setColor(colors[2]);
            // The pressed colour is laid over the normal fill, so a translucent pressed colour
            // only tints it.
            canvas.drawRoundRect(bounds, 2 * border, 2 * border, paint);
        }
        paint(canvas, bounds, border);
        if (focused) {
            // The focus ring is drawn opaque, so it shows apart from the pressed fill.
            paint.setColor(colors[1] | 0xff000000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            canvas.drawRoundRect(bounds, 2 * border, 2 * border, paint);
        }
    }
}
