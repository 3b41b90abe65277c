/*
 * Tests the chart screen and the chart classes behind it. logs seeds three fill-ups, three service
 * logs and three expenses on fixed dates. The screen tests open ChartActivity from the main menu,
 * drive the chart type spinner by calling its listener directly, and then idle so the background
 * load completes. eachChartsRows builds the seven charts from MyChartFactory and compares each
 * one's label and value rows, newest first. The remaining tests cover the Utils sort and reduce
 * helpers and how a spinner position maps to the data type to load.
 */
package com.telderix.mobile.mycarlog;

import static com.telderix.mobile.mycarlog.TestUtil.menu;
import static com.telderix.mobile.mycarlog.TestUtil.next;
import static com.telderix.mobile.mycarlog.TestUtil.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.telderix.mobile.mycarlog.chart.MyChartFactory;
import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.domain.ChartData;
import com.telderix.mobile.mycarlog.util.Utils;

import org.achartengine.GraphicalView;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /**
     * A fixed noon date keeps labels such as "Mar-01" independent of the day the tests run.
     */
    private static final DateTime DAY = new DateTime(2024, 3, 1, 12, 0);

    /**
     * Three fill-ups, three service logs and three expenses for the current car
     */
    private static void logs() {
        // The fill-ups are ten days apart, with odometer gaps of 500 and 600. The service logs and
        // the expenses both use item 1 twice and item 3 once, so per-item totals are sums: 50 + 60
        // = 110 and 5 + 4 = 9.
        long carId = MyApplication.getCar().id;
        TestUtil.fillUp(carId, DAY.toDate(), 1000, 40, 1.5, "F");
        TestUtil.fillUp(carId, DAY.plusDays(10).toDate(), 1500, 30, 1.6, "F");
        TestUtil.fillUp(carId, DAY.plusDays(20).toDate(), 2100, 45, 1.4, "F");
        TestUtil.serviceLog(carId, 1, DAY.toDate(), 900, 50);
        TestUtil.serviceLog(carId, 3, DAY.plusDays(1).toDate(), 901, 200);
        TestUtil.serviceLog(carId, 1, DAY.plusDays(2).toDate(), 902, 60);
        TestUtil.expense(carId, 1, DAY.toDate(), 5);
        TestUtil.expense(carId, 3, DAY.plusDays(1).toDate(), 7.5);
        TestUtil.expense(carId, 1, DAY.plusDays(2).toDate(), 4);
    }

    /**
     * Flattens chart rows to "label=value" strings so a whole chart can be compared in one
     * assertion.
     */
    private static List<String> rows(List<ChartData> data) {
        List<String> rows = new ArrayList<>();
        for (ChartData row : data) {
            rows.add(row.label + "=" + row.value);
        }
        return rows;
    }

    @Test
    public void chartScreenShowsChartAndItsTable() {
        MainActivity main = startMain();
        logs();
        main = TestUtil.backToMain();
        menu(main, R.id.action_chart);
        ChartActivity charts = next(main, ChartActivity.class);
        LinearLayout chartLayout = charts.findViewById(R.id.chart_linear_layout);
        ListView table = charts.findViewById(R.id.chart_listview);
        // the first chart, fuel price, loads when the screen opens
        assertTrue(chartLayout.getChildAt(0) instanceof GraphicalView);
        assertEquals(3, table.getAdapter().getCount());

        Spinner type = charts.findViewById(R.id.chart_spinner_chart_type);
        type.setSelection(1);
        // Position 1 is the cost chart. Its listener is called directly after setSelection so the
        // load starts at once.
        type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1);
        // The refresh item is shown while the load runs and hidden once idle lets it complete.
        MenuItem refresh = charts.mMenu.findItem(R.id.action_refresh);
        assertTrue(refresh.isVisible());
        TestUtil.idle();
        assertFalse(refresh.isVisible());

        assertEquals(1, chartLayout.getChildCount());
        assertEquals(View.VISIBLE, table.getVisibility());
        List<String> costs = new ArrayList<>();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            costs.add(((ChartData) table.getAdapter().getItem(i)).value);
        }
        // Each cost is volume times price for one fill-up, newest first: 45 * 1.4 = 63, 30 * 1.6 =
        // 48 and 40 * 1.5 = 60.
        assertEquals(Arrays.asList("63.00", "48.00", "60.00"), costs);

        // the type changes again before the load ends: one chart stays
        type.getOnItemSelectedListener().onItemSelected(type, null, 2, 2);
        // This is the second of two back-to-back changes. After idle the layout must still hold a
        // single chart, not one per started load.
        type.getOnItemSelectedListener().onItemSelected(type, null, 3, 3);
        TestUtil.idle();
        assertEquals(1, chartLayout.getChildCount());
    }

    @Test
    public void emptyTableIsHidden() {
        MainActivity main = startMain();
        menu(main, R.id.action_chart);
        ChartActivity charts = next(main, ChartActivity.class);
        Spinner type = charts.findViewById(R.id.chart_spinner_chart_type);
        // Position 6 is chosen with no logs added in this test, so its table has no rows and must
        // be hidden with GONE.
        type.getOnItemSelectedListener().onItemSelected(type, null, 6, 6);
        TestUtil.idle();
        assertEquals(View.GONE, charts.findViewById(R.id.chart_listview).getVisibility());
    }

    @Test
    public void eachChartsRows() {
        startMain();
        logs();
        // Each log table is loaded for the current car before the charts are built; the returned
        // Car objects are not kept.
        FuelLogDB fuel = new FuelLogDB(MyApplication.getContext());
        fuel.open();
        fuel.getRecords("" + MyApplication.getCar().id);
        fuel.close();
        ServiceLogDB services = new ServiceLogDB(MyApplication.getContext());
        services.open();
        services.getRecords("" + MyApplication.getCar().id);
        services.close();
        ExpenseLogDB expenses = new ExpenseLogDB(MyApplication.getContext());
        expenses.open();
        expenses.getRecords("" + MyApplication.getCar().id);
        expenses.close();

        List<List<String>> rows = new ArrayList<>();
        // Each of indexes 0 to 6 gives a chart whose genChart must return a GraphicalView; its
        // rows are read after it is generated.
        for (int i = 0; i < 7; i++) {
            com.telderix.mobile.mycarlog.chart.MyChart chart = MyChartFactory.getChart(i);
            assertTrue(chart.genChart(MyApplication.getContext(), "") instanceof GraphicalView);
            rows.add(rows(chart.getData()));
        }
        assertEquals(Arrays.asList("Mar-21=1.40", "Mar-11=1.60", "Mar-01=1.50"), rows.get(0));
        assertEquals(Arrays.asList("Mar-21=63.00", "Mar-11=48.00", "Mar-01=60.00"), rows.get(1));
        assertEquals(Arrays.asList("Mar-21=45.000", "Mar-11=30.000", "Mar-01=40.000"), rows.get(2));
        // The distance rows are odometer differences, 2100 - 1500 = 600 and 1500 - 1000 = 500. The
        // first fill-up has nothing before it, so this chart has two rows where the others have
        // three.
        assertEquals(Arrays.asList("Mar-21=600.0", "Mar-11=500.0"), rows.get(3));
        assertEquals(Arrays.asList("Mar-21=2,100.0", "Mar-11=1,500.0", "Mar-01=1,000.0"), rows.get(4));
        // The service and expense charts total per item, largest first: item 3's 200 against 50 +
        // 60 = 110, and 5 + 4 = 9 against 7.5.
        assertEquals(Arrays.asList("Air Filter=200.00", "Engine Oil=110.00"), rows.get(5));
        assertEquals(Arrays.asList("Parking=9.00", "Toll=7.50"), rows.get(6));
    }

    @Test
    public void topEntriesSortedAndReduced() {
        Map<String, Double> totals = new HashMap<>();
        totals.put("a", 5d);
        totals.put("b", 50d);
        totals.put("c", 20d);
        totals.put("d", 1d);
        // sortDescByValue orders the keys by descending value: b 50, c 20, a 5, d 1.
        Map<String, Double> sorted = Utils.sortDescByValue(totals);
        assertEquals(Arrays.asList("b", "c", "a", "d"), new ArrayList<>(sorted.keySet()));

        // With a limit of 3, reduceDataElement keeps the first two entries and merges the rest
        // into "Others": 5 + 1 = 6.
        Map<String, Double> reduced = Utils.reduceDataElement(sorted, 3);
        Map<String, Double> expected = new LinkedHashMap<>();
        expected.put("b", 50d);
        expected.put("c", 20d);
        expected.put("Others", 6d);
        assertEquals(expected, reduced);
    }

    @Test
    public void chartTypeChoosesTheLoad() {
        // The activity is built with new, outside the Robolectric lifecycle, just to call
        // getDataType. Positions 0 and 4 both map to "1", 5 to "3", 6 to "5" and 7 to "7".
        ChartActivity charts = new ChartActivity();
        assertEquals("1", charts.getDataType(0));
        assertEquals("1", charts.getDataType(4));
        assertEquals("3", charts.getDataType(5));
        assertEquals("5", charts.getDataType(6));
        assertEquals("7", charts.getDataType(7));
    }
}
