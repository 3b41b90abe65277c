// Stand-in for the AChartEngine chart library (not served by any registry here): builds the chart
// views the app shows.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /** Line chart whose x values are dates in milliseconds, labelled with {@code format}. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return GraphicalView.timeChart(context, dataset, renderer, format);
    }

    /** Bar chart: the bars of the series at one x value stand side by side. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return GraphicalView.barChart(context, dataset, renderer, type);
    }

    /** Pie chart with one slice per category, coloured by the renderer at the same position. */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
            DefaultRenderer renderer) {
        return GraphicalView.pieChart(context, dataset, renderer);
    }
}
