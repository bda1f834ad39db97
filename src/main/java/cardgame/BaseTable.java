/*
 * Gives concrete card games their table. setupTwo, setupThree or setupFour fill the seats that
 * seatAt and playerName read, setupCards picks the art, and every size comes from cardWidth and
 * cardHeight, which stay 0 until setBaseScale runs. Each frame, drawPile and the hand methods set
 * every card's target and pass the card to place, which draws settled cards at once and collects
 * moving ones so that drawGlow can draw them last, on top. Speech bubbles stay in messages until
 * they expire. Undo keeps snapshots of the preferences in history, writes one back, and reopens
 * the game through the manager.
 */
package cardgame;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import cards.Card;
import cards.Decks;
import cards.Hands;
import cards.Layouts;
import cards.Player;

import com.zenvario.base.Button;
import com.zenvario.base.Control;
import com.zenvario.base.Vector2;
import com.zenvario.prsi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a card table stands on: the seats and their characters, the card art, the drawing of
 * hands and piles, speech bubbles, scores, the status page's title and undo.
 */
public abstract class BaseTable extends Game {
    /** A leaderboard: it takes the scores at the end of a round and answers its listeners. */
    public interface Host {
        void addListener(GameActivity.ScoreListener listener);
        void update(int[] scores);
    }

    /** Colours of the score rows by the index that drawStatus gives: plain, out, winner. */
    private static final int[] scoreColors = {0xffffffff, 0xff99ff99, 0xffffd700};

    private final Resources resources;
    protected final GameOptions options;
    protected final SharedPreferences prefs;
    protected final Host scoreView;
    protected final AdBanner ads;
    /**
     * When set, drawHand passes no back bitmap, so opponents' hands are drawn face up.
     */
    protected final boolean openHands;
    /**
     * Both are read once from the animator in the constructor and never refreshed.
     */
    protected final float animScale;
    protected final boolean soundEnabled;
    protected final Sounds sounds = new Sounds();
    /**
     * FILTER_BITMAP_FLAG smooths the card bitmaps, which drawCard always scales to the card size.
     */
    protected final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * One matrix is reused for every card; drawCard's setTranslate replaces its whole content, so
     * nothing carries over from the previous card.
     */
    protected final Matrix matrix = new Matrix();
    /** Snapshots of the preferences, the last one taken before the latest move of seat 0. */
    protected final List<Map<String, ?>> history = new ArrayList<Map<String, ?>>();
    /**
     * 2, 3 or 4 once a setup method has run; drawMarkers draws that many seats, and handSpacing
     * gives opponents less room at 4.
     */
    protected int playerCount;
    protected Player cardArt;
    protected CardBack images;
    /**
     * Zero until setBaseScale runs, so a card drawn before then has no size.
     */
    protected float cardWidth, cardHeight;
    /** Per seat: the character's name and the x of the seat as a part of the width. */
    private final int[] seatNames = new int[4];
    /**
     * Seats that no setup method fills keep the centre; seatAt never reads seat 0's entry.
     */
    private final float[] seatX = {0.5f, 0.5f, 0.5f, 0.5f};
    /**
     * Holds at most one bubble per seat, since showMessage drops a seat's earlier one; drawMarkers
     * removes the expired ones.
     */
    final List<Message> messages = new ArrayList<Message>();

    /**
     * A speech bubble; until is a SystemClock.uptimeMillis time.
     */
    static class Message {
        final String text;
        final int seat;
        final long until;

        Message(String text, int seat, long until) {
            this.text = text;
            this.seat = seat;
            this.until = until;
        }
    }

    public BaseTable(Resources resources, GameOptions options, SharedPreferences prefs, Host host,
                     boolean openHands, Animator animator) {
        this.resources = resources;
        this.options = options;
        this.prefs = prefs;
        this.scoreView = host;
        this.ads = options.ads;
        this.openHands = openHands;
        animScale = animator.animScale();
        soundEnabled = animator.soundEnabled();
    }

