/*
 * Builds a pie chart of the service names with the highest total cost for the current car.
 * massageData sums the costs for each service name, orders the totals from highest to lowest and
 * keeps at most ten of them. genChart then adds one slice and one getData row per total and
 * colours each slice by its position in HOLO_COLORS.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;
import android.graphics.Color;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.ChartData;
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.util.Constant;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class TopServicesChart implements MyChart {
    private static final String TAG = TopServicesChart.class.getName();
    /**
     * genChart appends rows here and nothing clears them, so a fresh instance holds one row per
     * slice.
     */
    private List<ChartData> data;

    public TopServicesChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        Map<String, Double> map = massageData(MyApplication.getCar().serviceLogs);

        // populate data series
        CategorySeries series = new CategorySeries("Top Service");
        // Slices and rows follow the iteration order of the map returned by sortDescByValue or
        // reduceDataElement.
        for (Map.Entry<String, Double> entry : map.entrySet()){
            series.add(entry.getKey(), entry.getValue());
            data.add(new ChartData(entry.getKey(), Utils.valueFormatter.format(entry.getValue())));
        }

        // one colored renderer per pie slice
        int i = 0;
        DefaultRenderer renderer = new DefaultRenderer();
        // Iterates the same map as the series loop, in the same order, so the n-th slice is drawn
        // with HOLO_COLORS[n].
        for (String s : map.keySet()) {
            SimpleSeriesRenderer sliceRenderer = new SimpleSeriesRenderer();
            sliceRenderer.setColor(Color.parseColor(Constant.HOLO_COLORS[i]));
            renderer.addSeriesRenderer(sliceRenderer);
            i++;
        }
        renderer.setLabelsColor(Color.BLACK);

        return ChartFactory.getPieChartView(context, series, renderer);
    }

    /**
     * Sums costs by serviceName: Oil 30, Tyres 200 and Oil 40 give Oil 70 and Tyres 200. Names
     * must match exactly, so "Oil" and "oil" become two slices.
     */
    private Map<String, Double> massageData(List<ServiceLog> list) {
        Map<String, Double> map = new HashMap<String, Double>();
        for (ServiceLog s : list) {
            if (map.containsKey(s.serviceName)) {
                map.put(s.serviceName, map.get(s.serviceName) + s.cost);
            } else {
                map.put(s.serviceName, s.cost);
            }
        }
        // sort descending by value and get first 10 elements
        Map<String, Double> sorted = Utils.sortDescByValue(map);
        // Ten or fewer totals pass through in sorted order; more are cut by reduceDataElement to a
        // limit of 10.
        return sorted.size() <= 10 ? sorted : Utils.reduceDataElement(sorted, 10);
    }
}
