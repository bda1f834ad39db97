/*
 * Reads the animation scale and the sound switch from the preferences on every call, so a changed
 * preference applies at once; missing keys give 1 and true.
 */
package cardgame;

import android.app.Activity;
import android.content.SharedPreferences;

/** Sound ("zvuk") and animation speed ("animace") from the preferences. */
public class Settings implements Game.Animator {
    private final SharedPreferences prefs;

    public Settings(Activity activity, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public float animScale() {
        return prefs.getFloat("animace", 1);
    }

    @Override
    public boolean soundEnabled() {
        return prefs.getBoolean("zvuk", true);
    }
}