    /** Picks the card art and the back by name among the indexes that ranges allow. */
    protected void setupCards(Player[] sets, String setName, CardBack[] backs, String backName, int[] ranges) {
        // ranges[0] limits the art and ranges[1] the backs; choose shows how each is packed.
        cardArt = sets[choose(sets, setName, ranges[0])];
        images = backs[choose(backs, backName, ranges[1])];
    }

    /**
     * range packs the first allowed index in its high 16 bits and the last in its low 16, with the
     * last cut to the array's end. Items match by toString, so a CardBack matches by name; with no
     * match the first allowed index wins. For example, range 0x00010003 over five items searches
     * indexes 1 to 3, so a name at index 4 still gives 1.
     */
    private static int choose(Object[] items, String name, int range) {
        final int first = range >> 16, last = Math.min(range & 0xffff, items.length - 1);
        for (int i = first; i <= last; ++i) {
            if (items[i].toString().equals(name)) return i;
        }
        return first;
    }

    protected void setupTwo(Layouts opposite) {
        playerCount = 2;
        seat(1, opposite.name, 0.5f);
    }

    protected void setupThree(Decks left, Hands right) {
        playerCount = 3;
        seat(1, left.name, 0.2f);
        seat(2, right.name, 0.8f);
    }

    protected void setupFour(Decks left, Layouts opposite, Hands right) {
        playerCount = 4;
        seat(1, left.name, 0.2f);
        seat(2, opposite.name, 0.5f);
        seat(3, right.name, 0.8f);
    }

    private void seat(int index, int name, float x) {
        seatNames[index] = name;
        seatX[index] = x;
    }

    /** Seat 0 at the bottom centre, the others in a row at the top. */
    protected Vector2 seatAt(int i) {
        // Each seat stands in from its edge of the view by a card's half height plus 0.75
        // cardWidth. For example, height 1000, cardWidth 50 and cardHeight 80 put seat 0 at y 1000
        // - 80 - 37.5 = 882.5. Every call makes a new vector.
        return i == 0 ? new Vector2(0.5f * width, height - cardHeight - 0.75f * cardWidth)
                : new Vector2(seatX[i] * width, cardHeight + 0.75f * cardWidth);
    }

    /** size is a card's width in pixels; cardWidth and cardHeight are half of its extents. */
    protected void setBaseScale(float size) {
        // For example, size 104 gives cardWidth 52 and cardHeight 52 * 334 / 208 = 83.5.
        cardWidth = size / 2;
        cardHeight = cardWidth * 334 / 208;
    }

    /** Spacing of an opponent's hand, so that it stays in its part of the top row. */
    protected float handSpacing(List<Card> hand) {
        // Each opponent gets 0.3 of the width at four players and 0.55 otherwise, less one whole
        // card, and the spacing is capped at half of cardWidth. For example, width 1000, cardWidth
        // 50 and four players give room 300 - 100 = 200, so ten cards get min(25, 200 / 9) = 22.2.
        // With fewer than two cards the spacing is 0.
        final float room = (playerCount > 3 ? 0.3f : 0.55f) * width - 2 * cardWidth;
        return hand.size() < 2 ? 0 : Math.min(0.5f * cardWidth, room / (hand.size() - 1));
    }

    private void drawCard(Canvas canvas, Card card, Bitmap back) {
        // A non-null back hides the face; otherwise the art is looked up by rank, second suit and
        // suit.
        final Bitmap image = back != null ? back : cardArt.bitmap(card.rank, card.secondSuit, card.suit);
        // The order matters. Centring the bitmap on the origin first makes the scale and the
        // rotation act about the card's middle, and only then is the card moved to its position.
        // The scale stretches the bitmap to the full 2 * cardWidth by 2 * cardHeight.
        matrix.setTranslate(-0.5f * image.getWidth(), -0.5f * image.getHeight());
        matrix.postScale(2 * cardWidth / image.getWidth(), 2 * cardHeight / image.getHeight());
        // Matrix.postRotate takes degrees.
        matrix.postRotate(card.angle);
        matrix.postTranslate(card.position.x, card.position.y);
        canvas.drawBitmap(image, matrix, cardPaint);
    }

