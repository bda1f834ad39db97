/*
 * Schedules and plays the table's sounds. Each played card queues a random one of the three card
 * sounds behind that card's delay. update, called with the elapsed seconds, counts the delays down
 * and plays each due sound through the SoundPool that Assets holds.
 */
package cardgame;

import cards.Card;

import com.zenvario.base.Assets;
import com.zenvario.prsi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The table's sounds, by their index among the sounds that Assets loads: three card sounds, then
 * the ends of a round (won, out, lost).
 */
public class Sounds {
    static final int[] files = {R.raw.card1, R.raw.card2, R.raw.card3, R.raw.won, R.raw.out, R.raw.lost};

    /** Card sounds waiting for their card's delay: {seconds left, index}. */
    private final List<float[]> pending = new ArrayList<float[]>();

    public void playCard(Card card) {
        pending.add(new float[]{card.delay, randomId()});
    }

    /**
     * Gives 0, 1 or 2, the index of one of the card sounds.
     */
    public int randomId() {
        return (int) (Math.random() * 3);
    }

    /** 0 won, 1 out, 2 lost. */
    public int idFor(int result) {
        return 3 + result;
    }

    public void reset() {
        pending.clear();
    }

    public void update(float dt, float volume) {
        // Walks backwards so that removing a due sound does not skip the entry after it.
        for (int i = pending.size() - 1; i >= 0; --i) {
            final float[] sound = pending.get(i);
            sound[0] -= dt;
            if (sound[0] <= 0) {
                Assets.soundPool.play(Assets.get().soundId((int) sound[1]), volume, volume, 1, 0, 1);
                pending.remove(i);
            }
        }
    }
}
