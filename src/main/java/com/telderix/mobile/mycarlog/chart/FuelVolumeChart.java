/*
 * Builds a time line chart of the fuel volume at each fill-up for the current car. genChart reads
 * the fuel log once, adding a date-labelled row formatted with volumeFormatter and a point at each
 * entry date. It then pads the Y axis and returns a time chart view. Unlike the price chart, the
 * padding here comes from the smallest volume, not from the spread.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;
import android.graphics.Color;

import com.telderix.mobile.mycarlog.MyApplication;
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

public class FuelVolumeChart implements MyChart {
    private static final String TAG = FuelVolumeChart.class.getName();

    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");
    /**
     * genChart appends rows here and nothing clears them, so a fresh instance gives exactly one
     * row per fuel log entry.
     */
    private List<ChartData> data;

    public FuelVolumeChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        TimeSeries series = new TimeSeries("Fuel Volume");
        List<FuelLog> list = MyApplication.getCar().fuelLog;
        for (FuelLog fuel : list) {
            data.add(new ChartData(sdf.format(fuel.entryDate), Utils.volumeFormatter.format(fuel.fuel)));
            series.add(fuel.entryDate, fuel.fuel);
        }
        // max and min x-y axes
        double nudge = series.getMinY() / 2;
        // Pads by half the smallest volume: volumes 20 and 50 give a nudge of 10 and an axis from
        // 10 to 60. The lower limit is therefore half the minimum, which stays above zero when all
        // volumes are positive.
        double maxYAxis = series.getMaxY() + nudge;
        double minYAxis = series.getMinY() - nudge;

        // create a dataset containing all series than can be added to a chart.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // add single series to dataset
        dataset.addSeries(series);

        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        xyRenderer.setLineWidth(2);
        xyRenderer.setColor(Color.RED);
        xyRenderer.setDisplayBoundingPoints(true);
        xyRenderer.setPointStyle(PointStyle.CIRCLE);
        xyRenderer.setPointStrokeWidth(3);

        // create a multiple series renderer to customize the chart
        XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
        seriesRenderer.addSeriesRenderer(xyRenderer); // add dataset to renderer
        seriesRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
        // No axis or label colours are set in this chart, so they keep the renderer's defaults.
        seriesRenderer.setPanEnabled(true, false);
        seriesRenderer.setYAxisMax(maxYAxis);
        seriesRenderer.setYAxisMin(minYAxis);
        seriesRenderer.setShowGrid(true);

        return ChartFactory.getTimeChartView(context, dataset, seriesRenderer, "dd-MMM-yyyy");
    }
}
