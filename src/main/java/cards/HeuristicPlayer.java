/*
 * A card design whose face width follows the given card size, with a minimum of 32 pixels.
 */
package cards;

/** Red, green, yellow and brown suits, faces at the card's size on the screen. */
public class HeuristicPlayer extends Player {
    public HeuristicPlayer(float cardSize) {
        super("heuristic", cardSize, new int[]{0xffc00030, 0xff007000, 0xffb09000, 0xff703000});
    }
}
