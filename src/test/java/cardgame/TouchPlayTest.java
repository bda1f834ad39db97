/*
 * Robolectric tests of playing by touch on a fixed three-seat deal and of the rules underneath:
 * which cards fit the pile, rejected cards, drawing, the opponents' choices, the pass and suit
 * buttons, scoring and talon refill. startRound saves the round and starts the activity, so every
 * deal is known. Cards are given as suit and rank pairs, rank 1 the ace and 13 the king.
 */
package cardgame;

import static cardgame.Screen.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import cards.Card;

import com.zenvario.base.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchPlayTest {
    /**
     * Fixed, so each draw takes a known card; the top of the talon is its last element.
     */
    static final String talon = cards(0, 8, 1, 9, 2, 10, 3, 11, 0, 13, 1, 13, 3, 1, 2, 8);

    /** Three seats, seat 0 to act against the king of suit 2 with the nine of suit 2 first. */
    static Activity startRound(String discard, int unused, String hand) {
        // Seats 1 and 2 always get the same four cards; only the pile, the second argument and
        // seat 0's hand vary between tests.
        Screen.saveRound(3, unused, talon, discard, hand, cards(0, 9, 1, 10, 3, 9, 0, 11), cards(1, 8, 3, 10, 0, 10, 3, 12));
        final Activity activity = Screen.start(null);
        Screen.frames(activity, 2000);
        return activity;
    }

    static Card top(CardGameTable table) {
        final List discard = Screen.pile(table, "discard");
        return (Card) discard.get(discard.size() - 1);
    }

    static void dragUp(Activity activity, Card card) {
        // Dragging straight up from a card to 30% of the view height plays it; the talon test
        // drags down to 90% to draw.
        Screen.drag(activity, card.position.x, card.position.y, card.position.x, 0.3f * Screen.view(activity).getHeight());
    }

    @Test
    public void draggingAFittingCardUpPlaysIt() {
        final Activity activity = startRound(cards(2, 13), 1, cards(2, 9, 0, 10, 1, 11, 3, 8));
        final CardGameTable table = Screen.table(activity);
        final Card nine = (Card) Screen.hand(table, 0).get(0);
        dragUp(activity, nine);
        assertSame(nine, top(table));
        assertEquals(3, Screen.hand(table, 0).size());
    }

    @Test
    public void aCardThatDoesNotFitComesBackWithTheReason() {
        Activity activity = startRound(cards(2, 13), 1, cards(2, 9, 0, 10, 1, 11, 3, 8));
        CardGameTable table = Screen.table(activity);
        // Index 1 is the ten of suit 0, which matches the king of suit 2 in neither suit nor rank,
        // so it stays in the hand and seat 0 gets the invalid-move bubble.
        dragUp(activity, (Card) Screen.hand(table, 0).get(1));
        assertEquals(4, Screen.hand(table, 0).size());
        BaseTable.Message message = table.messages.get(0);
        assertEquals(0, message.seat);
        assertEquals(table.resources().getString(Strings.invalidMove), message.text);

        // Against a live seven the bubble is at the last seat, which played it.
        activity = startRound(cards(2, 7), 1, cards(2, 9, 0, 7, 1, 11, 3, 8));
        table = Screen.table(activity);
        dragUp(activity, (Card) Screen.hand(table, 0).get(0));
        message = table.messages.get(0);
        assertEquals(2, message.seat);
        assertEquals(table.resources().getString(Strings.mustAnswer), message.text);
    }

    @Test
    public void cardsThatFitTheTopOfThePile() {
        final CardGameTable table = Screen.table(startRound(cards(2, 13), 1, cards(2, 9)));
        final List discard = Screen.pile(table, "discard");
        final Card ace = new Card(0, 1);
        discard.add(ace);
        // A live ace on top takes only another ace: a nine of its suit and even a twelve are
        // refused.
        assertTrue(table.canPlayAgainst(3, 1));
        assertFalse(table.canPlayAgainst(0, 9));
        assertFalse("a twelve does not answer a live ace", table.canPlayAgainst(0, 12));
        // A face-down ace is spent, so its suit and any twelve fit again, while a nine of another
        // suit still does not.
        ace.faceDown = true;
        assertTrue(table.canPlayAgainst(0, 9));
        assertTrue(table.canPlayAgainst(2, 12));
        assertFalse(table.canPlayAgainst(2, 9));
        // A live seven takes only a seven; the eight and the twelve of its suit are refused.
        discard.add(new Card(1, 7));
        assertTrue(table.canPlayAgainst(3, 7));
        assertFalse(table.canPlayAgainst(1, 8));
        assertFalse(table.canPlayAgainst(1, 12));
    }

    @Test
    public void draggingTheTalonDownDrawsOneOrTwoForEachLiveSeven() {
        Activity activity = startRound(cards(2, 13), 1, cards(2, 9));
        CardGameTable table = Screen.table(activity);
        Card card = (Card) Screen.pile(table, "talon").get(Screen.pile(table, "talon").size() - 1);
        Screen.drag(activity, card.position.x, card.position.y, card.position.x, 0.9f * Screen.view(activity).getHeight());
        assertEquals(2, Screen.hand(table, 0).size());
        assertTrue(Screen.hand(table, 0).contains(card));

        // Seat 0 holds a seven, so it may answer two live sevens; drawing takes four.
        activity = startRound(cards(2, 13, 2, 7, 3, 7), 2, cards(0, 7, 1, 9));
        table = Screen.table(activity);
        table.drawFromTalon();
        // Two live sevens give four cards, two for each, taking the hand from 2 to 6, and the top
        // seven is turned face down so it no longer counts.
        assertEquals(6, Screen.hand(table, 0).size());
        assertTrue(top(table).faceDown);
    }

    @Test
    public void opponentsPlayTheirBestCardAndSkipOnALiveAce() throws Exception {
        final CardGameTable table = Screen.table(startRound(cards(2, 13), 1, cards(2, 9)));
        final List hand = Screen.hand(table, 1);
        final List discard = Screen.pile(table, "discard");
        final java.lang.reflect.Field current = CardGameTable.class.getDeclaredField("currentPlayer");
        current.setAccessible(true);
        // autoPlay acts for the current seat, so it is set to 1 by reflection; the hand is then
        // replaced to force a choice.
        current.setInt(table, 1);
        hand.clear();
        hand.addAll(Arrays.asList(new Card(2, 9), new Card(2, 7), new Card(0, 12), new Card(2, 1)));
        // Against the king of suit 2 the seat holds the nine, seven and ace of that suit and a
        // twelve; the seven must be the card chosen, with its message.
        table.autoPlay();
        assertEquals("a seven beats an ace and a plain match", 7, top(table).rank);
        assertEquals(table.resources().getString(Strings.sevenPlayed), table.messages.get(0).text);

        hand.clear();
        hand.addAll(Arrays.asList(new Card(0, 12), new Card(3, 9)));
        // A ten of suit 2 now lies on top, which the nine of suit 3 matches in neither suit nor
        // rank; the twelve is played and names suit 3, the suit of the only card left.
        discard.add(new Card(2, 10));
        table.autoPlay();
        assertEquals("the twelve names the suit the hand holds most", 3, top(table).suit);
        assertEquals(table.resources().getString(table.cardArt.nameId(3)), table.messages.get(0).text);

        final Card ace = new Card(3, 1);
        // A live ace of suit 3 goes on top and seat 1 gets the ace of suit 1 to answer it with.
        discard.add(ace);
        hand.add(new Card(1, 1));
        table.autoPlay();
        assertEquals("with pre-bidding on, an ace answers an ace", 1, hand.size());
        assertNotSame(ace, top(table));
        final Card second = top(table);
        // With pre-bidding off, a new table is started so that it reads the setting; its seat 1
        // then faces the ace just played, made live again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("prebijeni", false).commit();
        final CardGameTable noPreBid = Screen.table(Screen.start(null));
        current.setInt(noPreBid, 1);
        Screen.hand(noPreBid, 1).add(new Card(0, 1));
        Screen.pile(noPreBid, "discard").add(second);
        second.faceDown = false;
        noPreBid.autoPlay();
        assertTrue("without it, the seat skips", second.faceDown);
        assertEquals(noPreBid.resources().getString(Strings.skipTurn), noPreBid.messages.get(0).text);
        assertEquals(1, noPreBid.messages.get(0).seat);
    }

    @Test
    public void passButtonReplacesTheTalonWhenSeatZeroCanAnswerAnAce() {
        // The ace of suit 2 lies live on the king, and seat 0 holds the ace of suit 0.
        final Activity activity = startRound(cards(2, 13, 2, 1), 1, cards(0, 1, 1, 9));
        final CardGameTable table = Screen.table(activity);
        final RectF pass = table.endTurnBounds();
        Screen.drag(activity, pass.centerX(), pass.centerY(), pass.centerX() + 1, pass.centerY() + 1);
        // Pressing pass turns the ace face down without drawing: seat 0 keeps its two cards.
        assertTrue(top(table).faceDown);
        assertEquals(2, Screen.hand(table, 0).size());
    }

    @Test
    public void afterATwelveTheSuitButtonsChooseTheSuit() {
        final Activity activity = startRound(cards(2, 13), 1, cards(1, 12, 1, 9));
        final CardGameTable table = Screen.table(activity);
        dragUp(activity, (Card) Screen.hand(table, 0).get(0));
        // 1500 ms lets the four suit buttons appear; index 3 names suit 3, and all of them go away
        // once one is used.
        Screen.frames(activity, 1500);
        final List controls = (List) Screen.field(Screen.view(activity), "controls");
        assertEquals(4, controls.size());
        final RectF bounds = ((Control) controls.get(3)).bounds(Screen.view(activity).getWidth());
        Screen.drag(activity, bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY());
        assertEquals(3, top(table).suit);
        assertEquals(0, ((List) Screen.field(Screen.view(activity), "controls")).size());
    }

    @Test
    public void roundsEndWithScoresForTwoAndFourSeats() throws Exception {
        final java.lang.reflect.Field winner = CardGameTable.class.getDeclaredField("winner");
        winner.setAccessible(true);
        // "dvahraci" picks the two-seat table; seat 0's hand is emptied and made the winner
        // through the private field before endGame.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("dvahraci", true).commit();
        final CardGameTable two = Screen.table(Screen.start(null));
        Screen.hand(two, 0).clear();
        winner.setInt(two, 0);
        final int before = ((int[]) Screen.field(two, "scores"))[0];
        two.endGame();
        assertEquals(before + 1, ((int[]) Screen.field(two, "scores"))[0]);
        assertTrue(two.showStatus);

        // The link opens the four-seat table. Seats 1 and 2 go out with seat 2 as the winner: it
        // scores 2, seat 1 scores 1 and seat 3 nothing.
        final CardGameTable four = Screen.table(Screen.start("prsi://game/prs4"));
        Screen.hand(four, 1).clear();
        Screen.hand(four, 2).clear();
        winner.setInt(four, 2);
        four.endGame();
        final int[] scores = (int[]) Screen.field(four, "scores");
        assertEquals(2, scores[2]);
        assertEquals(1, scores[1]);
        assertEquals(0, scores[3]);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("score24", 0));
        assertEquals("two hands are left, so the round goes on", 12, winner.getInt(four));
    }

    @Test
    public void anEmptyTalonIsRefilledFromUnderTheTopOfThePile() {
        final List talon = new java.util.ArrayList(), discard = new java.util.ArrayList();
        final Card bottom = new Card(0, 8), twelve = new Card(3, 12, 1), top = new Card(2, 9);
        discard.addAll(Arrays.asList(bottom, twelve, top));
        // With an empty talon, the cards under the top of the pile become the talon and the first
        // of them, the bottom card, is drawn; the top alone stays on the pile.
        assertSame(bottom, Game.takeFromTalon(talon, discard, false));
        assertEquals(Arrays.asList(twelve), talon);
        // The twelve returns with suit 1, its third constructor argument, not the suit 3 it
        // carried on the pile.
        assertEquals(1, twelve.suit);
        assertEquals(Arrays.asList(top), discard);
    }
}
