/*
 * PageLayoutHelper is a public class whose body declares nothing.
 */
package tracking;

public class PageLayoutHelper {
}
