/*
 * Builds a time line chart of the fuel price at each fill-up for the current car, placing each
 * point at its entry date. genChart reads the fuel log once to fill both the time series and the
 * rows that getData returns. It then pads the Y axis around the price range. Rows use a short
 * month-day label, while the axis labels use the day-month-year pattern passed to the chart view.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;
import android.graphics.Color;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.R;
import com.telderix.mobile.mycarlog.domain.ChartData;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FuelPriceChart implements MyChart {
    private static final String TAG = FuelPriceChart.class.getName();

    /**
     * Formats row labels as a three-letter month, a dash and a two-digit day in the device's
     * default locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");
    /**
     * genChart appends rows here and nothing clears them.
     */
    private List<ChartData> data;

    public FuelPriceChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        TimeSeries series = new TimeSeries("Fuel Price");
        List<FuelLog> list = MyApplication.getCar().fuelLog;
        for (FuelLog fuel : list) {
            data.add(new ChartData(sdf.format(fuel.entryDate), Utils.valueFormatter.format(fuel.price)));
            series.add(fuel.entryDate, fuel.price);
        }
        // max and min x-y axes
        double nudge = (series.getMaxY() - series.getMinY()) / 2;
        // Pads by half the price spread on each side: prices 1.20 and 1.60 give a nudge of 0.20
        // and an axis from 1.00 to 1.80. A single price, or several equal prices, give a nudge of
        // 0 and equal limits.
        double maxYAxis = series.getMaxY() + nudge;
        double minYAxis = series.getMinY() - nudge;

        // create a dataset containing all series than can be added to a chart.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // add single series to dataset
        dataset.addSeries(series);

        XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
        xySeriesRenderer.setLineWidth(3);
        // The colour comes from the app's resources through the application context, not through
        // the context passed in.
        xySeriesRenderer.setColor(MyApplication.getContext().getResources().getColor(R.color.Purple));
        xySeriesRenderer.setDisplayBoundingPoints(true);
        xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        xySeriesRenderer.setPointStrokeWidth(3);

        // create a multiple series renderer to customize the chart
        XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
        seriesRenderer.addSeriesRenderer(xySeriesRenderer);
        seriesRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
        // Panning works only horizontally, so the Y range stays fixed at the padded limits.
        seriesRenderer.setPanEnabled(true, false);
        seriesRenderer.setAxesColor(Color.BLACK);
        seriesRenderer.setLabelsColor(Color.BLACK);
        seriesRenderer.setXLabelsColor(Color.BLACK);
        seriesRenderer.setYLabelsColor(0, Color.BLACK);
        seriesRenderer.setYAxisMax(maxYAxis);
        seriesRenderer.setYAxisMin(minYAxis);
        seriesRenderer.setShowGrid(true);

        return ChartFactory.getTimeChartView(context, dataset, seriesRenderer, "dd-MMM-yyyy");
    }
}
