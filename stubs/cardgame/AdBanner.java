/*
 * Both constructor arguments are ignored.
 */
package cardgame;

import android.app.Activity;

/**
 * Stand-in for the ad network's banner, which is not rebuilt: show() counts an ad as shown and
 * shows nothing.
 */
public class AdBanner {
    private int shown;

    public AdBanner(Activity activity, String unitId) { }

    public void show() { ++shown; }

    /** The ads shown so far, plus one. */
    public int count() { return shown + 1; }
}
