/*
 * A fixed-size card design whose faces are always 208 pixels wide, the width of the hand image.
 */
package cards;

/** The plain design: red, black, orange and blue suits. */
public class BasicPlayer extends Player {
    public BasicPlayer() {
        super("basic", 208, new int[]{0xffd00000, 0xff000000, 0xffe07000, 0xff0040c0});
    }
}