    /** Moves the card a frame; a card still moving goes into a list (by its side) for drawGlow. */
    private void place(Canvas canvas, Card card, Bitmap back, List<Card> movingBacks, List<Card> movingFaces, float dt) {
        // update returns true while the card is still moving. Such cards are not drawn here but
        // left for drawGlow, so they appear over every settled card.
        if (card.update(dt)) {
            (back != null ? movingBacks : movingFaces).add(card);
        } else {
            drawCard(canvas, card, back);
        }
    }

    /** A pile at x, y: each card off by its jitter times spread and turned by its offset times tilt. */
    protected void drawPile(Canvas canvas, List<Card> pile, Card skip, float x, float y, float spread, float tilt,
                            Bitmap back, List<Card> movingBacks, List<Card> movingFaces, float dt) {
        for (final Card card : pile) {
            // skip is compared by identity, so only that very card is left out.
            if (card == skip) continue;
            // A spread of 0 stacks every card exactly on x, y, and a tilt of 0 keeps them all
            // upright.
            card.target.set(x + card.jitter.x * spread, y + card.jitter.y * spread);
            card.targetAngle = card.angleOffset * tilt;
            place(canvas, card, back, movingBacks, movingFaces, dt);
        }
    }

    protected void drawHand(Canvas canvas, Vector2 seat, List<Card> hand, Bitmap back, float spacing,
                            List<Card> movingBacks, List<Card> movingFaces, float dt) {
        drawRow(canvas, seat, hand, null, openHands ? null : back, spacing, movingBacks, movingFaces, dt);
    }

    /** Seat 0's hand, face up and spread over the width, without the card being dragged. */
    protected void drawHumanHand(Canvas canvas, Vector2 seat, List<Card> hand, Card dragged,
                                 List<Card> movingBacks, List<Card> movingFaces, float dt) {
        final int n = hand.size();
        // Cards sit at most 2.2 cardWidth apart, and closer when needed so that the row fits
        // within the width less 2.4 cardWidth. For example, width 1000 and cardWidth 50 give eight
        // cards min(110, 880 / 7) = 110 and twenty cards 880 / 19 = 46.3.
        final float spacing = n < 2 ? 0 : Math.min(2.2f * cardWidth, (width - 2.4f * cardWidth) / (n - 1));
        drawRow(canvas, seat, hand, dragged, null, spacing, movingBacks, movingFaces, dt);
    }

    /** A hand in a row centred on the seat, its cards spacing apart, without skip. */
    private void drawRow(Canvas canvas, Vector2 seat, List<Card> hand, Card skip, Bitmap back, float spacing,
                         List<Card> movingBacks, List<Card> movingFaces, float dt) {
        for (int i = 0; i < hand.size(); ++i) {
            final Card card = hand.get(i);
            if (card == skip) continue;
            // Positions come from the index in the whole hand, so a skipped card leaves its gap.
            // For example, three cards with spacing 40 and seat.x 500 go to 460, 500 and 540.
            card.target.set(seat.x + (i - 0.5f * (hand.size() - 1)) * spacing, seat.y);
            card.targetAngle = 0;
            place(canvas, card, back, movingBacks, movingFaces, dt);
        }
    }

    protected void drawDragged(Canvas canvas, Card card, Bitmap back) {
        // Drawn as it stands, without update, so the card stays wherever the drag has put its
        // position.
        drawCard(canvas, card, back);
    }

    /** Draws the moving cards on top; returns 0 while any moves, else the timeout it got. */
    protected float drawGlow(Canvas canvas, List<Card> cards, float timeout, Bitmap back) {
        for (Card card : cards) drawCard(canvas, card, back);
        // A return of 0 makes GameView post the next frame at once, so frames keep coming until
        // every card settles.
        return cards.isEmpty() ? timeout : 0;
    }

