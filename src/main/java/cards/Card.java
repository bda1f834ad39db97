/*
 * Models one playing card with a rank and two suit slots, plus the on-screen state used to animate
 * it and hit-test it. Hands travel as strings. encode packs a card into one char, and encodeHand
 * wraps those chars in angle brackets, with a space for each empty slot. parseHand and decodeCard
 * reverse this, and parseLenient also accepts a letter notation. update is meant to run once per
 * frame: it eases position toward destination while a delay runs, then toward target, and turns
 * angle toward targetAngle.
 */
package cards;

import com.zenvario.base.Vector2;

import java.util.List;

public class Card {
    /**
     * These are shared by every card, so changing them alters all animations; friction is the
     * velocity factor applied per sixtieth of a second, since update raises it to the power 60 *
     * deltaTime.
     */
    public static int maxSpeed = 1500;
    public static float timeScale = 1.0f;
    public static float friction = 0.95f;

    /**
     * encode stores secondSuit as an offset from suit, so a card survives a round trip only with
     * suits 0 to 3 and rank 0 to 15.
     */
    public int suit = 1, secondSuit = 1, rank = 7;

    public boolean faceDown = false;
    public Vector2 position = new Vector2(), target = new Vector2(), velocity = new Vector2();
    public float angle = 0, targetAngle = 0;
    public Vector2 jitter = new Vector2((float)Math.random() * 0.1f - 0.05f, (float)Math.random() * 0.1f - 0.05f);
    public float angleOffset = (float)Math.random() * 16 - 8; // used for hit testing
    public int weight = 0;
    public float delay = 0; // used in animations
    /**
     * While set, update moves the card here during the delay phase, and clears it once the card
     * reaches it or is already there.
     */
    public Vector2 destination = null;
    public Card(int suit, int rank, int secondSuit) { this.suit = suit; this.secondSuit = secondSuit; this.rank = rank; }
    public Card(int suit, int rank) { this.suit = suit; this.secondSuit = this.suit; this.rank = rank; }

    /**
     * Accepts only '<', one char per slot, then '>'; a space yields a null slot and any other char
     * must decode. The list is cleared first, so after a false return it may still hold the slots
     * read before the bad char; "<>" gives an empty list and true.
     */
    public static boolean parseHand(String str, List<Card> destination) {
        destination.clear();
        if (str == null)
            return false;

        int n = str.length();
        if (n < 2)
            return false;
        if (str.charAt(0) != '<')
            return false;
        if (str.charAt(n - 1) != '>')
            return false;

        for (int i = 1; i < n - 1; ++i) {
            final char c = str.charAt(i);
            Card card;
            if (c == ' ')
                card = null;
            else {
                card = decodeCard(c);
                if (card == null)
                    return false;
            }

            destination.add(card);
        }
        return true;
    }

    // Parses an encoded hand, or else the letter notation; letters past the ninth of a suit get maxPlayerRank as rank
    public static boolean parseLenient(String str, List<Card> destination, int maxPlayerRank) {
        // If it is already encoded, just do the decoding.
        if (parseHand(str, destination))
            return true;
        // parseHand has already cleared the list, so the letter pass starts empty.
        if (str == null)
            return false;

        // Four letter groups of 13: 'A'-'M', 'N'-'Z', 'a'-'m', 'n'-'z'. groupSuits gives each
        // group's suit, so 'a' is suit 3 and 'n' is suit 2.
        final char groupStarts[] = new char[] { 'A', 'N', 'a', 'n' };
        final int groupSuits[] = new int[] { 0, 1, 3, 2 };

        int suit, secondSuit, rank;
        for (int i = 0, n = str.length(); i < n; ++i) {
            final char c = str.charAt(i);

            if (c == ' ') {
                destination.add(null);
                continue;
            }

            // When no group contains c, group runs past the last group, and that pass sets suit 4,
            // which returns false.
            for (int group = 0; ; ++group)
            {
                if (group < groupStarts.length && (c < groupStarts[group] || c >= groupStarts[group] + 13)) continue;

                if (group < groupStarts.length) {
                    // Offsets 0 to 8 give ranks 7 to 15, except offset 7, whose rank 14 becomes 1,
                    // so 'H' is suit 0 rank 1. Offsets 9 to 12 pick the second suit through
                    // groupSuits, so 'k' is suit 3 with second suit 1.
                    if (c - groupStarts[group] < 9) {
                        suit = groupSuits[group];
                        rank = c - groupStarts[group] + 7;
                        if (rank == 14) { rank = 1; secondSuit = suit; } else
                            secondSuit = suit; }
                    else { suit = groupSuits[group]; secondSuit = groupSuits[c - groupStarts[group] - 9]; rank = maxPlayerRank; }
                } else { rank = 0; suit = 4; secondSuit = 4; }

                // A maxPlayerRank of 0 also fails here; entries added before the failing char stay
                // in the list.
                if (suit >= 4 || rank == 0)
                    return false;

                destination.add(new Card(suit, rank, secondSuit));
                break;
            }
        }

        return true;
    }

    public static String encodeHand(List<Card> list) {
        if (list == null || list.size() == 0)
            return "<>";

        final char cardsArr[] = new char[1 + 1 + list.size()];

        cardsArr[0] = '<';
        cardsArr[list.size() + 1] = '>';
        for (int i = 0; i < list.size(); ++i)
        {
            final Card c = list.get(i);
            cardsArr[1 + i] = c == null ? ' ' : c.encode();
        }

        return new String(cardsArr);
    }

