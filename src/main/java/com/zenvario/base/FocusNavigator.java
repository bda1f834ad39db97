/*
 * Moves a keyboard focus across the view's controls and the game's drop targets, and activates
 * whatever it rests on. move gathers every candidate as a Target with pixel bounds, starts from
 * the focused control or the game's current selection, and picks the nearest candidate ahead by a
 * weighted score. activate clicks the focused control or asks the game to play its selection. game
 * and controls must be set before either method is called.
 */
package com.zenvario.base;

import android.graphics.RectF;

import cardgame.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * D-pad and keyboard focus over the view's controls and the game's targets. The game calls
 * onFocus with a control, one of its own items or null.
 */
public class FocusNavigator {
    /** Something that takes the focus, and where it lies in pixels. */
    public static class Target {
        public final Game owner;
        public final Object item;
        public final RectF bounds;

        public Target(Game owner, Object item, RectF bounds) {
            this.owner = owner;
            this.item = item;
            this.bounds = bounds;
        }
    }

    public Game game;
    public List controls;
    /** The focused control, or null when the focus is on a game item or nowhere. */
    public Control focused;
    /** The focus is shown: a key was pressed since the last touch. */
    public boolean shown;

    public void onFocus(Object item) {
        // Any item that is not a control, including null, clears focused, and the game still
        // receives that item.
        focused = item instanceof Control ? (Control) item : null;
        game.select(item);
    }

    private List targets(float width) {
        final List targets = new ArrayList();
        // Controls come first, so when there is no starting point the focus lands on the first
        // control. The game's targets are added only while the status page is hidden.
        for (Object control : controls) targets.add(new Target(game, control, ((Control) control).bounds(width)));
        if (!game.showStatus) game.addDropTargets(targets);
        return targets;
    }

    /** Moves the focus to the nearest target in the direction dx, dy (one of them 0, the other 1 or -1). */
    public void move(float width, int dx, int dy) {
        shown = true;
        final List targets = targets(width);
        final Target from = focused != null ? new Target(game, focused, focused.bounds(width))
                : game.showStatus ? null : game.currentSelection();
        if (from == null) {
            if (!targets.isEmpty()) onFocus(((Target) targets.get(0)).item);
            return;
        }
        Target best = null;
        float bestScore = Float.MAX_VALUE;
        for (Object item : targets) {
            final Target target = (Target) item;
            final float x = target.bounds.centerX() - from.bounds.centerX();
            final float y = target.bounds.centerY() - from.bounds.centerY();
            final float along = x * dx + y * dy;
            // Targets off the direction's line count twice their distance from it.
            final float score = along + 2 * Math.abs(dx != 0 ? y : x);
            // Only targets strictly ahead count, and a tie keeps the earlier target. Moving right
            // from 100,100, a target at 200,100 scores 100 and one at 150,140 scores 50 + 80 =
            // 130, so the first wins. With no target ahead, the focus stays where it is.
            if (along > 0 && score < bestScore) {
                best = target;
                bestScore = score;
            }
        }
        if (best != null) onFocus(best.item);
    }

    /** Clicks the focused control, or plays the game's selection. */
    public boolean activate(float width) {
        shown = true;
        if (focused != null) {
            final RectF bounds = focused.bounds(width);
            focused.click(bounds, bounds.centerX(), bounds.centerY());
            return true;
        }
        if (game.showStatus) return false;
        game.remember();
        return game.activateSelection();
    }
}