    /** A marker at each seat, larger for the one whose turn it is, the names and the bubbles. */
    protected void drawMarkers(Canvas canvas, int current, int[] colors) {
        final long now = SystemClock.uptimeMillis();
        final Paint name = textPaint(0.3f * cardWidth, 0xffffffff, 0xff000000, Paint.Align.LEFT);
        for (int i = 0; i < playerCount; ++i) {
            final Vector2 seat = seatAt(i);
            // Markers sit on the table's side of each hand: above seat 0 and below the top seats.
            final float y = seat.y + (i == 0 ? -1 : 1) * (cardHeight + 0.35f * cardWidth);
            // The current seat gets a white disc behind its coloured one, which shows as a ring.
            if (i == current) canvas.drawCircle(seat.x, y, 0.3f * cardWidth, fillPaint(0xffffffff));
            canvas.drawCircle(seat.x, y, 0.22f * cardWidth, fillPaint(colors[i]));
            // Seat 0 gets no name label.
            if (i != 0) canvas.drawText(playerName(i), seat.x + 0.4f * cardWidth, y + 0.1f * cardWidth, name);
        }
        final Paint text = textPaint(0.3f * cardWidth, 0xff000000, 0, Paint.Align.CENTER);
        // Walks backward so that removing an expired bubble skips none.
        for (int i = messages.size() - 1; i >= 0; --i) {
            final Message message = messages.get(i);
            if (message.until < now) {
                messages.remove(i);
                continue;
            }
            final Vector2 seat = seatAt(message.seat);
            // Bubbles sit further out than the marker, 1.1 cardWidth past the card edge.
            final float y = seat.y + (message.seat == 0 ? -1 : 1) * (cardHeight + 1.1f * cardWidth);
            final float half = 0.5f * text.measureText(message.text) + 0.2f * cardWidth;
            // The bubble is kept inside the view. For example, width 1000, half 120 and seat.x 100
            // give x = 120.
            final float x = Math.max(half, Math.min(width - half, seat.x));
            canvas.drawRoundRect(new RectF(x - half, y - 0.3f * cardWidth, x + half, y + 0.3f * cardWidth),
                    0.2f * cardWidth, 0.2f * cardWidth, fillPaint(0xf0ffffff));
            canvas.drawText(message.text, x, y + 0.1f * cardWidth, text);
        }
    }

