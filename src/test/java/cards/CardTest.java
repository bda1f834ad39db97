/*
 * Unit tests of the text forms of cards: encodeHand and parseHand as a round trip with empty
 * slots, parseLenient's letters, and rejection of malformed input.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardTest {
    @Test
    public void encodedHandsComeBackWithTheirEmptySlots() {
        final List<Card> hand = Arrays.asList(new Card(1, 7), null, new Card(3, 12, 0), new Card(0, 1));
        final List<Card> read = new ArrayList<Card>();
        assertTrue(Card.parseHand(Card.encodeHand(hand), read));
        // Null entries come back as empty slots through the round trip.
        assertEquals(hand, read);
        assertEquals("<>", Card.encodeHand(new ArrayList<Card>()));
        assertTrue(Card.parseHand("<>", read));
        // parseHand replaced the four cards left from the round trip, so the list ends empty.
        assertTrue(read.isEmpty());
    }

    @Test
    public void lettersReadInEachSuitGroup() {
        final List<Card> read = new ArrayList<Card>();
        assertTrue(Card.parseLenient("AHNa n", read, 12));
        assertEquals(Arrays.asList(new Card(0, 7), new Card(0, 1), new Card(1, 7), new Card(3, 7), null, new Card(2, 7)), read);
        read.clear();
        assertTrue(Card.parseLenient("LZ", read, 12));
        assertEquals("past the ninth letter: the player rank with the suit of that place", Arrays.asList(new Card(0, 12, 3), new Card(1, 12, 2)), read);
    }

    @Test
    public void malformedInputIsRejected() {
        final List<Card> read = new ArrayList<Card>();
        assertFalse(Card.parseHand("W>", read));
        assertFalse(Card.parseHand("<W", read));
        assertFalse(Card.parseHand("<W;>", read));
        // A rejected parse can leave cards in the list: one is there after the third call.
        assertEquals(1, read.size());
        // The closing bracket does not decode to a card.
        assertNull(Card.decodeCard('>'));
        assertFalse(Card.parseLenient("A{", read, 12));
        assertEquals(Arrays.asList(new Card(0, 7)), read);
    }
}
