/*
 * Creates a new chart instance on each call: getChart maps positions 0 to 6 to chart types, and
 * getDashboardExpense returns a dashboard chart.
 */
package com.telderix.mobile.mycarlog.chart;

public class MyChartFactory {

    public static MyChart getChart(int chartPosition) {
        switch (chartPosition) {
            case 0:
                return new FuelPriceChart();
            case 1:
                return new CostPerFillUpChart();
            case 2:
                return new FuelVolumeChart();
            case 3:
                return new TripsChart();
            case 4:
                return new OdometerChart();
            case 5:
                return new TopServicesChart();
            case 6:
                return new TopExpensesChart();
        }
        // Any other position, including a negative one, gives null, so callers must check the
        // result before calling genChart.
        return null;
    }

    public static MyChart getDashboardExpense() {
        return new DashboardExpenseChart();
    }
}