    /** Rows of names and scores between left and right; sorted puts the highest score first. */
    protected void drawScores(Canvas canvas, int left, int top, int right, int bottom, final int[] players,
                              final int[] scores, int[] colorIndices, boolean sorted) {
        // Rows share the height evenly.
        final float row = (bottom - top) / (float) players.length;
        // The indexes are boxed so that a Comparator can sort them. Arrays.sort on objects is
        // stable, so tied scores keep their given order.
        final Integer[] order = new Integer[players.length];
        for (int i = 0; i < order.length; ++i) order[i] = i;
        if (sorted) {
            // Sorts descending, b's score minus a's. scores is indexed by seat number, and players
            // maps each row to its seat.
            Arrays.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) { return scores[players[b]] - scores[players[a]]; }
            });
        }
        for (int k = 0; k < order.length; ++k) {
            final int i = order[k];
            // colorIndices goes by the row's given position, not by its sorted place.
            final int color = scoreColors[colorIndices[i]];
            // Each baseline falls at 0.7 of its row.
            final float y = top + (k + 0.7f) * row;
            canvas.drawText(playerName(players[i]), left + 0.3f * row, y, textPaint(0.5f * row, color, 0xff000000, Paint.Align.LEFT));
            // The score text comes from the game's scoreText and is right-aligned, 0.3 of a row in
            // from right.
            canvas.drawText(scoreText(players[i]), right - 0.3f * row, y, textPaint(0.5f * row, color, 0xff000000, Paint.Align.RIGHT));
        }
    }

    /** A speech bubble at a seat, shown for two seconds plus extra. */
    protected void showMessage(String text, int seat, int extra) {
        // A new bubble replaces the seat's earlier one.
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (messages.get(i).seat == seat) messages.remove(i);
        }
        // For example, extra 3 keeps the bubble 2000 + 3000 = 5000 ms; 1000L does the product in
        // long.
        messages.add(new Message(text, seat, SystemClock.uptimeMillis() + 2000 + 1000L * extra));
    }

    public String playerName(int i) {
        // Seat 0 always gets its own string; the other seats use the name that a setup method gave
        // them.
        return resources.getString(i == 0 ? R.string.you : seatNames[i]);
    }

    public String formatScore(int score) {
        return Integer.toString(score);
    }

    public int humanPlayerIndex() {
        // Matches seatAt and playerName, which treat seat 0 as the person.
        return 0;
    }

    public Resources resources() {
        return resources;
    }

    /**
     * Adds the status page's title button, which deals a new round, and fills bounds[0] with the
     * row for the game's option. Returns the bottom of the score area.
     */
    protected float buildTitle(List list, String suffix, RectF[] bounds) {
        // In units of the view width, the score area ends at 0.3 of the view's height, capped at
        // 0.5. For example, 1080 by 1920 gives min(0.5, 0.533) = 0.5, and 1920 by 1080 gives
        // 0.169.
        final float bottom = Math.min(0.5f, 0.3f * aspect);
        final boolean portrait = orientation == Orientation.portrait;
        // Portrait puts the title under the score area from the left; landscape puts it at the top
        // of the right half.
        final float left = portrait ? 0.1f : 0.55f, top = portrait ? bottom + 0.04f : 0.04f;
        list.add(new Button(new Control.ClickListener() {
            @Override
            public void onClick(Control target, RectF area, float x, float y, int value) {
                // After the new round, beginPlay leaves the status page and rebuilds the controls.
                newGame();
                beginPlay();
            }
        }, new RectF(left, top, 0.9f, top + 0.1f), new Button.TextPainter(options.label + suffix)));
        // bounds needs at least one slot; the row sits 0.03 under the title button and is 0.08
        // tall.
        bounds[0] = new RectF(left, top + 0.13f, 0.9f, top + 0.21f);
        return bottom;
    }

    /** Shows the status page at the end of a round. */
    protected void updateButtons() {
        // roundOver stops GameView.onBack from leaving the status page while no round is in play.
        showStatus = roundOver = true;
        refreshState();
    }

    /** Shows the table for a round in play. */
    protected void beginPlay() {
        showStatus = roundOver = false;
        refreshState();
    }

    @Override
    public void refreshState() {
        // view is null until GameView attaches this game; refreshControls rebuilds the controls
        // for the page that showStatus selects.
        if (view != null) view.refreshControls();
    }

    protected void clearTable() {
        // A new table drops all bubbles and all undo snapshots.
        messages.clear();
        history.clear();
    }

    @Override
    public void remember() {
        final Map<String, ?> now = prefs.getAll();
        // A snapshot is added only when history is empty or the last one differs, so calls with no
        // change in between add nothing.
        if (!canUndo() || !history.get(history.size() - 1).equals(now)) history.add(now);
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    /** Writes back the last snapshot that differs from the preferences and rebuilds the table from it. */
    @Override
    public void undo() {
        // Snapshots equal to the current preferences would undo nothing, so they are dropped
        // first.
        final Map<String, ?> now = prefs.getAll();
        while (canUndo() && history.get(history.size() - 1).equals(now)) history.remove(history.size() - 1);
        // With nothing older left, undo changes nothing.
        if (!canUndo()) return;
        // Cleared first so that keys missing from the snapshot do not survive.
        final SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> entry : history.remove(history.size() - 1).entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            // Each value goes back through the putter of its type; anything else is taken as a
            // string set.
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else if (value instanceof String) editor.putString(key, (String) value);
            else editor.putStringSet(key, (Set<String>) value);
        }
        // commit writes at once, so the game that reopen then builds, of the same factory with
        // deal off, reads the restored state. The remaining snapshots move to that new table, so
        // undo can go further back.
        editor.commit();
        ((BaseTable) options.manager.reopen()).history.addAll(history);
    }
}
