/*
 * Declares a class with no fields or methods, so it holds no chart logic.
 */
package com.telderix.mobile.mycarlog.chart;

public class DashboardExpenseHoloChart {
}
