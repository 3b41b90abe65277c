/*
 * Builds a pie chart of the expense names with the highest total cost for the current car.
 * massageData sums the costs for each name, orders the totals from highest to lowest and keeps at
 * most ten of them. genChart then turns each total into a slice and a getData row, and gives each
 * slice a HOLO_COLORS entry by its position.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;
import android.graphics.Color;

import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.domain.ChartData;
import com.telderix.mobile.mycarlog.domain.ExpenseLog;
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

public class TopExpensesChart implements MyChart {
    private static final String TAG = TopExpensesChart.class.getName();
    private List<ChartData> data;

    public TopExpensesChart() {
        data = new ArrayList<ChartData>();
    }

    @Override
    public List<ChartData> getData() {
        return data;
    }

    @Override
    public GraphicalView genChart(Context context, String name) {
        Map<String, Double> map = massageData(MyApplication.getCar().expenseLogs);

        // populate data series
        CategorySeries series = new CategorySeries("Top Service");
        // Slices and rows follow the iteration order of the map that massageData returns, which
        // comes from sortDescByValue or reduceDataElement.
        for (Map.Entry<String, Double> entry : map.entrySet()){
            series.add(entry.getKey(), entry.getValue());
            data.add(new ChartData(entry.getKey(), Utils.valueFormatter.format(entry.getValue())));
        }

        // one colored renderer per pie slice
        int i = 0;
        DefaultRenderer renderer = new DefaultRenderer();
        // Walks the same map as the series loop, in the same order, so slice n gets
        // HOLO_COLORS[n]; the indices run from 0 to the number of names minus one.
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
     * Totals the cost for each expense name: entries Tolls 5, Parking 3 and Tolls 7 give Tolls 12
     * and Parking 3. Names must match exactly, so a difference in case or spacing makes a separate
     * slice.
     */
    private Map<String, Double> massageData(List<ExpenseLog> list) {
        Map<String, Double> map = new HashMap<String, Double>();
        for (ExpenseLog ex : list) {
            if (map.containsKey(ex.name)) {
                map.put(ex.name, map.get(ex.name) + ex.cost);
            } else {
                map.put(ex.name, ex.cost);
            }
        }
        // sort descending by value and get first 10 elements
        Map<String, Double> sorted = Utils.sortDescByValue(map);
        // A map of ten or fewer entries is returned as sorted; a larger one is cut by
        // reduceDataElement with a limit of 10.
        return sorted.size() <= 10 ? sorted : Utils.reduceDataElement(sorted, 10);
    }
}
