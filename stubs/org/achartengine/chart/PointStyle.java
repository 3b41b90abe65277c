// Stand-in for the AChartEngine chart library (not served by any registry here): the point
// marker shapes the app uses on line charts.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
