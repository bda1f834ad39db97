package cards;

/** Crimson, slate, amber and violet suits, faces at the card's size on the screen. */
public class SmartPlayer extends Player {
    public SmartPlayer(float cardSize) {
        super("smart", cardSize, new int[]{0xffa00020, 0xff304050, 0xffd08000, 0xff602090});
    }
}
