/*
 * Builds a bar chart of the cost of each fill-up in the current car's fuel log, with one bar per
 * entry in log order. genChart walks the log once, filling both the bar series and the rows that
 * getData returns. It then sizes the Y axis around the costs and labels each bar with its entry
 * date. getData has rows only after genChart has run.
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
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CostPerFillUpChart implements MyChart {

    private static final String TAG = CostPerFillUpChart.class.getName();
    /**
     * Shared by all instances; on each genChart call it picks the bar colour from the HOLO_COLORS
     * entries at indices 0 to 8.
     */
    private static Random rand = new Random();
    /**
     * genChart appends rows here and nothing clears them, so each call adds one row per fuel log
     * entry on top of any earlier rows.
     */
    private List<ChartData> data;

    public CostPerFillUpChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");
        XYSeries series = new XYSeries("Cost Per Fill-up");
        List<FuelLog> list = MyApplication.getCar().fuelLog;
        // Bars sit at x = 1..n in log order, and the text labels added further down use the same
        // i+1 positions.
        int x = 1;
        for (FuelLog fuel : list) {
            data.add(new ChartData(sdf.format(fuel.entryDate), Utils.valueFormatter.format(fuel.cost)));
            series.add(x, fuel.cost);
            x++;
        }

        // max and min x-y axes
        double nudge = (series.getMaxY() - series.getMinY()) / 2;
        // Pads by half the spread on each side: costs 40 and 60 give a nudge of 10 and an axis
        // from 30 to 70. With a single entry or equal costs the nudge is 0, so both limits are the
        // same.
        double maxYAxis = series.getMaxY() + nudge;
        double minYAxis = series.getMinY() - nudge;

        // create a dataset containing all series than can be added to a chart.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // add single series to dataset
        dataset.addSeries(series);

        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        xyRenderer.setLineWidth(1.0f);
        xyRenderer.setFillPoints(true);
        xyRenderer.setColor(Color.parseColor(Constant.HOLO_COLORS[rand.nextInt(9)]));
        xyRenderer.setDisplayBoundingPoints(true);
        xyRenderer.setDisplayChartValues(true);

        // create a multiple series renderer to customize the chart
        XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
        seriesRenderer.addSeriesRenderer(xyRenderer);
        seriesRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
        seriesRenderer.setPanEnabled(true, false);
        seriesRenderer.setAxesColor(Color.BLACK);
        seriesRenderer.setLabelsColor(Color.BLACK);
        seriesRenderer.setXLabelsColor(Color.BLACK);
        seriesRenderer.setYLabelsColor(0, Color.BLACK);
        seriesRenderer.setYTitle("Amount");
        seriesRenderer.setBarSpacing(0.5);
        seriesRenderer.setYAxisMax(maxYAxis);
        seriesRenderer.setYAxisMin(minYAxis);
        // Starts the axis just left of the first bar at x = 1 so that bar is not cut off.
        seriesRenderer.setXAxisMin(0.2);
        seriesRenderer.setShowGrid(true);
        for (int i=0; i < list.size(); i++)
            seriesRenderer.addXTextLabel(i+1, sdf.format(list.get(i).entryDate));
        // Zero numeric labels leaves only the date text labels under the bars.
        seriesRenderer.setXLabels(0);

        // return the bar chart
        return ChartFactory.getBarChartView(context, dataset, seriesRenderer, BarChart.Type.DEFAULT);
    }
}
