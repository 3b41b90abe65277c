/*
 * Builds a time line chart of odometer readings from the current car's fuel log and fills the area
 * between the line and the chart bounds. genChart records a date/distance row and a dated point
 * for each entry. It then pads the Y axis by a share of the lowest reading and returns a time
 * chart view. On each call the line colour is picked at random from the HOLO_COLORS entries at
 * indices 0 to 8.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;
import android.graphics.Color;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.ChartData;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.util.Constant;
import com.telderix.mobile.mycarlog.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class OdometerChart implements MyChart {
    private static final String TAG = OdometerChart.class.getName();
    /**
     * Shared by all instances and used only to pick the line colour.
     */
    private static Random rand = new Random();

    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");
    /**
     * genChart appends rows here and nothing clears them, so calling it again on the same instance
     * repeats every reading.
     */
    private List<ChartData> data;

    public OdometerChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        TimeSeries series = new TimeSeries("Odometer");
        List<FuelLog> list = MyApplication.getCar().fuelLog;
        for (FuelLog fuel : list) {
            data.add(new ChartData(sdf.format(fuel.entryDate), Utils.distanceFormatter.format(fuel.odometer)));
            series.add(fuel.entryDate, fuel.odometer);
        }
        // max and min x-y axes
        double nudge = series.getMinY() * 0.4;
        // Pads by 40% of the lowest reading: readings of 10000 and 15000 give a nudge of 4000 and
        // an axis from 6000 to 19000. A lowest reading of 0 gives no padding at all.
        double maxYAxis = series.getMaxY() + nudge;
        double minYAxis = series.getMinY() - nudge;

        // create a dataset containing all series than can be added to a chart.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // add single series to dataset
        dataset.addSeries(series);

        XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
        xySeriesRenderer.setLineWidth(3);
        // nextInt(9) returns a value from 0 to 8, so only the first nine HOLO_COLORS entries can
        // be chosen.
        xySeriesRenderer.setColor(Color.parseColor(Constant.HOLO_COLORS[rand.nextInt(9)]));
        xySeriesRenderer.setDisplayBoundingPoints(true);
        xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        xySeriesRenderer.setPointStrokeWidth(3);

        // BOUNDS_ALL fills between the line and the chart bounds along the whole series. It uses a
        // fixed colour that is separate from the random line colour.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        fill.setColor(Color.parseColor("#FD8C79"));
        xySeriesRenderer.addFillOutsideLine(fill);

        // create a multiple series renderer to customize the chart
        XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
        seriesRenderer.addSeriesRenderer(xySeriesRenderer);
        seriesRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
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
