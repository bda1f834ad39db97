/*
 * Records the points and timestamps of one touch drag. It marks the touch as a drag once it strays
 * past a distance threshold from where it began, and estimates its speed from the latest samples.
 */
package com.zenvario.base;

import java.util.ArrayList;
import java.util.List;

/** One touch drag: its points in pixels, filled by the view from MotionEvents. */
public class Gesture {
    /** Pixels that a press must move before it becomes a drag. */
    public static float dragThreshold = 20;

    public final List<Vector2> points = new ArrayList<Vector2>();
    private final List<Long> times = new ArrayList<Long>();
    private boolean dragging = false;

    public Gesture(float x, float y, long time) { add(x, y, time); }

    public void add(float x, float y, long time) {
        points.add(new Vector2(x, y));
        times.add(time);
        // Distance is measured from the first point, and once the flag is set it stays on even if
        // the finger returns.
        if (!dragging && last().minus(points.get(0)).length() > dragThreshold) dragging = true;
    }

    /** True once the press moved further than dragThreshold. */
    public boolean dragging() { return dragging; }

    private Vector2 last() { return points.get(points.size() - 1); }
    public float x() { return last().x; }
    public float y() { return last().y; }

    /** Pixels per second over the last tenth of a second, or zero when no time passed. */
    public Vector2 velocity() {
        final int end = points.size() - 1;
        int start = end;
        while (start > 0 && times.get(end) - times.get(start - 1) <= 100) --start;
        final long millis = times.get(end) - times.get(start);
        if (millis <= 0) return new Vector2();
        return last().minus(points.get(start)).times(1000f / millis);
    }
}
