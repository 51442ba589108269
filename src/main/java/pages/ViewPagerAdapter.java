/*
 * Declares ViewPagerAdapter as an empty public class with no members.
 */
package pages;

public class ViewPagerAdapter {
}
