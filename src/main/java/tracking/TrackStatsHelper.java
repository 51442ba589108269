/*
 * Declares TrackStatsHelper as a public class with no fields or methods.
 */
package tracking;

public class TrackStatsHelper {
}
