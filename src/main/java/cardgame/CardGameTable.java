/*
 * Runs a turn-based shedding card game for two to four seats, where seat 0 is played by touch or
 * focus navigation and every other seat is played by autoPlay. The talon, the discard pile and one
 * hand list per seat hold all card state. drawTable both paints the table and drives play: once
 * the animation timeout it gets back reaches 500, it ends the game, runs autoPlay and advanceTurn,
 * or moves a played twelve into the suit-choice phase. Human input reaches playFromHand,
 * drawFromTalon and finishTurn, which also end in advanceTurn. Game state and per-seat scores are
 * written to SharedPreferences under keys that depend on the player count, and restoreState reads
 * them back at construction.
 */
package cardgame;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cards.Card;
import cards.Decks;
import cards.Hands;
import cards.Layouts;
import cards.Player;

import com.zenvario.base.Assets;
import com.zenvario.base.Button;
import com.zenvario.base.CheckBox;
import com.zenvario.base.Control;
import com.zenvario.base.FocusNavigator;
import com.zenvario.base.Gesture;
import com.zenvario.base.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardGameTable extends BaseTable {

    /**
     * Draw pile; the top card is always the last element, and dealing and drawing take from that
     * end.
     */
    private final List<Card> talon = new ArrayList<>();
    /**
     * Played cards with the top at the last index; a face-down flag on a card means its ace or
     * seven effect has already been answered or applied.
     */
    private final List<Card> discard = new ArrayList<>();
    /**
     * One list per seat, filled in the constructor after setup so that index 0 is the human hand
     * and the rest belong to computer seats.
     */
    private final List<List<Card>> hands = new ArrayList<>();
    /**
     * Passed as a whole to drawMarkers together with currentPlayer.
     */
    private final int[] markerColors = {0xff404040, 0xff00aaaa, 0xffaaaa00, 0xffaa00aa};
    /**
     * Indexed by seat number for the translucent rings in portrait layouts with fewer than four
     * players; only the first three entries are read.
     */
    private final int[] ringColors = {0xffff00ff, 0xff00ffff, 0xffffff00, 0xff808080};
    private long gameNumber;
    private int currentPlayer = 0;
    private float layoutRatio = 0f;
    private float talonX, discardX, rowY, discardY;
    private Card draggedCard = null;
    private DragTarget dragTarget = DragTarget.nothing;
    /**
     * winner is -1 until some hand empties, and endGame may shift it further. canPass is 0 when
     * the pass button is hidden; autoPlay sets it to 2 when the human faces an ace. turnPhase is 0
     * in normal play, 1 right after a twelve is played, and 2 while the suit buttons are shown.
     */
    private int winner = -1, canPass = 0, turnPhase = 0;
    /**
     * When true, the next drawTable moves every card to the talon position and then clears the
     * flag.
     */
    private boolean layoutDirty = true;
    /**
     * These are constant variables because they are final with constant initializers, which is
     * what lets autoPlay use them as switch case labels.
     */
    private final int rankOne = 1, rankSeven = 7, rankTwelve = 12;
    private final int[] scores;
    /**
     * Order in which opponent hands are drawn, so later seats paint over earlier ones.
     */
    private final int[] opponentOrder;
    private boolean preBid;
    /**
     * Current keyboard or focus selection: an index into the human hand, or -1 for the talon or
     * pass spot.
     */
    CardSelection pendingSelection;
    /**
     * Below zero means the pop-up for the current selection has not started; select resets it
     * whenever the selection object changes.
     */
    float selectionProgress = -1f;
    /**
     * Set while a press that began on the pass button is still inside it; drawTable then outlines
     * the button.
     */
    boolean endTurnArmed;

    /**
     * True when the hand holds at least one card of the given rank, by whatever lookup
     * Game.findCard performs.
     */
    private static boolean containsRank(List<Card> hand, int rank) {
        return Game.findCard(hand, rank) != null;
    }

    /**
     * Builds a painter that draws the given suit image from the player into the largest centred
     * square that fits inside the target after insetting it by three quarters of the border width.
     */
    private Control.Painter cardDrawer(final Player player, final int index) {
        return new Control.Painter() {
            @Override
            public void paint(Canvas canvas, RectF target, float borderWidth) {
                RectF inner = new RectF(target);
                float inset = 0.75f * borderWidth;
                inner.inset(inset, inset);
                // Squaring the area keeps the image undistorted. For an 80x120 inner rectangle
                // centred at (50,70), the result is 80x80, spanning y from 30 to 110.
                float size = Math.min(inner.width(), inner.height());
                float cx = inner.centerX();
                float cy = inner.centerY();
                inner.top = cy - size * 0.5f;
                inner.bottom = cy + size * 0.5f;
                inner.left = cx - size * 0.5f;
                inner.right = cx + size * 0.5f;
                player.draw(index, canvas, inner, cardPaint);
            }
        };
    }

    /**
     * The card size is limited by 18% of the short side and 11.2% of the long side, then reduced
     * by 5%. For a 1080x1920 portrait screen: min(194.4, 215.04) = 194.4, times 0.95 = 184.68.
     */
    public static float cardSize(int width, int height) {
        float size = width <= height ? Math.min(width * 0.18f, height * 0.112f)
                : Math.min(height * 0.18f, width * 0.112f);
        return size * 0.95f;
    }

    public CardGameTable(Resources resources, Game.GameOptions options, SharedPreferences preferences,
                         BaseTable.Host host, Game.Animator animator, Player[] players,
                         String cardSet, Game.CardBack[] cardBacks, String defaultBack,
                         int[] playerRanges, int playerCount, boolean newGame) {
        super(resources, options, preferences, host, false, animator);
        // Incoming results only ever raise stored scores. Slot 0 is compared with scoreVal, and
        // slot i with incoming array entry i-1. Preferences are written once, and only when at
        // least one slot went up.
        host.addListener(new GameActivity.ScoreListener() {
            @Override
            public void onScores(long scoreVal, long game, long[] scores, String message) {
                CardGameTable.this.gameNumber = game;
                boolean saved = false;
                if (CardGameTable.this.scores[0] < scoreVal) {
                    CardGameTable.this.scores[0] = (int) scoreVal;
                    saved = true;
                }
                // The length check lets a short or null incoming array update only the slots it
                // covers.
                for (int i = 1; i < CardGameTable.this.scores.length; ++i) {
                    if (scores != null && scores.length >= i && scores[i - 1] > CardGameTable.this.scores[i]) {
                        CardGameTable.this.scores[i] = (int) scores[i - 1];
                        saved = true;
                    }
                }
                if (saved) {
                    CardGameTable.this.saveScores();
                }
            }
        });
        // Card art and seat setup come before the score arrays and hand lists that depend on the
        // player count.
        setupCards(players, cardSet, cardBacks, defaultBack, playerRanges);
        // Each player count has its own score keys, which saveScores writes back, and its own
        // drawing order for opponents.
        if (playerCount == 2) {
            scores = new int[]{prefs.getInt("score02", 0), prefs.getInt("score12", 0)};
            setupTwo(Layouts.get());
            opponentOrder = new int[]{1};
        } else if (playerCount == 3) {
            scores = new int[]{prefs.getInt("score0", 0), prefs.getInt("score1", 0), prefs.getInt("score2", 0)};
            setupThree(Decks.get(), Hands.get());
            opponentOrder = new int[]{1, 2};
        } else {
            scores = new int[]{prefs.getInt("score04", 0), prefs.getInt("score14", 0), prefs.getInt("score24", 0), prefs.getInt("score34", 0)};
            setupFour(Decks.get(), Layouts.get(), Hands.get());
            opponentOrder = new int[]{2, 3, 1};
        }
        // Controls whether a player facing an unanswered ace or seven may answer it with a card of
        // the same rank; the top-bar checkbox updates it.
        preBid = prefs.getBoolean("prebijeni", true);
        // The hand lists must exist before restoreState parses saved hands into them or newGame
        // deals into them.
        for (int i = 0; i < this.playerCount; ++i) {
            hands.add(new ArrayList<>());
        }
        // A saved game takes priority. Only without one does newGame decide between dealing a
        // fresh round and just refreshing the buttons.
        if (!restoreState()) {
            if (newGame) {
                newGame();
                beginPlay();
            } else {
                updateButtons();
            }
        }
    }

    /**
     * Looks at the playerCount-1 seats after currentPlayer in turn order, never the current seat
     * itself, and returns the first one with cards, or -1. With four seats and currentPlayer 3, it
     * checks seats 0, 1 and 2.
     */
    private int nextPlayerWithCards() {
        int player = currentPlayer;
        for (int i = playerCount - 1; i > 0; --i) {
            player = (1 + player) % playerCount;
            if (!hands.get(player).isEmpty()) {
                return player;
            }
        }
        return -1;
    }

    /**
     * Ends the game when no other seat holds cards. When the turn passes to the human, it selects
     * the first playable card; otherwise it clears any shown focus through the listener.
     */
    private void advanceTurn() {
        int next = nextPlayerWithCards();
        if (next < 0) {
            endGame();
        }
        currentPlayer = next;
        if (next == 0) {
            selectPlayable();
        } else if (listener != null && pendingSelection != null) {
            listener.onFocus(null);
        }
    }

    /**
     * Rebuilds a saved game from the string set written by saveState. It returns false to fall
     * back to a new deal when the set is too small, a pile does not parse, or a number is missing
     * or malformed, since Integer.parseInt rejects null with NumberFormatException.
     */
    private boolean restoreState() {
        Set<String> set = prefs.getStringSet("state" + playerCount, new HashSet<>());
        // saveState always writes talon, odhoz, canPass, unused and one entry per hand, which is
        // playerCount+4 entries; winner is optional.
        if (set.size() < playerCount + 4) {
            return false;
        }
        Map<String, String> kv = new HashMap<>();
        for (String entry : set) {
            // The split is at the first '=' only, so a value may itself contain '='.
            int eq = entry.indexOf('=');
            if (eq != -1) {
                kv.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        try {
            canPass = Integer.parseInt(kv.get("canPass"));
            currentPlayer = 0;
            if (!Card.parseLenient(kv.get("talon"), talon, rankTwelve)
                    || !Card.parseLenient(kv.get("odhoz"), discard, rankTwelve)) {
                return false;
            }
            // unused counts the face-up cards on top of the discard pile. Every card below them is
            // marked face down; with five cards and unused 2, indices 0 to 2 are flagged and 3 and
            // 4 are not touched.
            int unused = Integer.parseInt(kv.get("unused"));
            for (int i = discard.size() - 1 - unused; i >= 0; --i) {
                discard.get(i).faceDown = true;
            }
            String win = kv.get("winner");
            winner = win != null ? Integer.parseInt(win) : -1;
            // Any hand that is empty supplies the winner if none was saved, and handCount counts
            // the seats still playing.
            int handCount = 0;
            for (int i = 0; i < playerCount; ++i) {
                if (!Card.parseLenient(kv.get("ruka" + i), hands.get(i), rankTwelve)) {
                    return false;
                }
                if (hands.get(i).isEmpty()) {
                    if (winner < 0) {
                        winner = i;
                    }
                } else {
                    ++handCount;
                }
            }
            // Play resumes only if at least two seats hold cards and winner is below playerCount;
            // otherwise only the buttons are refreshed.
            if (handCount > 1 && winner < playerCount) {
                clearTable();
                selectPlayable();
            } else {
                updateButtons();
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        layoutDirty = true;
        return true;
    }

    /**
     * Replaces dest with the top four cards of src, top card first. src must hold at least four
     * cards.
     */
    private static void takeFourCards(List<Card> dest, List<Card> src) {
        int srcSize = src.size();
        dest.clear();
        for (int i = 0; i < 4; ++i) {
            int index = srcSize - 1 - i;
            Card card = src.get(index);
            dest.add(card);
            // Staggers the deal animation by 0, 0.075, 0.15 and 0.225 for the four cards.
            card.delay = i * 0.075f;
            src.remove(index);
        }
    }

    private void saveScores() {
        // Store the current score array into SharedPreferences under the key for the active player count.
        // The key naming distinguishes 2-player ("score02"/"score12"), 3-player ("score0"/"score1"/"score2"),
        // and 4-player ("score04"/"score14"/"score24"/"score34") variants.
        SharedPreferences.Editor editor;
        int lastScore;
        String key;
        if (playerCount == 2) {
            editor = this.prefs.edit().putInt("score02", this.scores[0]);
            lastScore = this.scores[1];
            key = "score12";
        } else if (playerCount == 3) {
            editor = this.prefs.edit().putInt("score0", this.scores[0])
                    .putInt("score1", this.scores[1]);
            lastScore = this.scores[2];
            key = "score2";
        } else {
            editor = this.prefs.edit().putInt("score04", this.scores[0])
                    .putInt("score14", this.scores[1])
                    .putInt("score24", this.scores[2]);
            lastScore = this.scores[3];
            key = "score34";
        }
        // The last key goes into the same editor, so one apply commits all scores together.
        editor.putInt(key, lastScore).apply();
    }

    /**
     * Only the human hand is sorted; computer hands keep their order, so which card autoPlay finds
     * first depends on deal and draw order.
     */
    private void sortHand(int player) {
        if (player != 0) {
            return;
        }
        Comparator<Card> byPrecedence = new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                return compareCards(a, b);
            }

            public int compareCards(Card a, Card b) {
                int aRank = a.rank;
                int bRank = b.rank;
                // Identical rank and suit is the only case that returns 0.
                if (aRank == bRank && a.suit == b.suit) {
                    return 0;
                }
                // aces sort above kings
                if (aRank == rankOne) {
                    aRank = 14;
                }
                if (bRank == rankOne) {
                    bRank = 14;
                }
                // Lower rank sorts first and suit breaks ties, so the order runs 7 through 13 and
                // then ace.
                if (aRank < bRank || aRank == bRank && a.suit < b.suit) {
                    return -1;
                }
                return 1;
            }
        };
        Collections.sort(hands.get(player), byPrecedence);
    }

    private void saveState() {
        // Serialize the current game state into SharedPreferences as a set of key=value strings.
        // Stores talon/discard contents, all player hands, canPass flag, the number of face-up cards
        // on top of the discard pile (as "unused") and the winner index.
        Map<String, String> map = new HashMap<>();
        map.put("talon", Card.encodeHand(talon));
        map.put("odhoz", Card.encodeHand(discard));
        for (int i = 0; i < playerCount; ++i) {
            map.put("ruka" + i, Card.encodeHand(hands.get(i)));
        }
        map.put("canPass", Integer.toString(canPass));
        // Counts face-up cards from the top down to the first face-down one; restoreState uses
        // this count to restore the face-down flags.
        int unused = 0;
        for (int i = discard.size() - 1; i >= 0; --i) {
            if (discard.get(i).faceDown) {
                break;
            }
            ++unused;
        }
        map.put("unused", Integer.toString(unused));
        // Without a winner the key is left out, and restoreState then starts from -1.
        if (winner >= 0) {
            map.put("winner", Integer.toString(winner));
        }
        // Each pair becomes a "key=value" string, the form restoreState splits again.
        Set<String> out = new HashSet<>();
        for (String key : map.keySet()) {
            out.add(key + "=" + map.get(key));
        }
        prefs.edit().putStringSet("state" + playerCount, out).apply();
    }

    /**
     * What the current press began on; onTouchDown sets it and onDragEnd reads it and resets it.
     */
    private enum DragTarget {nothing, handCard, talonCard, endTurn}

    /**
     * Focus target for the navigator. index addresses the human hand, and -1 stands for the talon
     * or pass spot. pending makes drawTable wait for the human's turn with no cards moving before
     * showing the pop-up.
     */
    static class CardSelection {
        int index;
        boolean pending;

        CardSelection(int i) {
            index = i;
            pending = false;
        }

        CardSelection(int i, boolean p) {
            index = i;
            pending = p;
        }
    }

    /**
     * buildTitle adds the title, with " (#n)" once a game number above zero is known, and fills
     * bounds[0], where the checkbox is placed. Its return value also sets the status layout ratio.
     */
    @Override
    public void addTopControls(List lst) {
        RectF[] bounds = new RectF[1];
        layoutRatio = buildTitle(lst, gameNumber > 0 ? " (#" + gameNumber + ")" : "", bounds);
        CheckBox checkbox = new CheckBox(new Control.ClickListener() {
            @Override
            public void onClick(Control target, RectF bounds, float x, float y, int value) {
                boolean val = value != 0;
                // The preference is written only when the checked state actually changes.
                if (val != preBid) {
                    prefs.edit().putBoolean("prebijeni", preBid = val).apply();
                }
            }
        }, bounds[0], new Button.TextPainter(resources().getString(Strings.preBidOption)), preBid);
        lst.add(checkbox);
    }

    /**
     * Adds one button per suit during the suit-choice phase after a twelve, and focuses the one
     * matching the twelve's current suit.
     */
    @Override
    public void addPileControls(List lst) {
        if (turnPhase > 1) {
            Card card = discard.get(discard.size() - 1);
            for (int i = 0; i < 4; ++i) {
                RectF area;
                if (orientation == Game.Orientation.portrait) {
                    float left = i * .2f;
                    // In portrait the buttons sit in a row of 0.16-wide cells spaced 0.2 apart;
                    // suit 3 spans 0.72 to 0.88.
                    area = new RectF(left + .12f, 0.42f, left + .28f, .58f);
                } else {
                    float unit = aspect;
                    // In landscape the same row is scaled by aspect: left edges start at 0.5 -
                    // 0.56*aspect and step 0.3*aspect.
                    float left = 0.5f - 0.56f * unit + 0.3f * unit * i;
                    area = new RectF(left, 0.32f * unit, left + 0.22f * unit, 0.54f * unit);
                }
                final int suit = i;
                Button button = new Button(
                        new Control.ClickListener() {
                            @Override
                            public void onClick(Control target, RectF bounds, float x, float y, int value) {
                                // The chosen suit is written onto the twelve itself, so later rank
                                // or suit matching uses it. The turn advances here only when no
                                // pass state is pending; turnPhase then returns to 0.
                                discard.get(discard.size() - 1).suit = suit;
                                if (canPass == 0) {
                                    advanceTurn();
                                }
                                turnPhase = 0;
                                refreshState();
                            }
                        }, area, cardDrawer(cardArt, i));
                lst.add(button);
                // Focus goes to the button for the suit the twelve already has, so confirming
                // without moving keeps that suit.
                if (card.suit == i && listener != null) {
                    listener.onFocus(button);
                }
            }
        }
    }

    /**
     * clearTable runs before dealing so the new round starts from an empty table.
     */
    @Override
    public void newGame() {
        clearTable();
        dealNewRound();
    }

    /**
     * Recomputes card scale, speed limits and pile anchors whenever the surface size or
     * orientation changes.
     */
    @Override
    public void layoutChanged() {
        setBaseScale(cardSize(width, height));
        // Card speed and drag threshold scale with the geometric mean of the screen sides, so they
        // stay similar across resolutions.
        Card.maxSpeed = (int) (0.6f * Math.sqrt(width * height));
        Gesture.dragThreshold = (float) Math.sqrt(width * height) * 0.015f;
        sounds.reset();
        if (orientation == Game.Orientation.portrait) {
            talonX = width * 0.17f;
            discardX = width * 0.55f;
            // In portrait the talon row sits halfway between seat 0 and seat 1.
            rowY = (seatAt(0).y + seatAt(1).y) * 0.5f;
            // Adding one and shifting right by one halves the count rounding up: seat 1 for two
            // players and seat 2 for three or four.
            discardY = (seatAt(0).y + seatAt(playerCount + 1 >> 1).y) * 0.5f;
        } else {
            // In landscape the talon is 1.5 card widths left of centre and the discard 1.3 right,
            // and both share one row height.
            talonX = width * 0.5f - 1.5f * cardWidth;
            discardX = width * 0.5f + 1.3f * cardWidth;
            discardY = (seatAt(0).y - cardHeight) * 0.5f;
            rowY = discardY;
        }
    }

    /**
     * Draws the dimmed status overlay with a title line and the score table, and returns the
     * timeout unchanged.
     */
    @Override
    public float drawStatus(Canvas canvas, float dt, float timeout) {
        canvas.drawRect(new RectF(0, 0, width, height), Game.fillPaint(0xcc333333));
        float margin = Math.min(width * (orientation == Game.Orientation.portrait ? 0.15f : 0.07f), height * 0.11f);
        // Without a value from addTopControls, the ratio falls back to 0.3 of the aspect, capped
        // at 0.5.
        if (layoutRatio <= 0) {
            layoutRatio = Math.min(0.5f, 0.3f * aspect);
        }
        float spread = layoutRatio * width;
        float padding = Math.min(width * 0.05f, (spread - margin) * 0.1f);
        float margin2 = margin + padding * 0.1f;
        // lastWithCards ends up as the last seat that still holds cards.
        int emptyHands = 0, lastWithCards = -1;
        for (int i = 0; i < playerCount; ++i) {
            if (hands.get(i).isEmpty()) {
                ++emptyHands;
            } else {
                lastWithCards = i;
            }
        }
        // The winner line appears only when exactly one seat still holds cards and winner is a
        // plain seat index.
        String statusText = emptyHands == playerCount - 1 && winner >= 0 && winner < playerCount
                ? resources().getString(Strings.winnerFormat, playerName(winner))
                : resources().getString(Strings.gameTitle);
        int[] activePlayers = new int[playerCount];
        int[] colorIndices = new int[playerCount];
        for (int i = 0; i < playerCount; ++i) {
            activePlayers[i] = i;
            // At the end of a game the winner gets colour index 2 when there are more than two
            // players, the last seat still holding cards gets 0, and every other seat gets 1. In a
            // two-player game the winner therefore gets 1.
            colorIndices[i] = emptyHands == playerCount - 1 && winner >= 0 && winner < playerCount
                    ? (winner == i && playerCount > 2
                    ? 2
                    : (lastWithCards != i ? 1 : 0))
                    : 0;
        }
        if (orientation == Game.Orientation.portrait) {
            canvas.drawText(statusText, width * 0.5f, 1.8f * padding + margin2, Game.labelPaint(padding * 0.9f, 0xffffffff, 0, Paint.Align.CENTER));
            drawScores(canvas, (int) (width * 0.1f), (int) (margin2 + 1.2f * padding + padding * .1f), (int) (width * 0.9f), (int) (spread - padding * .1f), activePlayers, scores, colorIndices, true);
        } else {
            canvas.drawText(statusText, width * 0.275f, 1.8f * padding + margin2, Game.labelPaint(padding * 0.8f, 0xffffffff, 0, Paint.Align.CENTER));
            drawScores(canvas, (int) (width * 0.1f), (int) (margin2 + 1.2f * padding + padding * .1f), (int) (width * 0.45f), (int) (spread - padding * .1f), activePlayers, scores, colorIndices, true);
        }
        return timeout;
    }

    /**
     * Paints one frame and advances play. The return value is the next redraw delay, or the
     * caller's timeout when nothing needs a quick redraw.
     */
    @Override
    public float drawTable(Canvas canvas, float dt, boolean touching, float timeout) {
        Card.timeScale = 1.2f * animScale;
        // With the human out of cards, animations run at double speed.
        if (hands.get(0).isEmpty()) {
            dt *= 2;
        }
        // After a layout change or a new deal, every card starts at the talon position and the
        // sound state is reset.
        if (layoutDirty) {
            for (int i = 0; i < talon.size(); ++i) {
                Card card = talon.get(i);
                card.position.x = talonX;
                card.position.y = rowY;
            }
            for (int i = 0; i < discard.size(); ++i) {
                Card card = discard.get(i);
                card.position.x = talonX;
                card.position.y = rowY;
            }
            for (int i = 0; i < hands.size(); ++i) {
                List<Card> hand = hands.get(i);
                for (int j = 0; j < hand.size(); ++j) {
                    Card card = hand.get(j);
                    card.position.x = talonX;
                    card.position.y = rowY;
                }
            }
            sounds.reset();
            layoutDirty = false;
        }
        Bitmap defaultCard = Assets.get().bitmap(images.cardBack);
        // Rings are drawn from the seat furthest after the current player back to the current one,
        // so the current seat's ring is painted last.
        if (playerCount < 4 && orientation == Game.Orientation.portrait) {
            float radius = height - 4.0f * cardHeight - 0.75f * cardWidth;
            for (int i = playerCount - 1; i >= 0; --i) {
                int seat = currentPlayer + i;
                float cx, cy;
                int ringColor;
                switch (seat % playerCount) {
                    case 0:
                        cx = width * 0.5f;
                        cy = height - cardHeight - (0.75f * cardWidth);
                        ringColor = ringColors[0];
                        break;
                    case 1:
                        if (playerCount == 3) {
                            cx = width * 0.2f;
                            cy = cardHeight + (0.75f * cardWidth);
                        } else {
                            cx = width * 0.5f;
                            cy = cardHeight + (0.75f * cardWidth);
                        }
                        ringColor = ringColors[1];
                        break;
                    case 2:
                        cx = width * 0.8f;
                        cy = cardHeight + (0.75f * cardWidth);
                        ringColor = ringColors[2];
                        break;
                    default:
                        continue;
                }
                // The mask keeps the ring colour's RGB and replaces its alpha with 0x44.
                canvas.drawCircle(cx, cy, radius, Game.fillPaint(0x44ffffff & ringColor));
            }
        }
        canvas.drawRect(new RectF(0, height - 0.5f * cardWidth, width, height), Game.fillPaint(0xaaffffff));
        String scoreText = playerName(0) + ": " + formatScore(scores[0]) + (gameNumber > 0 ? (" (#" + gameNumber + ")") : "");
        canvas.drawText(scoreText, seatAt(0).x, height - 0.15f * cardWidth, Game.textPaint(0.3f * cardWidth, 0xff000000, 0, Paint.Align.CENTER));
        drawMarkers(canvas, currentPlayer, markerColors);
        List<Card> movingBacks = new ArrayList<>();
        List<Card> movingFaces = new ArrayList<>();
        // While a pass is possible, the pass button takes the talon's place and the talon itself
        // is not drawn.
        if (canPass != 0) {
            RectF endBtn = endTurnBounds();
            canvas.drawRoundRect(endBtn, 0.3f * cardWidth, 0.3f * cardWidth, Game.fillPaint(0x88ffffff));
            // The button is outlined while a press on it is armed, or while the finger is down
            // with the talon or pass spot selected.
            if (endTurnArmed || touching && pendingSelection != null && pendingSelection.index == -1) {
                Game.linePaint.setStyle(Paint.Style.STROKE);
                Game.linePaint.setStrokeWidth(0.05f * endBtn.width());
                Game.linePaint.setColor(0xffffffff);
                canvas.drawRoundRect(endBtn, 0.2f * cardWidth, 0.2f * cardWidth, Game.linePaint);
                Game.linePaint.setStyle(Paint.Style.FILL);
            }
            RectF labelRect = new RectF(endBtn);
            labelRect.inset(0.2f * cardWidth, 0.2f * cardWidth);
            canvas.drawText(resources().getString(Strings.passButton), labelRect.centerX(), labelRect.bottom - 0.03f * endBtn.height(), Game.textPaint(0.15f * endBtn.width(), 0xff000000, 0, Paint.Align.CENTER));
            labelRect.bottom -= 0.2f * endBtn.height();
            Path path = new Path();
            path.moveTo(116, 82);
            path.lineTo(88, 82);
            path.lineTo(88, 134);
            path.cubicTo(88, 151.673f, 102.327f, 166, 120, 166);
            path.cubicTo(137.673f, 166, 152, 151.673f, 152, 134);
            path.cubicTo(152, 124.059f, 160.059f, 116, 170, 116);
            path.cubicTo(179.941f, 116, 188, 124.059f, 188, 134);
            path.cubicTo(188, 171.555f, 157.555f, 202, 120, 202);
            path.cubicTo(82.4446f, 202, 52, 171.555f, 52, 134);
            path.lineTo(52, 82);
            path.lineTo(24, 82);
            path.lineTo(70, 15);
            path.cubicTo(70, 15, 116, 82, 116, 82);
            path.close();
            // The fixed outline is defined in a 220x220 box and fitted, centred, into the label
            // area above the text.
            matrix.setRectToRect(new RectF(0, 0, 220, 220), labelRect, Matrix.ScaleToFit.CENTER);
            path.transform(matrix);
            canvas.drawPath(path, Game.fillPaint(0x80000000));
        } else {
            drawPile(canvas, talon, draggedCard, talonX, rowY, 0.2f * Math.min(width, height), 0.3f, defaultCard, movingBacks, movingFaces, dt);
        }
        // Drawing order sets overlap: opponents first, then the discard pile, then the human hand
        // on top.
        for (int i : opponentOrder) {
            List<Card> hand = hands.get(i);
            drawHand(canvas, seatAt(i), hand, defaultCard, handSpacing(hand), movingBacks, movingFaces, dt);
        }
        // Cards of every drawn pile and hand that are still moving are collected into movingBacks
        // and movingFaces for the glow passes and the pending check below.
        drawPile(canvas, discard, null, discardX, discardY, Math.min(width, height), 1, null, movingBacks, movingFaces, dt);
        drawHumanHand(canvas, seatAt(0), hands.get(0), draggedCard, movingBacks, movingFaces, dt);

        Card previewCard = null;
        float previewDir = 0;
        Bitmap previewImage = null;
        float glowTimeout = 1000;
        // A pending selection waits until it is the human's turn and no card is moving; after that
        // it is shown on every touch.
        if (touching && pendingSelection != null && (!pendingSelection.pending ||
                (currentPlayer == 0 && movingBacks.isEmpty() && movingFaces.isEmpty()))) {
            pendingSelection.pending = false;
            if (pendingSelection.index >= 0 && pendingSelection.index < hands.get(0).size()) {
                previewCard = hands.get(0).get(pendingSelection.index);
                previewDir = -1;
                previewImage = cardArt.bitmap(previewCard.rank, previewCard.secondSuit, previewCard.suit);
            } else if (pendingSelection.index == -1 && canPass == 0) {
                previewCard = talon.get(talon.size() - 1);
                previewDir = 1;
                previewImage = defaultCard;
            }
            if (previewCard != null) {
                // keep redrawing while the selection pop-up animation runs
                if (selectionProgress < 0.1f) {
                    if (selectionProgress < 0) {
                        selectionProgress = 0;
                    } else {
                        selectionProgress += dt * animScale;
                    }
                    glowTimeout = 0;
                }
                // The scale grows linearly to 1.15 over the first 0.1 of progress; at progress
                // 0.05, e is 1.075 and the card is shifted by 0.075 card heights.
                float e = 1 + 0.15f * Math.min(0.1f, selectionProgress) / 0.1f;
                float offset = e - 1;
                Bitmap hand = Assets.get().bitmap(Icons.hand);
                Matrix matrix = new Matrix();
                matrix.setTranslate(-120, -183);
                // Both bitmaps are scaled to twice the card size times e, rotated with the card,
                // and offset vertically by the pop-up amount.
                matrix.postScale(2 * e * cardWidth / 208.0f, 2 * e * cardHeight / 334.0f);
                matrix.postRotate(previewCard.angle);
                matrix.postTranslate(previewCard.position.x,
                        previewCard.position.y + previewDir * cardHeight * offset);
                canvas.drawBitmap(hand, matrix, cardPaint);
                matrix.setTranslate(-0.5f * previewImage.getWidth(), -0.5f * previewImage.getHeight());
                matrix.postScale(2 * e * cardWidth / previewImage.getWidth(),
                        2 * e * cardHeight / previewImage.getHeight());
                matrix.postRotate(previewCard.angle);
                matrix.postTranslate(previewCard.position.x,
                        previewCard.position.y + previewDir * cardHeight * offset);
                canvas.drawBitmap(previewImage, matrix, cardPaint);
            }
        }
        // The timeout passes through the glow pass for backs and then the one for faces, and the
        // result decides whether the game logic below runs.
        float remaining = drawGlow(canvas, movingFaces, drawGlow(canvas, movingBacks, glowTimeout, defaultCard), null);
        if (draggedCard != null) {
            drawDragged(canvas, draggedCard, dragTarget == DragTarget.talonCard ? defaultCard : null);
        }
        if (soundEnabled) {
            sounds.update(dt, 0.6f);
        }
        // Game logic runs only once the returned timeout is at least 500; otherwise frames keep
        // animating without changing state.
        if (remaining >= 500) {
            int total = 0;
            for (int i = 0; i < playerCount; ++i) {
                if (hands.get(i).isEmpty()) {
                    if (winner < 0) {
                        winner = i;
                    }
                } else {
                    ++total;
                }
            }
            // One seat or none still holding cards ends the game. Before that, the first empty
            // hand found becomes the winner if none is set yet.
            if (total <= 1) {
                endGame();
                remaining = 0;
            } else if (autoPlay()) {
                advanceTurn();
                remaining = 0;
            } else if (turnPhase > 0) {
                if (turnPhase > 1) {
                    canvas.drawRect(new RectF(0, 0, width, height), Game.fillPaint(0x88000000));
                } else {
                    turnPhase = 2;
                    refreshState();
                    remaining = 0;
                }
            }
        }
        // Timeouts up to 1000 are returned as they are; anything larger, and NaN, yields the
        // caller's timeout.
        return !(remaining <= 1000) ? timeout : remaining;
    }

    /**
     * Any previous arming of the pass button is cleared along with the new state.
     */
    void setPassState(int state) {
        canPass = state;
        endTurnArmed = false;
    }

    /**
     * Decides whether a card of this suit and rank may go onto the discard top. Any exception,
     * such as an empty pile, is printed and yields false.
     */
    public boolean canPlayAgainst(int suit, int rank) {
        Card top = null;
        try {
            top = discard.get(discard.size() - 1);
            // An ace or seven whose effect is still open can only be answered with the same rank.
            if (top.rank == rankOne && !top.faceDown) {
                return top.rank == rank;
            }
            if (top.rank == rankSeven && !top.faceDown) {
                return top.rank == rank;
            }
            // A twelve goes on anything else, whatever its suit.
            if (rank == rankTwelve) {
                return true;
            }
            return top.rank == rank || top.suit == suit;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return false;
    }

    /**
     * Thin wrapper that feeds a card's suit and rank to canPlayAgainst and returns false on any
     * exception.
     */
    public boolean canPlay(Card card) {
        try {
            return canPlayAgainst(card.suit, card.rank);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves the current seat's turn. It returns false only when the human must act, either
     * because of a pending suit choice or because a normal move is awaited; on every other path,
     * including a caught exception, it returns true so the caller advances the turn.
     */
    public boolean autoPlay() {
        try {
            List<Card> hand = hands.get(currentPlayer);
            Card top = discard.get(discard.size() - 1);
            // During the human's suit choice nothing is done automatically.
            if (currentPlayer == 0 && turnPhase != 0) {
                return false;
            }
            // An open ace that cannot, or may not, be answered is closed by flipping it face down,
            // and the seat loses its turn; only computer seats get the message.
            if (top.rank == rankOne && !top.faceDown && (!preBid
                    || !containsRank(hand, rankOne))) {
                top.faceDown = true;
                if (currentPlayer != 0) {
                    showMessage(resources().getString(Strings.skipTurn), currentPlayer, 0);
                }
                return true;
            }
            if (top.rank == rankSeven && !top.faceDown && (!preBid
                    || !containsRank(hand, rankSeven))) {
                // Each consecutive open seven on top is closed and adds two cards to draw, so
                // three sevens make the seat draw six.
                int count = 0;
                for (int i = discard.size() - 1; i >= 0; --i) {
                    if (discard.get(i).faceDown || discard.get(i).rank != rankSeven) {
                        break;
                    }
                    discard.get(i).faceDown = true;
                    count += 2;
                }
                for (int i = 0; i < count; ++i) {
                    hand.add(Game.takeFromTalon(talon, discard, false));
                }
                if (soundEnabled) {
                    Assets.soundPool.play(Assets.get().soundId(sounds.randomId()), 1, 1, 1, 0, 1);
                }
                sortHand(currentPlayer);
                return true;
            }
            // The human decides for themselves. An open ace they could answer shows the pass
            // button in state 2, and the game is saved at this point.
            if (currentPlayer == 0) {
                if (top.rank == rankOne && !top.faceDown) {
                    setPassState(2);
                }
                saveState();
                return false;
            }
            Card playedCard = null;
            // Against an open ace or seven, a computer seat answers with its first card of that
            // rank; the checks above guarantee it has one.
            if (!top.faceDown && (top.rank == rankOne || top.rank == rankSeven)) {
                for (int i = 0; i < hand.size(); ++i) {
                    Card card = hand.get(i);
                    if (card.rank == top.rank) {
                        playedCard = card;
                        break;
                    }
                }
            } else {
                // Otherwise each card is weighted: 10 for a suit or rank match except a twelve, 1
                // for any twelve, times 3 for a seven and times 2 for an ace, while non-matching
                // cards stay at 0. The first card with the highest weight is played, so a matching
                // seven (30) beats a matching ace (20).
                for (int i = 0; i < hand.size(); ++i) {
                    Card card = hand.get(i);
                    card.weight = 0;
                    if (card.rank != rankTwelve && (card.suit == top.suit || card.rank == top.rank)) {
                        card.weight = 10;
                    }
                    if (card.rank == rankTwelve) {
                        card.weight = 1;
                    }
                    if (card.rank == rankSeven) {
                        card.weight *= 3;
                    }
                    if (card.rank == rankOne) {
                        card.weight *= 2;
                    }
                    if (card.weight > 0 && (playedCard == null || card.weight > playedCard.weight)) {
                        playedCard = card;
                    }
                }
            }
            if (playedCard == null) {
                if (soundEnabled) {
                    Assets.soundPool.play(Assets.get().soundId(sounds.randomId()), 1, 1, 1, 0, 1);
                }
                hand.add(Game.takeFromTalon(talon, discard, false));
            } else {
                if (playedCard.rank == rankTwelve) {
                    // Suit counts for the twelve: each non-twelve card counts 1, an ace 1 more,
                    // and a seven 2 more.
                    int[] counts = new int[4];
                    for (int i = 0; i < hand.size(); ++i) {
                        Card card = hand.get(i);
                        if (card.rank != rankTwelve) {
                            ++counts[card.suit];
                        }
                        if (card.rank == rankOne) {
                            ++counts[card.suit];
                        }
                        if (card.rank == rankSeven) {
                            counts[card.suit] += 2;
                        }
                    }
                    // Ends on the suit with the highest count, the highest index among equal
                    // counts. With only twelves in hand, the card keeps its own suit.
                    int best = 1;
                    for (int i = 0; i < 4; ++i) {
                        if (counts[i] >= best) {
                            best = counts[i];
                            playedCard.suit = i;
                        }
                    }
                }
                // The played card is moved to the discard top and turned face up, so its ace or
                // seven effect is open for the next seat.
                hand.remove(playedCard);
                discard.add(playedCard);
                if (soundEnabled) {
                    sounds.playCard(playedCard);
                }
                playedCard.faceDown = false;
                // The message matches the played rank; for a twelve it names the suit just chosen.
                switch (playedCard.rank) {
                    case rankOne:
                        showMessage(resources().getString(Strings.acePlayed), currentPlayer, 0);
                        break;
                    case rankSeven:
                        if (top.rank == rankSeven && !top.faceDown) {
                            showMessage(resources().getString(Strings.sevenOnSeven), currentPlayer, 0);
                        } else {
                            showMessage(resources().getString(Strings.sevenPlayed), currentPlayer, 0);
                        }
                        break;
                    case rankTwelve:
                        showMessage(resources().getString(cardArt.nameId(playedCard.suit)), currentPlayer, 0);
                        break;
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return true;
    }

    /**
     * Starts a round: resets phase, pass state and winner, picks a random starting seat, and
     * builds, shuffles and deals a 32-card deck.
     */
    public void dealNewRound() {
        try {
            turnPhase = 0;
            canPass = 0;
            winner = -1;
            // The trailing modulo keeps the seat in range even if the product were to round up to
            // playerCount.
            currentPlayer = (int) (Math.random() * playerCount) % playerCount;
            talon.clear();
            // Each suit gets ranks 7 to 13 plus rank 1, eight cards per suit.
            for (int suit = 0; suit < 4; ++suit) {
                talon.add(new Card(suit, 7));
                talon.add(new Card(suit, 8));
                talon.add(new Card(suit, 9));
                talon.add(new Card(suit, 10));
                talon.add(new Card(suit, 11));
                talon.add(new Card(suit, 12));
                talon.add(new Card(suit, 13));
                talon.add(new Card(suit, 1));
            }
            Collections.shuffle(talon);
            discard.clear();
            Card top = talon.get(talon.size() - 1);
            // The pile is reshuffled until its top card is not a seven, ace or twelve, so the
            // opening discard never carries an effect.
            while (top.rank == rankSeven || top.rank == rankOne || top.rank == rankTwelve) {
                Collections.shuffle(talon);
                top = talon.get(talon.size() - 1);
            }
            discard.add(top);
            talon.remove(talon.size() - 1);
            // Each seat takes four cards from the top of the talon after the opening discard is
            // removed.
            for (int i = 0; i < playerCount; ++i) {
                takeFourCards(hands.get(i), talon);
            }
            sortHand(0);
            if (currentPlayer == 0) {
                selectPlayable();
            }
            layoutDirty = true;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Settles scores and persistence when play stops, and decides whether to show an ad.
     */
    @Override
    public void endGame() {
        int oldScore = scores[0];
        int active = playerCount;
        // The winner gains 2 points with three or more seats and 1 with two. Every other seat with
        // an empty hand gains 1, and active ends as the number of seats still holding cards.
        if (winner >= 0 && winner < active) {
            scores[winner] += active > 2 ? 2 : 1;
            for (int i = 0; i < playerCount; ++i) {
                if (hands.get(i).isEmpty()) {
                    --active;
                    if (i != winner) {
                        scores[i]++;
                    }
                }
            }
        }
        // Unless exactly one seat still holds cards, winner is moved out of seat range: 10 is
        // added to a valid index, or it becomes 9 when there was none.
        if (active != 1) {
            if (winner >= 0 && winner < playerCount) {
                winner += 10;
            } else {
                winner = 9;
            }
        }
        if (soundEnabled && active == 1) {
            Assets.soundPool.play(Assets.get().soundId(sounds.idFor(winner == 0 ? 0 : (hands.get(0).isEmpty() ? 1 : 2))), 1, 1, 1, 0, 1);
        }
        saveScores();
        if (oldScore != scores[0]) {
            scoreView.update(scores);
        }
        // The chance is 0.44 when seat 0 won, 0.33 when its score changed otherwise, and 0.22
        // otherwise, divided by the value from ads.count() raised to 0.7. With a count of 8, 0.44
        // becomes about 0.10.
        double adChance = (winner == 0 ? 0.44 : (oldScore != scores[0] ? 0.33 : 0.22));
        if (Math.random() < adChance / Math.pow(ads.count(), 0.7)) {
            ads.show();
        }
        saveState();
        updateButtons();
    }

    /**
     * A rectangle two card widths wide and 2.4 card widths tall centred on the talon spot, shared
     * by drawing and hit testing.
     */
    RectF endTurnBounds() {
        return new RectF(talonX - cardWidth, rowY - 1.2f * cardWidth, talonX + cardWidth, rowY + 1.2f * cardWidth);
    }

    /**
     * The human draws from the talon and the turn passes. The count stays 1 unless open sevens are
     * on top, and each of them is closed.
     */
    void drawFromTalon() {
        int cards = 1;
        if (!discard.get(discard.size() - 1).faceDown && discard.get(discard.size() - 1).rank == rankSeven) {
            cards = 1;
            for (int i = discard.size() - 1; i >= 0; --i) {
                if (discard.get(i).faceDown || discard.get(i).rank != rankSeven) {
                    break;
                }
                discard.get(i).faceDown = true;
                // Each seven raises the count to the next even number above it: 1, then 2, 4, 6,
                // so each seven adds two cards.
                cards = 2 * (1 + cards / 2);
            }
        }
        for (int i = 0; i < cards; ++i) {
            hands.get(0).add(Game.takeFromTalon(talon, discard, false));
        }
        sortHand(0);
        advanceTurn();
    }

    /**
     * Ends the human's turn through the pass button.
     */
    void finishTurn() {
        Card topCard = discard.get(discard.size() - 1);
        // Pass state 2 means an ace was accepted, so flipping it face down stops it from applying
        // again.
        if (canPass == 2) {
            topCard.faceDown = true;
        }
        // With a twelve on top, the turn does not pass yet; phase 1 leads drawTable to show the
        // suit buttons.
        if (topCard.rank == rankTwelve) {
            turnPhase = 1;
        } else {
            advanceTurn();
        }
        canPass = 0;
        endTurnArmed = false;
    }

    /**
     * During a suit choice, the twelve goes back into the human hand, history is cleared, and
     * focus moves to that card at its sorted position. In every other case the base undo runs.
     */
    @Override
    public void undo() {
        if (canUndo() && turnPhase != 0) {
            Card card = discard.get(discard.size() - 1);
            discard.remove(discard.size() - 1);
            hands.get(0).add(card);
            sortHand(0);
            turnPhase = 0;
            history.clear();
            if (listener != null) {
                List<Card> hand = hands.get(0);
                int newIndex = -1;
                for (int i = 0; i < hand.size(); ++i) {
                    if (card == hand.get(i)) {
                        newIndex = i;
                        break;
                    }
                }
                listener.onFocus(new CardSelection(newIndex));
            }
        } else {
            super.undo();
        }
    }

    /**
     * Plays a human card if the rules allow it and returns whether it was played. An invalid move
     * only shows a message.
     */
    boolean playFromHand(Card card) {
        if (canPlay(card)) {
            List<Card> hand = hands.get(0);
            hand.remove(card);
            discard.add(card);
            if (soundEnabled) {
                sounds.playCard(card);
            }
            card.faceDown = false;
            canPass = 0;
            boolean advance = true;
            int opponentsWithCards = 0;
            // Counts the computer seats still holding cards, so the suit choice can be skipped
            // when the game is already decided.
            for (int i = 1; i < playerCount; ++i) {
                if (!hands.get(i).isEmpty()) {
                    ++opponentsWithCards;
                }
            }
            // A twelve asks for a suit only when the human still holds cards or more than one
            // opponent does; otherwise the turn advances at once.
            if (card.rank == rankTwelve && (!hand.isEmpty() || opponentsWithCards > 1)) {
                advance = false;
                turnPhase = 1;
            }
            if (advance) {
                advanceTurn();
            }
            return true;
        } else {
            Card topCard = discard.get(discard.size() - 1);
            String invalidMessage;
            int invalidPlayer;
            // The message for an unanswered ace or seven is attributed to seat playerCount-1
            // rather than to the human.
            if (!topCard.faceDown && (topCard.rank == rankSeven || topCard.rank == rankOne)) {
                invalidMessage = resources().getString(Strings.mustAnswer);
                invalidPlayer = playerCount - 1;
            } else {
                invalidMessage = resources().getString(Strings.invalidMove);
                invalidPlayer = humanPlayerIndex();
            }
            showMessage(invalidMessage, invalidPlayer, 0);
        }
        return false;
    }

    /**
     * Focuses the first playable card in the human hand, or the talon spot (-1) when none fits.
     * The pending flag delays its preview until the table is idle.
     */
    void selectPlayable() {
        List<Card> hand = hands.get(0);
        int index = -1;
        for (int i = 0; i < hand.size(); ++i) {
            if (canPlay(hand.get(i))) {
                index = i;
                break;
            }
        }
        // With a listener present the selection is sent through it; otherwise it is stored, but
        // never over an existing one.
        if (listener != null) {
            listener.onFocus(new CardSelection(index, true));
        } else if (pendingSelection == null) {
            pendingSelection = new CardSelection(index, true);
        }
    }

    @Override
    public String scoreText(int i) {
        return formatScore(scores[i]);
    }

    /**
     * Supplies focus targets only in normal play with a non-empty hand: one box per hand card,
     * each two card sizes wide and high, then the talon top. It always returns false.
     */
    @Override
    public boolean addDropTargets(List targets) {
        if (turnPhase == 0) {
            List<Card> hand = hands.get(0);
            if (!hand.isEmpty()) {
                float y = seatAt(0).y;
                for (int i = 0; i < hand.size(); ++i) {
                    Card card = hand.get(i);
                    // The box uses the card's x and the seat's y, so hand cards still moving are
                    // targeted where they will rest.
                    targets.add(new FocusNavigator.Target(this, new CardSelection(i), new RectF(card.position.x - cardWidth, y - cardHeight, card.position.x + cardWidth, y + cardHeight)));
                }
                Card card = talon.get(talon.size() - 1);
                targets.add(new FocusNavigator.Target(this, new CardSelection(-1), new RectF(card.position.x - cardWidth, card.position.y - cardHeight, card.position.x + cardWidth, card.position.y + cardHeight)));
            }
        }
        return false;
    }

    /**
     * Resolves a release. The target is cleared before acting so a new press starts fresh; a throw
     * is judged by where the card would be 0.2 seconds later.
     */
    @Override
    public void onDragEnd(Gesture drag) {
        Card card = draggedCard;
        DragTarget currentTarget = dragTarget;
        draggedCard = null;
        dragTarget = DragTarget.nothing;
        Vector2 velocity = drag.velocity();
        // Halving and capping at 2000 limits the card's own velocity. A card at y 1400 thrown at
        // -2400 becomes -1200 and is projected to 1160, under the 1248 limit of a 1920-high
        // screen, so it is played.
        velocity.scale(0.5f);
        if (velocity.length() > 2000) {
            velocity.setLength(2000);
        }
        switch (currentTarget) {
            case handCard:
                card.velocity.set(velocity);
                // A hand card counts as played once its projected position is above 65% of the
                // height; otherwise it stays in the hand.
                if (card.position.y + velocity.y * 0.2f < 0.65f * height) {
                    playFromHand(card);
                }
                break;
            case talonCard:
                card.velocity.set(velocity);
                // A talon card is drawn only when thrown below the talon row by more than 15% of
                // the larger screen side.
                if (card.position.y + velocity.y * 0.2f > rowY + 0.15f * Math.max(height, width)) {
                    drawFromTalon();
                }
                break;
            case endTurn:
                RectF endBtn = endTurnBounds();
                // The pass only fires when the finger is released inside the button.
                if (endBtn.contains(drag.x(), drag.y())) {
                    finishTurn();
                }
                break;
        }
    }

    /**
     * Shows the rules dialog: six help title and text pairs, each followed by null in the array.
     */
    @Override
    public void buildDialog(DialogBuilder dialog) {
        dialog.show(resources().getString(Strings.gameTitle),
                resources().getString(Strings.rulesText),
                Layouts.get(),
                new String[]{resources().getString(Strings.helpTitle1),
                        resources().getString(Strings.helpText1),
                        null,
                        resources().getString(Strings.helpTitle2),
                        resources().getString(Strings.helpText2),
                        null,
                        resources().getString(Strings.helpTitle3),
                        resources().getString(Strings.helpText3),
                        null,
                        resources().getString(Strings.helpTitle4),
                        resources().getString(Strings.helpText4),
                        null,
                        resources().getString(Strings.helpTitle5),
                        resources().getString(Strings.helpText5),
                        null,
                        resources().getString(Strings.helpTitle6),
                        resources().getString(Strings.helpText6),
                        null});
    }

    /**
     * Moves the dragged card by the distance between the last two touch points, and keeps the pass
     * button armed only while the finger stays inside it.
     */
    @Override
    public void onDragMove(Gesture drag) {
        if (drag.points.size() >= 2 && draggedCard != null) {
            draggedCard.position.add(drag.points.get(drag.points.size() - 1).minus(drag.points.get(drag.points.size() - 2)));
        }
        if (dragTarget == DragTarget.endTurn) {
            endTurnArmed = endTurnBounds().contains(drag.x(), drag.y());
        }
    }

    /**
     * Starts a press on the human's turn outside a suit choice, trying hand cards first, then the
     * pass button or the talon top.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        if (currentPlayer != 0) {
            return false;
        }
        draggedCard = null;
        dragTarget = DragTarget.nothing;
        if (turnPhase > 0) {
            return false;
        }
        List<Card> hand = hands.get(0);
        // Hand cards are tested from the last index down, so when cards overlap, the one with the
        // highest index wins.
        for (int i = hand.size() - 1; i >= 0; --i) {
            Card c = hand.get(i);
            if (c.hitTest(x, y, cardWidth, cardHeight, false)) {
                draggedCard = c;
                dragTarget = DragTarget.handCard;
                if (soundEnabled) {
                    Assets.soundPool.play(Assets.get().soundId(sounds.randomId()), 1, 1, 1, 0, 1);
                }
                return true;
            }
        }
        // While a pass is possible the talon cannot be dragged; only the button reacts.
        if (canPass != 0) {
            RectF bounds = endTurnBounds();
            if (bounds.contains(x, y)) {
                draggedCard = null;
                dragTarget = DragTarget.endTurn;
                endTurnArmed = true;
                return true;
            }
        } else if (!talon.isEmpty()) {
            Card talonCard = talon.get(talon.size() - 1);
            if (talonCard.hitTest(x, y, cardWidth, cardHeight, false)) {
                draggedCard = talonCard;
                dragTarget = DragTarget.talonCard;
                if (soundEnabled) {
                    Assets.soundPool.play(Assets.get().soundId(sounds.randomId()), 1, 1, 1, 0, 1);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the box around the current selection, or null when nothing is selected.
     */
    @Override
    public FocusNavigator.Target currentSelection() {
        if (pendingSelection == null) {
            return null;
        }
        List<Card> hand = hands.get(0);
        Vector2 cardPos;
        // An empty hand falls back to the talon position, so a stale index cannot reach into an
        // empty list.
        if (pendingSelection.index == -1 || hand.isEmpty()) {
            cardPos = talon.get(talon.size() - 1).position;
        } else {
            // An index left past the end after playing a card is clamped to the last card.
            if (pendingSelection.index >= hand.size()) {
                pendingSelection.index = hand.size() - 1;
            }
            cardPos = new Vector2(hand.get(pendingSelection.index).position.x, seatAt(0).y);
        }
        return new FocusNavigator.Target(this, pendingSelection, new RectF(cardPos.x - cardWidth, cardPos.y - cardHeight, cardPos.x + cardWidth, cardPos.y + cardHeight));
    }

    /**
     * Acts on the focused item as a tap would. It returns true whenever a selection exists, even
     * if the move was invalid or did nothing.
     */
    @Override
    public boolean activateSelection() {
        if (pendingSelection == null) {
            return false;
        }
        // The talon spot passes the turn when the pass button is active, and otherwise draws.
        if (pendingSelection.index == -1) {
            if (canPass != 0) {
                finishTurn();
                return true;
            }
            drawFromTalon();
            if (soundEnabled) {
                Assets.soundPool.play(Assets.get().soundId(sounds.randomId()), 1, 1, 1, 0, 1);
            }
            return true;
        }
        List<Card> hand = hands.get(0);
        // An index past the end of the hand is ignored.
        if (pendingSelection.index >= hand.size()) {
            return true;
        }
        // An invalid card has already shown its message inside playFromHand, so no sound plays.
        if (!playFromHand(hand.get(pendingSelection.index))) {
            return true;
        }
        if (soundEnabled) {
            Assets.soundPool.play(Assets.get().soundId(sounds.randomId()), 1, 1, 1, 0, 1);
        }
        return true;
    }

    /**
     * Adopts a new CardSelection and restarts its pop-up animation; reselecting the same object
     * keeps the animation, and any other value clears the selection.
     */
    @Override
    public void select(Object sel) {
        if (sel instanceof CardSelection) {
            if (pendingSelection != sel) {
                pendingSelection = (CardSelection) sel;
                selectionProgress = -1;
            }
        } else {
            pendingSelection = null;
        }
    }

}
