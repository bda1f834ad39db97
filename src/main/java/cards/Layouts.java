/*
 * One instance, created when the class loads and returned by get(), holds the name string id and
 * the avatar drawable id.
 */
package cards;

import com.zenvario.prsi.R;

/** The opponent at the seat opposite, and the narrator of the help: a name and an avatar. */
public class Layouts {
    private static final Layouts instance = new Layouts();

    public final int name = R.string.layoutsName;
    public final int avatar = R.drawable.avatar_layouts;

    public static Layouts get() {
        return instance;
    }
}
