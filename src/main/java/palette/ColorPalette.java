/*
 * ColorPalette is a public class that declares no fields or methods.
 */
package palette;

public class ColorPalette {
}
