/*
 * Declares BarChartView, a public class that holds no state or behavior.
 */
package com.cyratia.share.chart;

public class BarChartView {
}
