/*
 * Declares PageAdapter, a public class with no members at all.
 */
package pages;

public class PageAdapter {
}