    /**
     * Reverses encode. For example, suit 2, rank 10, second suit 0 encodes as 64 + 10 + 32 + 128 =
     * 234. Then 234 - 64 = 170 gives rank 170 & 15 = 10, suit (170 >> 4) & 3 = 2 and offset 170 >>
     * 6 = 2, so the second suit is (2 + 2) & 3 = 0.
     */
    public static Card decodeCard(char c) {
        if (c < 64) return null;

        c -= 64;
        final int rank = c & 15;
        c >>= 4;
        final int suit1 = c & 3; c >>= 2;
        if (c > 3) return null;    // only two bits remain for the second suit offset
        final int suit2 = (c + suit1) & 3;
        return new Card(suit1, rank, suit2);
    }
    /**
     * Returns true while a delay is pending, the card is moving or it is turning. A delay at least
     * as long as the frame uses the whole frame and returns early. Otherwise the leftover time
     * drives the rest: a 0.03 delay in a 0.05 frame leaves 0.02.
     */
    public boolean update(float deltaTime) {
        boolean animate = false;
        deltaTime *= timeScale;
        if (delay > 0) {
            if (delay >= deltaTime) {
                if (destination != null && !position.isEqual(destination)) {
                    if (deltaTime > 0.5f * timeScale) deltaTime = timeScale * 0.001f;
                    deltaTime = Math.min(deltaTime, timeScale * 0.05f);
                    final Vector2 d = new Vector2(destination.minus(position));
                    if (d.length() > deltaTime * maxSpeed) {
                        d.setLength(maxSpeed);
                        if (velocity.length() > 5) {
                            velocity.scale((float) Math.pow(friction, 60 * deltaTime));
                            position.add(velocity.times(deltaTime));
                            if (maxSpeed > velocity.length())
                                position.add(d.times((deltaTime * (maxSpeed - velocity.length())) / maxSpeed));
                            if (velocity.length() < 5) velocity.set(0, 0);
                        } else position.add(d.times(deltaTime));
                    } else {
                        position.set(destination.x, destination.y);
                        velocity.set(0, 0);
                        destination = null;
                    }
                } else destination = null;
                // The delay counts down by the clamped step, so a very long frame shortens it by
                // only 0.001 times timeScale.
                delay -= deltaTime;
                return true;
            } else
                deltaTime -= delay;
            delay = 0;
        }

        // a very long frame advances only a tiny step
        if (deltaTime > 0.5f * timeScale) deltaTime = timeScale * 0.001f;
        // With timeScale 1, a 0.1 s frame is capped to 0.05, so at maxSpeed 1500 a card moves at
        // most 75 units per frame.
        deltaTime = Math.min(deltaTime, timeScale * 0.05f);
        if (!position.isEqual(target)) {
            animate = true;
            final Vector2 d = new Vector2(target.minus(position));
            // d becomes a heading of length maxSpeed. A velocity above 5, which update only decays
            // or zeroes, is applied first, and only the speed it leaves unused goes toward target.
            // At velocity 1000, a third of a full step goes toward target.
            if (d.length() > deltaTime * maxSpeed) {
                d.setLength(maxSpeed);
                if (velocity.length() > 5) {
                    velocity.scale((float) Math.pow(friction, 60 * deltaTime));
                    position.add(velocity.times(deltaTime));
                    if (maxSpeed > velocity.length())
                        position.add(d.times((deltaTime * (maxSpeed - velocity.length())) / maxSpeed));
                    if (velocity.length() < 5) velocity.set(0, 0);
                } else position.add(d.times(deltaTime));
            } else {
                position.set(target.x, target.y);
                velocity.set(0, 0);
                animate = false;
            }
        }

        if (angle != targetAngle) {
            // Turns 240 per second and snaps once within one step; a 0.05 step turns 12.
            if (Math.abs(angle - targetAngle) < deltaTime * 240) angle = targetAngle;
            else {
                angle += ((angle < targetAngle) ? 1 : -1) * (deltaTime * 240);
                return true;
            }
        }
        return animate;
    }
    public boolean sameAs(final Card c) { return secondSuit == c.secondSuit && suit == c.suit && rank == c.rank; }
    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        return sameAs((Card) other);
    }
    /**
     * Mixes the same three fields that sameAs compares, so equal cards hash alike.
     */
    @Override public int hashCode() { return (suit * 16 + rank) * 8 + secondSuit; }

    /**
     * Rotates the point's offset from position by angle, adding angleOffset when useOffset is set.
     * It then tests the rotated coordinates against sizeX and sizeY, which therefore act as
     * half-extents around position.
     */
    public boolean hitTest(float x, float y, float sizeX, float sizeY, boolean useOffset) {
        final float x1 = x - position.x;
        final float y1 = y - position.y;
        final float angleOffset = this.angle + (useOffset ? this.angleOffset : 0);
        final float sinA = (float) Math.sin(Math.toRadians(angleOffset)),
            cosA = (float) Math.cos(Math.toRadians(angleOffset));
        return Math.abs(cosA * x1 + sinA * y1) < sizeX &&
                Math.abs(cosA * y1 - sinA * x1) < sizeY;
    }

    // rank in the low four bits, suit above it, offset of the second suit in the top bits
    public char encode() {
        return (char) (64 + rank + 16 * suit + 64 * ((secondSuit + 4 - suit) & 3));
    }

    @Override
    public String toString() {
        return Integer.toString(rank) + "\u2665\u2660\u2666\u2663".charAt(suit & 3);
    }
}
