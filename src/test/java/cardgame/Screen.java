/*
 * Drives MainActivity in Robolectric tests the way a device would. start launches it from a plain
 * launcher intent or from a link, and key and drag send input and then run frames. frames advances
 * the main looper in 16 ms steps and draws only when the view is dirty. Reflection reads private
 * fields so tests can inspect the view, the table and the hands. saveRound stores a round's
 * entries under "state" plus the player count.
 */
package cardgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cards.Card;

import com.zenvario.prsi.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Starts MainActivity as Android would and runs its frames as a screen does: a draw when invalidated. */
public final class Screen {
    private Screen() { }

    public static MainActivity start(String link) {
        // A null link launches the activity as from the home screen; any other link is opened as a
        // VIEW intent with that URI.
        final Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup carries the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static Object field(Object owner, String name) {
        // Searches the class and then each superclass, so inherited private fields are found too;
        // a name found nowhere fails the test with an AssertionError.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    public static GameView view(Activity activity) { return (GameView) field(activity, "gameView"); }
    /**
     * The table is the game held by the activity's gameController field.
     */
    public static CardGameTable table(Activity activity) { return (CardGameTable) ((GameManager) field(activity, "gameController")).game; }
    public static List hand(CardGameTable table, int seat) { return (List) ((List) field(table, "hands")).get(seat); }
    public static List pile(CardGameTable table, String name) { return (List) field(table, name); }

    /** Lets the frame loop run for that long; returns the last frame drawn. */
    public static Bitmap frames(Activity activity, long millis) {
        final View view = view(activity);
        final Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(screen);
        // Steps 16 ms at a time, about 60 frames a second, so 50 ms runs 4 steps and 1500 ms runs
        // 94. A step with no invalidation leaves the bitmap as it was.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (view.isDirty()) view.draw(canvas);
        }
        return screen;
    }

    /** A finger pressed at one point and moved in steps to another. */
    public static void drag(Activity activity, float fromX, float fromY, float toX, float toY) {
        final View view = view(activity);
        final long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Sends ten moves 20 ms apart, each a tenth of the way, then lifts the finger at 400 ms.
        for (int i = 1; i <= 10; ++i) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        frames(activity, 50);
    }

    public static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(activity, 50);
    }

    /** Cards as suit, rank pairs, in the saved rounds' code. */
    public static String cards(int... suitRank) {
        final List<Card> list = new ArrayList<Card>();
        // Reads the arguments in pairs, so an odd count throws when the last suit has no rank.
        for (int i = 0; i < suitRank.length; i += 2) list.add(new Card(suitRank[i], suitRank[i + 1]));
        return Card.encodeHand(list);
    }

    /** Saves a round in play, seat 0 to act, unused live cards on the pile, that the next start of that game restores. */
    public static void saveRound(int players, int unused, String talon, String discard, String... hands) {
        // Each entry carries its own key as key=value text, because a set keeps no order.
        final Set<String> state = new HashSet<String>();
        state.add("talon=" + talon);
        state.add("odhoz=" + discard);
        // hands needs at least as many entries as players, one per seat starting from 0.
        for (int i = 0; i < players; ++i) state.add("ruka" + i + "=" + hands[i]);
        state.add("canPass=0");
        state.add("unused=" + unused);
        // commit writes at once, so the next start reads the saved round.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("state" + players, state).commit();
    }
}
