/*
 * Robolectric tests of the status page reached at a round's end or with Back: the score it records
 * and draws, and what each of its seven controls does. Rounds come from Screen.saveRound, so deals
 * are fixed. tap() finds a control by its place in the view's controls list, so the order in its
 * javadoc must match the view.
 */
package cardgame;

import static cardgame.Screen.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import cards.Card;

import com.zenvario.base.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusPageTest {
    static SharedPreferences prefs() {
        // The application's default store, which the game reads, so keys written here before
        // Screen.start shape the table it builds.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps a control of the view: 0 title, 1 option, 2-4 the games, 5 Undo, 6 Help. */
    static void tap(Activity activity, int index) {
        final GameView view = Screen.view(activity);
        // The controls list is private and read by reflection; a Control's bounds depend on the
        // view width, so they are computed for the current width.
        final RectF bounds = ((Control) ((List) Screen.field(view, "controls")).get(index)).bounds(view.getWidth());
        // A drag that starts and ends on the same point is the tap.
        Screen.drag(activity, bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY());
    }

    static Activity statusPage() {
        // Seat 0 holds the nine of suit 2, the twelve of suit 1 and the eight of suit 3 against
        // the king of suit 2.
        final Activity activity = TouchPlayTest.startRound(cards(2, 13), 1, cards(2, 9, 1, 12, 3, 8));
        Screen.key(activity, KeyEvent.KEYCODE_BACK);
        return activity;
    }

    @Test
    public void theStatusPageFollowsARoundWithItsScores() {
        // With "dvahraci" set, the saved two-seat round is the one played; seat 0's only card, the
        // nine of suit 2, fits the king, so one drag ends the round with seat 0 as the winner.
        prefs().edit().putBoolean("dvahraci", true).commit();
        Screen.saveRound(2, 1, TouchPlayTest.talon, cards(2, 13), cards(2, 9), cards(0, 9, 1, 10));
        final Activity activity = Screen.start(null);
        Screen.frames(activity, 2000);
        final CardGameTable table = Screen.table(activity);
        // Read first, since earlier runs may have stored a score; the win must add exactly one.
        final int before = prefs().getInt("score02", 0);
        TouchPlayTest.dragUp(activity, (Card) Screen.hand(table, 0).get(0));
        Screen.frames(activity, 2000);
        assertTrue(table.showStatus);
        assertEquals(before + 1, prefs().getInt("score02", 0));
        assertEquals(Integer.toString(before + 1), table.scoreText(0));
        assertEquals(7, ((List) Screen.field(Screen.view(activity), "controls")).size());
        final List<String> texts = new ArrayList<>();
        // A Canvas that records each drawText string instead of drawing lets the test find the
        // winner line; the bitmap only gives the canvas a target.
        table.drawStatus(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
        }, 0, 0);
        assertTrue(texts.contains(activity.getString(Strings.winnerFormat, table.playerName(0))));
    }

    @Test
    public void theTitleButtonDealsANewRound() {
        final Activity activity = statusPage();
        tap(activity, 0);
        final CardGameTable table = Screen.table(activity);
        assertFalse(table.showStatus);
        for (int seat = 0; seat < 3; ++seat) assertEquals(4, Screen.hand(table, seat).size());
        assertEquals(1, Screen.pile(table, "discard").size());
    }

    @Test
    public void theCheckBoxSavesPreBidding() {
        final Activity activity = statusPage();
        tap(activity, 1);
        // Each default is the opposite of the expected value, so the assertion fails unless the
        // tap wrote the key.
        assertFalse(prefs().getBoolean("prebijeni", true));
        tap(activity, 1);
        assertTrue(prefs().getBoolean("prebijeni", false));
    }

    @Test
    public void theGameButtonsSwitchTablesThatKeepTheirRounds() {
        final Activity activity = statusPage();
        final String hand = Card.encodeHand(Screen.hand(Screen.table(activity), 0));
        // Index 4 is the four-seat game; choosing it leaves the status page, and Back reopens it
        // before the next tap.
        tap(activity, 4);
        assertEquals(4, Screen.table(activity).playerCount);
        assertFalse(Screen.table(activity).showStatus);
        Screen.key(activity, KeyEvent.KEYCODE_BACK);
        tap(activity, 2);
        assertEquals(2, Screen.table(activity).playerCount);
        assertTrue(prefs().getBoolean("dvahraci", false));
        Screen.key(activity, KeyEvent.KEYCODE_BACK);
        tap(activity, 3);
        assertFalse(prefs().getBoolean("dvahraci", true));
        // The three-seat table comes back with the round it held before the switches, with seat
        // 0's hand unchanged.
        assertEquals(hand, Card.encodeHand(Screen.hand(Screen.table(activity), 0)));
    }

    @Test
    public void undoTakesBackAMoveAndATwelve() {
        Activity activity = TouchPlayTest.startRound(cards(2, 13), 1, cards(2, 9, 1, 12, 3, 8));
        final String hand = Card.encodeHand(Screen.hand(Screen.table(activity), 0));
        TouchPlayTest.dragUp(activity, (Card) Screen.hand(Screen.table(activity), 0).get(0));
        // 8000 ms lets seats 1 and 2 move, so the turn is back with seat 0 before the undo.
        Screen.frames(activity, 8000);
        assertEquals(0, (int) (Integer) Screen.field(Screen.table(activity), "currentPlayer"));
        Screen.key(activity, KeyEvent.KEYCODE_BACK);
        tap(activity, 5);
        CardGameTable table = Screen.table(activity);
        assertEquals(hand, Card.encodeHand(Screen.hand(table, 0)));
        // The undo reaches back to seat 0's move: the hand is as dealt and the king is on top
        // again.
        assertEquals(13, TouchPlayTest.top(table).rank);

        // After the undo the hand is back in dealt order, so index 1 is the twelve of suit 1.
        final Card twelve = (Card) Screen.hand(table, 0).get(1);
        Screen.frames(activity, 2000);
        TouchPlayTest.dragUp(activity, twelve);
        // After 1500 ms the twelve is waiting for its suit to be chosen, as
        // afterATwelveTheSuitButtonsChooseTheSuit shows.
        Screen.frames(activity, 1500);
        Screen.key(activity, KeyEvent.KEYCODE_BACK);
        tap(activity, 5);
        assertSame(table, Screen.table(activity));
        assertTrue(Screen.hand(table, 0).contains(twelve));
        assertEquals(13, TouchPlayTest.top(table).rank);
    }

    @Test
    public void helpShowsTheRules() {
        final Activity activity = statusPage();
        tap(activity, 6);
        // The help is an AlertDialog, found through Robolectric's record of the latest one.
        final ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(Strings.gameTitle), dialog.getTitle().toString());
        assertTrue(dialog.getMessage().toString().contains(activity.getString(Strings.helpText6)));
    }

    @Test
    public void theBackKeyGoesToTheStatusPageAndBack() {
        final Activity activity = statusPage();
        assertTrue(Screen.table(activity).showStatus);
        // A second Back closes the page without finishing the activity.
        Screen.key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(Screen.table(activity).showStatus);
        assertFalse(activity.isFinishing());
    }
}
