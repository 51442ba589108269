/*
 * ThemeColors is declared as a public class with no fields or methods.
 */
package pages;

public class ThemeColors {
}
