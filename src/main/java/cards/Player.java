/*
 * Draws card faces for one colour scheme and caches them. bitmap paints a rounded light card with
 * the rank in the corner and the printed suit's symbol in the middle, all in the colour that
 * colors holds for that suit. draw fills a suit symbol into any rectangle. Subclasses supply only
 * a name, a face width and four colours indexed by suit. Faces keep the hand image's 208:334
 * proportions, and each rank and suit combination is drawn once and then reused from the map.
 */
package cards;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.zenvario.prsi.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A card design. Faces are plain placeholders drawn in code: a light card with the rank and a
 * suit symbol in the design's colour for that suit.
 */
public abstract class Player {
    /**
     * Indexed by rank; only ranks 1 and 7 to 13 print a label.
     */
    private static final String[] rankNames = {"", "A", "", "", "", "", "", "7", "8", "9", "10", "J", "Q", "K"};
    private static final int[] suitNames = {R.string.suit0, R.string.suit1, R.string.suit2, R.string.suit3};
    /** Corners of the suit symbols in a unit square; suit 0 is a circle. */
    private static final float[][] shapes = {null, {0.5f, 0, 1, 1, 0, 1}, {0.5f, 0, 1, 0.5f, 0.5f, 1, 0, 0.5f}, {0.1f, 0.1f, 0.9f, 0.1f, 0.9f, 0.9f, 0.1f, 0.9f}};

    public final String name;
    /**
     * One colour per suit, indexed 0 to 3.
     */
    private final int[] colors;
    private final int width, height;
    /**
     * Holds finished faces under the key that bitmap computes; only bitmap adds entries, and none
     * are removed.
     */
    private final Map<Integer, Bitmap> faces = new HashMap<Integer, Bitmap>();

    /** cardSize is the width of a face in pixels. */
    protected Player(String name, float cardSize, int[] colors) {
        this.name = name;
        this.colors = colors;
        // A face is never narrower than 32 pixels, and its height keeps the 208:334 ratio in
        // integer pixels. A card size of 100 gives 100 by 160, and a card size of 20 gives 32 by
        // 51.
        width = Math.max(32, Math.round(cardSize));
        height = width * 334 / 208;
    }

    /** Packs the index span first..last into one int. */
    public static int range(int first, int last) {
        // first goes in the upper 16 bits and last in the lower 16, so range(2, 5) is 0x20005.
        // last must fit in 16 bits and not be negative, or it spills into first.
        return first << 16 | last;
    }

    public int nameId(int suit) {
        return suitNames[suit];
    }

    /** The suit's symbol, filling target. */
    public void draw(int suit, Canvas canvas, RectF target, Paint paint) {
        // Copies the caller's paint so that the caller's style and colour stay as they were.
        final Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(colors[suit]);
        final float[] corners = shapes[suit];
        if (corners == null) {
            canvas.drawOval(target, fill);
            return;
        }
        final Path path = new Path();
        // Corners are fractions of a unit square; they are scaled into target, joined in order and
        // then closed.
        for (int i = 0; i < corners.length; i += 2) {
            final float x = target.left + corners[i] * target.width(), y = target.top + corners[i + 1] * target.height();
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        canvas.drawPath(path, fill);
    }

    /** A face with the printed suit secondSuit; a changed suit shows too, small at the bottom. */
    public Bitmap bitmap(int rank, int secondSuit, int suit) {
        // With suits kept within 0 to 3, the rank, printed suit and suit each get their own bits.
        // Rank 12, printed suit 2 and suit 1 give 192 + 8 + 1 = 201.
        final int key = rank * 16 + secondSuit * 4 + suit;
        Bitmap face = faces.get(key);
        if (face == null) {
            face = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(face);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xfffdfbf0);
            canvas.drawRoundRect(new RectF(0, 0, width, height), 0.08f * width, 0.08f * width, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.02f * width);
            paint.setColor(0xff808080);
            canvas.drawRoundRect(new RectF(0.01f * width, 0.01f * width, 0.99f * width, height - 0.01f * width),
                    0.08f * width, 0.08f * width, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[secondSuit]);
            paint.setTextSize(0.3f * width);
            paint.setFakeBoldText(true);
            canvas.drawText(rankNames[rank], 0.08f * width, 0.32f * width, paint);
            // The central symbol is a square half the face width, centred on the face: on a 100 by
            // 160 face it fills 25,55 to 75,105.
            draw(secondSuit, canvas, new RectF(0.25f * width, 0.5f * height - 0.25f * width, 0.75f * width, 0.5f * height + 0.25f * width), paint);
            if (suit != secondSuit) {
                draw(suit, canvas, new RectF(0.6f * width, height - 0.36f * width, 0.9f * width, height - 0.06f * width), paint);
            }
            faces.put(key, face);
        }
        return face;
    }

    @Override
    public String toString() {
        return name;
    }
}
