/*
 * Declares TrackWriter, a public class with an empty body and no state.
 */
package recording;

public class TrackWriter {
}
