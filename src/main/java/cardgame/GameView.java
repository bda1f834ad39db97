/*
 * Draws the manager's current game on a table-coloured background and, only while resumed,
 * schedules the next frame after the timeout the game returns. current() notices when the manager
 * has replaced its game and attaches the new one to this view and the navigator, so every entry
 * point calls it first. Touches go to the controls first and then to the game as a gesture, and
 * releasing a drag takes an undo snapshot before the game handles the drop. Keys move the focus
 * navigator, which shares the controls list.
 */
package cardgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenvario.base.Button;
import com.zenvario.base.Control;
import com.zenvario.base.FocusNavigator;
import com.zenvario.base.Gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the manager's game: the table or the status page with their controls, a frame at a
 * time, each frame scheduled by the timeout that the game returns. Turns touches into drags and
 * control clicks, and keys into the focus navigator.
 */
public class GameView extends View {
    private static final int tableColor = 0xff1f6b3a;
    /** Milliseconds to the next frame when the game needs none sooner. */
    private static final float idleTimeout = 10000;

    private final FocusNavigator navigator = new FocusNavigator();
    private final List controls = new ArrayList();
    /**
     * Posting this schedules the next onDraw.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() { invalidate(); }
    };
    private GameManager manager;
    private Game game;
    private int[] colors;
    /**
     * The control under the finger at ACTION_DOWN, or null.
     */
    private Control pressed;
    /**
     * A drag the game accepted at touch-down; null otherwise.
     */
    private Gesture gesture;
    private long lastFrame;
    /**
     * True only between resume and pause; onDraw posts frames only then.
     */
    private boolean running;

