/*
 * Declares GpsHelper as an empty public class with no members.
 */
package tracking;

public class GpsHelper {
}
