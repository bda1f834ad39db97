/*
 * Gives the table's hand image its drawable id; the class is never instantiated.
 */
package cardgame;

import com.zenvario.prsi.R;

/** Drawable ids of the table. */
public final class Icons {
    /** The hand that holds the selected card, 208x334 pixels. */
    public static final int hand = R.drawable.hand;

    private Icons() { }
}
