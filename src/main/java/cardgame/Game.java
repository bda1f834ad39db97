/*
 * Sets the contract between GameView and a concrete game. The view attaches itself through view
 * and listener, calls resize whenever its size changes, then each frame calls drawTable or
 * drawStatus as showStatus says and schedules the next frame after the returned timeout. Each
 * page's controls come from addPileControls or addTopControls, and touches arrive through
 * onTouchDown and the drag methods. Static helpers find cards, draw from the talon and make
 * paints.
 */
package cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import cards.Card;

import com.zenvario.base.FocusNavigator;
import com.zenvario.base.Gesture;

import java.util.Collections;
import java.util.List;

/**
 * A game that the view draws and plays: a table and a status page, with the controls of each.
 * Sizes are the view's pixels; control areas are in units of the view width.
 */
public abstract class Game {
    public enum Orientation { portrait, landscape }

    public interface Animator {
        float animScale();
        boolean soundEnabled();
    }

    /** What the manager hands each game it makes: its label and the ad banner. */
    public static class GameOptions {
        public final String label;
        public final AdBanner ads;
        /**
         * Package-private, so that BaseTable.undo can reach reopen.
         */
        final GameManager manager;

        GameOptions(String label, AdBanner ads, GameManager manager) {
            this.label = label;
            this.ads = ads;
            this.manager = manager;
        }
    }

    /** A card back: its name and its drawable. */
    public static class CardBack {
        public final String name;
        public final int cardBack;

        public CardBack(String name, int cardBack) {
            this.name = name;
            this.cardBack = cardBack;
        }

        @Override
        public String toString() { return name; }
    }

    /**
     * One paint shared by every game.
     */
    public static final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected int width, height;
    /**
     * height / width; 1 until resize runs.
     */
    protected float aspect = 1;
    protected Orientation orientation = Orientation.portrait;
    protected FocusNavigator listener;
    GameView view;
    /** The view shows the status page instead of the table. */
    public boolean showStatus;
    /** No round in play to go back to from the status page. */
    boolean roundOver;

    void resize(int width, int height) {
        this.width = width;
        this.height = height;
        aspect = height / (float) width;
        // A square view counts as portrait. For example, 1920 by 1080 gives aspect 0.5625 and
        // landscape.
        orientation = width > height ? Orientation.landscape : Orientation.portrait;
        // Called after the fields are set, so the layout sees the new size.
        layoutChanged();
    }

    public static Card findCard(List<Card> hand, int rank) {
        for (Card card : hand) {
            // The first card of that rank in hand order; null when there is none.
            if (card.rank == rank) return card;
        }
        return null;
    }

    /**
     * Takes the top of the talon. An empty talon is first refilled from the discard pile under its
     * top card, turned over, each card back to its printed suit.
     */
    public static Card takeFromTalon(List<Card> talon, List<Card> discard, boolean shuffle) {
        // Needs more than one discard, so that the top card stays on the pile.
        if (talon.isEmpty() && discard.size() > 1) {
            // subList is a view, so clearing it below takes those cards out of discard.
            final List<Card> rest = discard.subList(0, discard.size() - 1);
            for (Card card : rest) card.suit = card.secondSuit;
            talon.addAll(rest);
            rest.clear();
            // Cards are taken from the end, so the oldest discard comes first. For example,
            // discard A, B, C, D with D on top keeps D and gives a talon C, B, A, so A is drawn.
            Collections.reverse(talon);
            if (shuffle) Collections.shuffle(talon);
        }
        // null when the talon is still empty.
        return talon.isEmpty() ? null : talon.remove(talon.size() - 1);
    }

    public static Paint fillPaint(int color) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public static Paint textPaint(float size, int color, int shadowColor, Paint.Align align) {
        final Paint paint = fillPaint(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
        // A shadow colour of 0 means no shadow; the shadow scales with the text size.
        if (shadowColor != 0) paint.setShadowLayer(0.1f * size, 0.05f * size, 0.05f * size, shadowColor);
        return paint;
    }

    public static Paint labelPaint(float size, int color, int shadowColor, Paint.Align align) {
        final Paint paint = textPaint(size, color, shadowColor, align);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        return paint;
    }

    /**
     * GameView.refreshControls calls these two: pile controls for the table, top controls for the
     * status page.
     */
    public abstract void addTopControls(List list);
    public abstract void addPileControls(List list);
    public abstract void newGame();
    public abstract void layoutChanged();
    /** Draws the status page; returns milliseconds until the next frame is needed. */
    public abstract float drawStatus(Canvas canvas, float dt, float timeout);
    /** Draws the table and plays; returns milliseconds until the next frame is needed. */
    public abstract float drawTable(Canvas canvas, float dt, boolean touching, float timeout);
    public abstract void endGame();
    public abstract void undo();
    /** Keeps what undo goes back to, before a move of the person's seat. */
    public abstract void remember();
    public abstract String scoreText(int i);
    public abstract boolean addDropTargets(List targets);
    public abstract boolean onTouchDown(float x, float y);
    public abstract void onDragMove(Gesture drag);
    public abstract void onDragEnd(Gesture drag);
    /**
     * Called from the status page's Help button.
     */
    public abstract void buildDialog(DialogBuilder dialog);
    public abstract FocusNavigator.Target currentSelection();
    public abstract boolean activateSelection();
    public abstract void select(Object selection);
    public abstract void refreshState();
}
