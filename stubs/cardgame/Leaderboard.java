/*
 * Best scores sit in a static map shared by every instance in the process; only scores[0] counts.
 */
package cardgame;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sign-in service's leaderboard, which is not rebuilt: it keeps the best score
 * of seat 0 per leaderboard id in memory and answers each listener on the main thread with
 * that score at rank 1.
 */
public class Leaderboard implements BaseTable.Host {
    private static final Map<String, Long> best = new HashMap<String, Long>();

    private final String id;
    private final List<GameActivity.ScoreListener> listeners = new ArrayList<GameActivity.ScoreListener>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public Leaderboard(String id) {
        this.id = id;
    }

    @Override
    public void addListener(GameActivity.ScoreListener listener) {
        listeners.add(listener);
        answer(listener);
    }

    @Override
    public void update(int[] scores) {
        final Long score = best.get(id);
        if (score == null || scores[0] > score) best.put(id, (long) scores[0]);
        for (GameActivity.ScoreListener listener : listeners) answer(listener);
    }

    private void answer(final GameActivity.ScoreListener listener) {
        final Long score = best.get(id);
        if (score == null) return;
        main.post(new Runnable() {
            @Override
            public void run() { listener.onScores(score, 1, null, null); }
        });
    }
}
