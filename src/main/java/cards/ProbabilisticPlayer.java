package cards;

/** Four colours, or red and black only, faces at the card's size on the screen. */
public class ProbabilisticPlayer extends Player {
    public ProbabilisticPlayer(float cardSize, boolean fourColors) {
        super("probabilistic", cardSize, fourColors ? new int[]{0xffd00000, 0xff008000, 0xff0050d0, 0xff000000}
                : new int[]{0xffd00000, 0xff000000, 0xffd00000, 0xff000000});
    }
}
