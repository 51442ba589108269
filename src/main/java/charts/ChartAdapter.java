/*
 * Declares ChartAdapter as an empty public class without fields or methods.
 */
package charts;

public class ChartAdapter {
}
