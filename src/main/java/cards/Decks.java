/*
 * Holds one shared instance with the name string id and the avatar drawable id, reached through
 * get().
 */
package cards;

import com.zenvario.prsi.R;

/** The opponent at the left seat (top left with three players): a name and an avatar. */
public class Decks {
    private static final Decks instance = new Decks();

    public final int name = R.string.decksName;
    public final int avatar = R.drawable.avatar_decks;

    public static Decks get() {
        return instance;
    }
}
