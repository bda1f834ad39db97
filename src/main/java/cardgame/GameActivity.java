/*
 * Base for an activity that keeps the link it was started with, hands out a Leaderboard per id,
 * and asks the subclass to refresh the game on every resume.
 */
package cardgame;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.zenvario.base.Assets;

import requests.Request;

/**
 * An activity that hosts a game: loads the assets, hands out leaderboards and reads the link
 * that started it.
 */
public abstract class GameActivity extends Activity {
    public interface ScoreListener {
        void onScores(long score, long rank, long[] scores, String message);
    }

    /** The link that started the activity, or null when there is none. */
    protected Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri link = getIntent().getData();
        // request is null when the intent carries no data.
        request = link != null ? new Request(link.toString()) : null;
    }

    protected void initialize() {
        // Loads the assets together with Sounds.files.
        Assets.initialize(this, Sounds.files);
    }

    public BaseTable.Host getLeaderboard(String id) {
        return new Leaderboard(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first.
        onGameRefresh();
    }

    protected abstract void onGameRefresh();
}
