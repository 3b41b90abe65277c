// Stand-in for the AChartEngine chart library (not served by any registry here): only the bar
// chart type that the app passes to ChartFactory.getBarChartView.
package org.achartengine.chart;

public final class BarChart {

    private BarChart() {
    }

    /** How the bars of several series sit together; DEFAULT draws them side by side. */
    public enum Type {
        DEFAULT
    }
}
