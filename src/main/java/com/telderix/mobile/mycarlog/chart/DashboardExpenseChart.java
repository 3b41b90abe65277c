/*
 * Builds the dashboard bar chart that compares fuel cost, expenses and services, using the current
 * car's dataList. Each '|'-separated entry becomes one data row and one bar in the series that its
 * type field selects. Each series numbers its own points from 0, so the first entry of each type
 * shares x = 0, which carries the only text label. The three series and the three renderers are
 * added in the same order, which pairs fuel with the pink renderer, expenses with the orange one
 * and services with the blue one.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;
import android.graphics.Color;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.ChartData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DashboardExpenseChart implements MyChart {
    private static final String TAG = DashboardExpenseChart.class.getName();

    private List<ChartData> data;

    public DashboardExpenseChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM/yy");
        XYSeries fuelSeries = new XYSeries("Fuel Cost");
        XYSeries expSeries = new XYSeries("Expenses");
        XYSeries servSeries = new XYSeries("Services");
        List<String> dataList = MyApplication.getCar().dataList;
        String month = null;
        // Each series has its own x counter: entries of type F, E, F put the fuel bars at 0 and 1
        // and the expense bar at 0.
        int x = 0, y = 0, z = 0;
        for (String s : dataList) {
            // entry fields separated by '|': [0]/[1] label parts, [2] type (F/E/other), [3] amount
            final String[] fields = s.split("\\|", -1);
            if (month == null)
                month = fields[1];

            // The -1 split limit keeps trailing empty fields, so "a|b|F|" still gives four fields,
            // with an empty amount. The row label joins the first two fields, so "a|b|F|12.5"
            // gives the label a/b and the value 12.5.
            data.add(new ChartData(fields[0] + "/" + fields[1], fields[3]));

            // The type check ignores case. Any value other than F or E, including an empty one,
            // counts as a service. An amount that is not numeric makes Double.valueOf throw, and
            // an entry with fewer than four fields fails at fields[3].
            if ("F".equalsIgnoreCase(fields[2])) {
                fuelSeries.add(x, Double.valueOf(fields[3]));
                x++;
            } else if ("E".equalsIgnoreCase(fields[2])) {
                expSeries.add(y, Double.valueOf(fields[3]));
                y++;
            } else {
                servSeries.add(z, Double.valueOf(fields[3]));
                z++;
            }
        }

        // create a dataset containing all series than can be added to a chart.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // add single series to dataset
        dataset.addSeries(fuelSeries);
        // This order sets the colour pairing: series i is drawn with the i-th renderer added at
        // the end of the method.
        dataset.addSeries(expSeries);
        dataset.addSeries(servSeries);

        XYSeriesRenderer xyRenderer1 = new XYSeriesRenderer();
        xyRenderer1.setLineWidth(2.0f);
        xyRenderer1.setFillPoints(true);
        xyRenderer1.setColor(Color.parseColor("#FF9AD8")); // pinkish
        xyRenderer1.setDisplayChartValues(true);

        XYSeriesRenderer xyRenderer2 = new XYSeriesRenderer();
        xyRenderer2.setLineWidth(2.0f);
        xyRenderer2.setFillPoints(true);
        xyRenderer2.setColor(Color.parseColor("#F9BD45")); // orange-ish
        xyRenderer2.setDisplayChartValues(true);

        XYSeriesRenderer xyRenderer3 = new XYSeriesRenderer();
        xyRenderer3.setLineWidth(2.0f);
        xyRenderer3.setFillPoints(true);
        xyRenderer3.setColor(Color.parseColor("#56B8D8")); // blue-ish
        xyRenderer3.setDisplayChartValues(true);

        // create a multiple series renderer to customize the chart
        XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
        seriesRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
        seriesRenderer.setPanEnabled(true, false);
        seriesRenderer.setAxesColor(Color.BLACK);
        seriesRenderer.setLabelsColor(Color.BLACK);
        seriesRenderer.setXLabelsColor(Color.BLACK);
        seriesRenderer.setYLabelsColor(0, Color.BLACK);
        seriesRenderer.setYTitle("Amount");
        seriesRenderer.setBarSpacing(1);
        // Bars grow from zero. No upper limit is set, so the top of the axis follows the data.
        seriesRenderer.setYAxisMin(0);
        seriesRenderer.setBarWidth(68);
        seriesRenderer.setShowGrid(true);

        // setup x axes
        seriesRenderer.addXTextLabel(0, "This Month");
        // Zero numeric labels hides the x numbers, so "This Month" at x = 0 is the only label on
        // the axis.
        seriesRenderer.setXLabels(0);

        // These calls must keep the fuel, expense, service order of the dataset above so that each
        // series gets its intended colour.
        seriesRenderer.addSeriesRenderer(xyRenderer1);
        seriesRenderer.addSeriesRenderer(xyRenderer2);
        seriesRenderer.addSeriesRenderer(xyRenderer3);
        return  ChartFactory.getBarChartView(context, dataset, seriesRenderer, BarChart.Type.DEFAULT);
    }
}
