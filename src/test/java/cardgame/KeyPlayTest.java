/*
 * Checks that key presses play cards through the focus: the arrows move the focus, Enter plays or
 * chooses, and frames run between keys so the table can redraw and settle.
 */
package cardgame;

import static cardgame.Screen.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;

import cards.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyPlayTest {
    @Test
    public void theArrowsAndEnterPlayACard() {
        final Activity activity = TouchPlayTest.startRound(cards(2, 13), 1, cards(2, 9, 2, 10, 1, 11, 3, 8));
        final CardGameTable table = Screen.table(activity);
        final Card ten = (Card) Screen.hand(table, 0).get(1);
        // The test expects one step right from the initial focus to reach the second card in seat
        // 0's hand.
        Screen.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Screen.key(activity, KeyEvent.KEYCODE_ENTER);
        assertSame(ten, TouchPlayTest.top(table));
    }

    @Test
    public void afterATwelveTheFocusStartsOnItsSuitAndEnterChooses() {
        final Activity activity = TouchPlayTest.startRound(cards(2, 13), 1, cards(1, 12, 1, 9));
        final CardGameTable table = Screen.table(activity);
        Screen.key(activity, KeyEvent.KEYCODE_ENTER);
        // Runs 1.5 seconds of frames, about 94, between playing the twelve and choosing its suit.
        Screen.frames(activity, 1500);
        Screen.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Screen.key(activity, KeyEvent.KEYCODE_ENTER);
        // The top card keeps rank 12 while its suit becomes 2, one step right of its own suit 1.
        assertEquals(12, TouchPlayTest.top(table).rank);
        assertEquals(2, TouchPlayTest.top(table).suit);
    }
}
