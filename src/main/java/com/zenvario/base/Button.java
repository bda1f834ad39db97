/*
 * A clickable box whose content a Painter draws; TextPainter paints a single label that fits
 * inside the borders.
 */
package com.zenvario.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A control that calls its listener with value 0 when clicked. */
public class Button extends Control {
    public Button(ClickListener listener, RectF area, Painter painter) {
        super(listener, area, painter);
    }

    /** Dark text centred in the target, shrunk to fit its width. */
    public static class TextPainter implements Control.Painter {
        private final String text;

        public TextPainter(String text) { this.text = text; }

        @Override
        public void paint(Canvas canvas, RectF target, float borderWidth) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xff000000);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text starts at 45% of the target height and shrinks in proportion when it is
            // wider than the room inside both borders. A height of 40 gives size 18, and text
            // measuring 115 in a room of 92 drops to 18 × 92 / 115 = 14.4.
            paint.setTextSize(0.45f * target.height());
            final float room = target.width() - 2 * borderWidth;
            if (paint.measureText(text) > room) paint.setTextSize(paint.getTextSize() * room / paint.measureText(text));
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically in the target.
            canvas.drawText(text, target.centerX(), target.centerY() - 0.5f * (paint.ascent() + paint.descent()), paint);
        }
    }
}
