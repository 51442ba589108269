/*
 * MyScrollView is an empty public class; it holds no state or behavior.
 */
package com.cyratia.widgets;

public class MyScrollView {
}
