/*
 * Declares MyViewPager as a public class whose body is empty.
 */
package com.cyratia.widgets;

public class MyViewPager {
}
