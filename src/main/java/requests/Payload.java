/*
 * Wraps a string that getValue returns unchanged.
 */
package requests;

/** What a request brings: the link as text. */
public class Payload {
    private final String value;

    public Payload(String value) { this.value = value; }

    public String getValue() { return value; }
}
