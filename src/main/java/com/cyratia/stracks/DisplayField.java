/*
 * Declares DisplayField in the app package, with no fields or methods.
 */
package com.cyratia.stracks;

public class DisplayField {
}
