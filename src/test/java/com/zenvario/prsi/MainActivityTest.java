package com.zenvario.prsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;

import cardgame.CardGameTable;
import cardgame.Screen;

import cards.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    static String round(CardGameTable table, int players) {
        String round = Card.encodeHand(Screen.pile(table, "talon")) + Card.encodeHand(Screen.pile(table, "discard"));
        for (int seat = 0; seat < players; ++seat) round += Card.encodeHand(Screen.hand(table, seat));
        return round;
    }

    @Test
    public void startingDealsTheThreePlayerTable() {
        final MainActivity activity = Screen.start(null);
        final CardGameTable table = Screen.table(activity);
        for (int seat = 0; seat < 3; ++seat) assertEquals(4, Screen.hand(table, seat).size());
        assertEquals(1, Screen.pile(table, "discard").size());
        assertNull(Screen.field(activity, "request"));
    }

    @Test
    public void aLinkOpensItsGame() {
        final CardGameTable table = Screen.table(Screen.start("prsi://game/prs4"));
        for (int seat = 0; seat < 4; ++seat) assertEquals(4, Screen.hand(table, seat).size());
        // prs4 opens four seats, while prs9 is not a game and leaves the default three.
        assertEquals("an unknown game changes nothing", 3, Screen.field(Screen.table(Screen.start("prsi://game/prs9")), "playerCount"));
    }

    @Test
    public void aRoundInPlayComesBackWhenTheActivityIsCreatedAgain() {
        final Activity first = Screen.start(null);
        // Seat 0 can be made to skip or draw on its turn, so wait until the turn stays with it.
        do {
            while ((Integer) Screen.field(Screen.table(first), "currentPlayer") != 0) Screen.frames(first, 500);
            Screen.frames(first, 1500);
        } while ((Integer) Screen.field(Screen.table(first), "currentPlayer") != 0);
        final String round = round(Screen.table(first), 3);
        // Screen.start builds a new activity, which must take up the saved round rather than deal
        // anew.
        final CardGameTable again = Screen.table(Screen.start(null));
        assertEquals(round, round(again, 3));
        assertEquals(0, (int) (Integer) Screen.field(again, "currentPlayer"));
    }

    @Test
    public void theLeaderboardRaisesALowerStoredScore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("score0", 5).commit();
        final CardGameTable table = Screen.table(Screen.start(null));
        Screen.hand(table, 0).clear();
        final Field winner = CardGameTable.class.getDeclaredField("winner");
        winner.setAccessible(true);
        winner.setInt(table, 0);
        table.endGame();
        // The stored score is then lowered to 2, below what the leaderboard holds from the
        // finished round, and the new activity must raise it again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("score0", 2).commit();
        final CardGameTable next = Screen.table(Screen.start(null));
        // The leaderboard answers through a runnable posted to the main looper, so the looper is
        // run before the score is read.
        ShadowLooper.idleMainLooper();
        assertEquals("7", next.scoreText(0));
        assertEquals(1L, Screen.field(next, "gameNumber"));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("score0", 0));
    }
}
