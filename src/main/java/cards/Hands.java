/*
 * A single shared instance, returned by get(), carries the name string id and the avatar drawable
 * id.
 */
package cards;

import com.zenvario.prsi.R;

/** The opponent at the right seat: a name and an avatar. */
public class Hands {
    private static final Hands instance = new Hands();

    public final int name = R.string.handsName;
    public final int avatar = R.drawable.avatar_hands;

    public static Hands get() {
        return instance;
    }
}
