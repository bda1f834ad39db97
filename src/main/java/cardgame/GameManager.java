/*
 * Holds the three game factories, the index of the current one and the game it made last, which
 * GameView reads through the game field. open records the index, writes the "dvahraci" preference,
 * and builds the game with fresh options that point back to this manager, so that BaseTable.undo
 * can call reopen. onResult switches games from a link.
 */
package cardgame;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

/** Makes the game that is shown, by the two-, three- and four-player factories. */
public class GameManager {
    public abstract static class GameFactory {
        public final String id, label;

        public GameFactory(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public abstract Game create(Resources res, Game.GameOptions options, SharedPreferences prefs, boolean continuePrevious);
    }

    private final Resources resources;
    private final AdBanner ads;
    private final SharedPreferences prefs;
    final GameFactory[] factories;
    private int current;
    Game game;

    public GameManager(Resources resources, AdBanner ads, SharedPreferences prefs, GameFactory two,
                       GameFactory three, GameFactory four, int first) {
        this.resources = resources;
        this.ads = ads;
        this.prefs = prefs;
        // Indexes 0, 1 and 2 stand for two, three and four players; GameView's buttons use the
        // same indexes.
        factories = new GameFactory[]{two, three, four};
        // A game exists from construction on, so refresh always has one.
        open(first, true);
    }

    public static String twoPlayerLabel(Resources res) { return res.getString(Strings.twoPlayers); }
    public static String threePlayerLabel(Resources res) { return res.getString(Strings.threePlayers); }
    public static String fourPlayerLabel(Resources res) { return res.getString(Strings.fourPlayers); }

    /** Makes the game of that factory; it deals a new round when deal is set and none is saved. */
    Game open(int index, boolean deal) {
        current = index;
        // True only for index 0, and written with apply before the factory runs.
        prefs.edit().putBoolean("dvahraci", index == 0).apply();
        final GameFactory factory = factories[index];
        // deal reaches the factory as its last argument; the new game replaces the previous one
        // here.
        return game = factory.create(resources, new Game.GameOptions(factory.label, ads, this), prefs, deal);
    }

    /** The same game again, from its saved round. */
    Game reopen() {
        return open(current, false);
    }

    /** Opens the game whose id is the link's last path segment, unless it is the one shown. */
    public void onResult(String value) {
        // A link whose last segment matches no factory, or only the current one, changes nothing.
        final String id = Uri.parse(value).getLastPathSegment();
        for (int i = 0; i < factories.length; ++i) {
            if (factories[i].id.equals(id) && i != current) open(i, true);
        }
    }

    public void refresh() {
        game.refreshState();
    }
}
