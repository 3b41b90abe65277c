/*
 * Builds a time-series line chart of the distance travelled per fuel entry for the application's
 * current car. genChart walks that car's fuel log. For each entry with a positive distance it adds
 * a formatted label pair to the data list and also plots the point, so getData only holds values
 * after genChart has run. The Y axis is padded by half the smallest value, and the points are
 * drawn as red circles joined by a line.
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

public class TripsChart implements MyChart {
    private static final String TAG = TripsChart.class.getName();
    /**
     * Formats each entry date as a three-letter month and a two-digit day for the label list; the
     * chart axis uses its own pattern, passed to ChartFactory.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");
    /**
     * Holds one label/value pair for each plotted point, appended by genChart in fuel-log order;
     * genChart never clears it.
     */
    private List<ChartData> data = new ArrayList<ChartData>();

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        TimeSeries series = new TimeSeries("Trip");
        for (FuelLog fuelLog: MyApplication.getCar().fuelLog) {
            // Entries with a zero or negative distance are left out of both the labels and the
            // series.
            if (fuelLog.distantTravel > 0) {
                data.add(new ChartData(sdf.format(fuelLog.entryDate), Utils.distanceFormatter.format(fuelLog.distantTravel)));
                series.add(fuelLog.entryDate, fuelLog.distantTravel);
            }
        }

        // Pads both ends by half the smallest trip: with trips from 100 to 300 the margin is 50,
        // so the axis runs from 50 to 350.
        double margin = series.getMinY() / 2;
        double maxY = series.getMaxY() + margin;
        double minY = series.getMinY() - margin;
        // Add single series to multiple dataset
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        mDataset.addSeries(series);

        // Renderer
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setLineWidth(2);
        renderer.setColor(Color.RED);
        renderer.setDisplayBoundingPoints(true);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setPointStrokeWidth(3);

        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.addSeriesRenderer(renderer);
        mRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0, 0));    // transparent margin
        // Panning is allowed along the time axis only. The Y range stays fixed at the padded
        // bounds. An empty series has no bounds to pad, so the axis is left to the chart.
        mRenderer.setPanEnabled(true, false);
        if (series.getItemCount() > 0) {
            mRenderer.setYAxisMax(maxY);
            mRenderer.setYAxisMin(minY);
        }
        mRenderer.setShowGrid(true);
        // This pattern formats the dates on the time axis and is separate from the label format in
        // sdf.
        return ChartFactory.getTimeChartView(context, mDataset, mRenderer, "dd-MMM-yyyy");
    }
}
