/*
 * Android activity that hosts the card game. onCreate builds a GameView, then gathers settings, an
 * ad banner, four computer player types, card backs and three game factories for two, three and
 * four players into a GameManager, which it hands to the view. Pause, resume and Back are
 * forwarded to the view. onGameRefresh passes a fetched payload value to the manager and redraws.
 */
package com.zenvario.prsi;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import cardgame.CardGameTable;
import cardgame.Game;
import cardgame.Game.CardBack;
import cardgame.GameActivity;
import cardgame.GameManager;
import cardgame.GameView;

import cards.Player;

import requests.Payload;

import tasks.ResultListener;
import tasks.Task;

public class MainActivity extends GameActivity {

    GameView gameView;
    GameManager gameController;
    /**
     * This field is static and only assigned in onCreate, so it is null until the first onCreate
     * runs and is then shared by every instance.
     */
    static SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gameView = new GameView(this);
        setContentView(gameView);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initialize runs after the view is set as content and before the settings and manager are
        // built.
        initialize();

        final cardgame.Settings settings = new cardgame.Settings(this, prefs);
        final cardgame.AdBanner adBanner = new cardgame.AdBanner(MainActivity.this, "ca-app-pub-0000000000000000/0000000000");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The card size comes from the display's pixel dimensions and goes to each of the three
        // players that take a size.
        float cardSize = CardGameTable.cardSize(metrics.widthPixels, metrics.heightPixels);
        final Resources resources = getResources();

        final Player players[] = new Player[] {
                new cards.BasicPlayer(),
                new cards.HeuristicPlayer(cardSize),
                new cards.SmartPlayer(cardSize),
                new cards.ProbabilisticPlayer(cardSize, false)
        };

        final String cardSet = resources.getString(R.string.default_cardset);
        final CardBack cardBacks[] = new CardBack[] {
                new CardBack("ales", R.drawable.back_ales),
                new CardBack("moire", R.drawable.back_moire),
                new CardBack("lines", R.drawable.back_lines),
                new CardBack("bwcheq", R.drawable.card)
        };

        final int playerRanges[] = new int[] {
                Player.range(0, 12),
                Player.range(3, 7)
        };

        // This is true when the "dvahraci" flag is absent or false, and it selects 1 or 0 for the
        // last GameManager argument.
        boolean firstLaunch = !prefs.getBoolean("dvahraci", false);
        // The three factories differ only in id, label, leaderboard and the player count passed to
        // CardGameTable. Each create builds a new table, but all tables share the same players,
        // card backs and settings, with "bwcheq", the key of the last card back, passed alongside.
        gameController = new GameManager(resources,
            adBanner,
            prefs,
                new GameManager.GameFactory("prs2", GameManager.twoPlayerLabel(resources)) { @Override public Game create(Resources res, Game.GameOptions options, SharedPreferences prefs, boolean continuePrevious) {
                    return new CardGameTable(res, options, prefs, getLeaderboard(getResources().getString(R.string.leaderboard1Op)), settings, players, cardSet, cardBacks, "bwcheq", playerRanges, 2, continuePrevious); }},
                new GameManager.GameFactory("prs3", GameManager.threePlayerLabel(resources)) { @Override public Game create(Resources res, Game.GameOptions options, SharedPreferences prefs, boolean continuePrevious) {
                    return new CardGameTable(res, options, prefs, getLeaderboard(getResources().getString(R.string.leaderboard2Ops)), settings, players, cardSet, cardBacks, "bwcheq", playerRanges, 3, continuePrevious); }},
                new GameManager.GameFactory("prs4", GameManager.fourPlayerLabel(resources)) { @Override public Game create(Resources res, Game.GameOptions options, SharedPreferences prefs, boolean continuePrevious) {
                    return new CardGameTable(res, options, prefs, getLeaderboard(getResources().getString(R.string.leaderboard3Ops)), settings, players, cardSet, cardBacks, "bwcheq", playerRanges, 4, continuePrevious); }}
                ,firstLaunch ? 1 : 0
        );
        gameView.setup(0xffaaaaaa, 0x554466cc, 0x554466cc, gameController);
    }

    @Override
    protected void onGameRefresh() {
        // Nothing happens until onCreate has built both the view and the manager.
        if (gameView != null && gameController != null) {
            if (request != null)
                request.fetch().addListener(new ResultListener<Payload>() {
                    @Override
                    public void onComplete(Task<Payload> task) {
                        if (task.isSuccessful())
                        {
                            final Payload payload = task.getResult();
                            final String value = payload != null ? payload.getValue() : null;
                            if (value != null)  gameController.onResult(value);
                        }

                    }
                });
            gameView.invalidate();
            gameController.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause reach the view only once onCreate has created it.
        if (gameView != null)
            gameView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameView != null)
            gameView.pause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so only the view handles Back; any Throwable from onBack is printed
        // and swallowed.
        try { if (gameView != null) gameView.onBack();
        } catch (Throwable e) { e.printStackTrace(); }
    }
}