    public GameView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The navigator works on this very list, so every rebuild is what it navigates.
        navigator.controls = controls;
    }

    /** background, focus and pressed are the controls' colours. */
    public void setup(int background, int focus, int pressed, GameManager manager) {
        // Control.draw receives the colours in this order.
        colors = new int[]{background, focus, pressed};
        this.manager = manager;
        requestFocus();
        current();
    }

    /** The manager's game, joined to this view and its navigator when it is new. */
    private Game current() {
        // Compared by reference: manager.open replaces manager.game, and the new game is taken up
        // here on the next call.
        if (game != manager.game) {
            game = manager.game;
            game.view = this;
            game.listener = navigator;
            navigator.game = game;
            // Before layout the width is 0, and onSizeChanged resizes the game later.
            if (getWidth() > 0) game.resize(getWidth(), getHeight());
            refreshControls();
        }
        return game;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size can arrive before setup gives a manager.
        if (manager == null) return;
        current().resize(w, h);
        refreshControls();
    }

    /** Builds the controls of the table or of the status page with the view's own buttons. */
    void refreshControls() {
        controls.clear();
        // The focused control is gone with the old list.
        navigator.focused = null;
        if (!game.showStatus) {
            game.addPileControls(controls);
        } else if (getWidth() > 0) {
            game.addTopControls(controls);
            addButtons();
        }
        invalidate();
    }

    /** The three games in a row under the game's controls, then Undo and Help. */
    private void addButtons() {
        // The span starts inverted so that the first control sets it; the buttons go 0.03 under
        // the lowest control and run from its left to its right.
        float top = 0, left = 1, right = 0;
        for (Object control : controls) {
            final RectF area = ((Control) control).area;
            top = Math.max(top, area.bottom);
            left = Math.min(left, area.left);
            right = Math.max(right, area.right);
        }
        top += 0.03f;
        // Three buttons with 0.02 gaps fill the span. For example, left 0.1 and right 0.9 give
        // step 0.2733 and buttons 0.2533 wide.
        final float step = (right - left + 0.02f) / 3;
        for (int i = 0; i < 3; ++i) {
            // A final copy for the listener.
            final int index = i;
            controls.add(new Button(new Control.ClickListener() {
                @Override
                public void onClick(Control target, RectF bounds, float x, float y, int value) {
                    // Replaces the manager's game; onTouchEvent calls current() right after the
                    // click, which attaches it.
                    manager.open(index, true);
                }
            }, new RectF(left + i * step, top, left + (i + 1) * step - 0.02f, top + 0.1f),
                    new Button.TextPainter(manager.factories[i].label)));
        }
        top += 0.13f;
        // Undo and Help split the span at its middle with a 0.02 gap.
        final float middle = 0.5f * (left + right);
        controls.add(new Button(new Control.ClickListener() {
            @Override
            public void onClick(Control target, RectF bounds, float x, float y, int value) {
                game.undo();
            }
        }, new RectF(left, top, middle - 0.01f, top + 0.1f), new Button.TextPainter(getResources().getString(Strings.undo))));
        controls.add(new Button(new Control.ClickListener() {
            @Override
            public void onClick(Control target, RectF bounds, float x, float y, int value) {
                game.buildDialog(new DialogBuilder(getContext()));
            }
        }, new RectF(middle + 0.01f, top, right, top + 0.1f), new Button.TextPainter(getResources().getString(Strings.help))));
    }

    public void resume() {
        running = true;
        // Reset so that the first dt after a pause does not include the paused time.
        lastFrame = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        running = false;
        // Drops a frame that is already posted.
        removeCallbacks(frame);
    }

    /** From the table to the status page, and back while a round is in play. */
    public void onBack() {
        final Game game = current();
        // The status page of a finished round stays; otherwise back flips between the table and
        // the status page.
        if (!game.showStatus || !game.roundOver) {
            game.showStatus = !game.showStatus;
            refreshControls();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Game game = current();
        final long now = SystemClock.uptimeMillis();
        // Seconds since the previous frame.
        final float dt = (now - lastFrame) / 1000f;
        lastFrame = now;
        canvas.drawColor(tableColor);
        // The game gets idleTimeout as its default and may return less, with 0 meaning at once.
        final float timeout = game.showStatus ? game.drawStatus(canvas, dt, idleTimeout)
                : game.drawTable(canvas, dt, navigator.shown, idleTimeout);
        for (Object item : controls) {
            final Control control = (Control) item;
            // The focus highlight shows only while keys are in use; a touch hides it.
            control.draw(canvas, getWidth(), colors, navigator.shown && control == navigator.focused, control == pressed);
        }
        // At most one frame stays posted, and none while paused.
        removeCallbacks(frame);
        if (running) postDelayed(frame, (long) timeout);
    }

    private Control controlAt(float x, float y) {
        for (Object control : controls) {
            // Control areas are in width units; bounds turns them into pixels for this width.
            if (((Control) control).bounds(getWidth()).contains(x, y)) return (Control) control;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Game game = current();
        final float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                navigator.shown = false;
                pressed = controlAt(x, y);
                // The game sees only table-page touches that miss every control, and a gesture is
                // kept only when onTouchDown accepts it.
                if (pressed == null && !game.showStatus && game.onTouchDown(x, y)) {
                    gesture = new Gesture(x, y, event.getEventTime());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture != null) {
                    gesture.add(x, y, event.getEventTime());
                    // Moves reach the game only once the gesture counts as a drag.
                    if (gesture.dragging()) game.onDragMove(gesture);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final Control control = pressed;
                pressed = null;
                // A click needs ACTION_UP over the same control that was pressed; a cancel, or
                // sliding off it, drops the click.
                if (control != null && event.getActionMasked() == MotionEvent.ACTION_UP && control == controlAt(x, y)) {
                    control.click(control.bounds(getWidth()), x, y);
                    // The click may have opened another game; this attaches it.
                    current();
                }
                if (gesture != null) {
                    gesture.add(x, y, event.getEventTime());
                    // The snapshot comes first, so undo returns to the state before the drop; this
                    // also runs on ACTION_CANCEL.
                    game.remember();
                    game.onDragEnd(gesture);
                    gesture = null;
                }
                break;
        }
        // Every touch event redraws and is consumed.
        invalidate();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final float width = getWidth();
        // Attaches a new game to the navigator before the navigator is used.
        current();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: navigator.move(width, -1, 0); break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: navigator.move(width, 1, 0); break;
            case KeyEvent.KEYCODE_DPAD_UP: navigator.move(width, 0, -1); break;
            case KeyEvent.KEYCODE_DPAD_DOWN: navigator.move(width, 0, 1); break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                navigator.activate(width);
                // Activation may have opened another game.
                current();
                break;
            default:
                // Other keys get View's default handling.
                return super.onKeyDown(keyCode, event);
        }
        invalidate();
        return true;
    }
}
