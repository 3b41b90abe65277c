/*
 * Defines what each chart class offers: genChart builds the view and fills the rows that getData
 * then returns.
 */
package com.telderix.mobile.mycarlog.chart;

import android.content.Context;

import com.telderix.mobile.mycarlog.domain.ChartData;

import java.util.List;

import org.achartengine.GraphicalView;

public interface MyChart {
    public List<ChartData> getData();
    /**
     * Implementations such as FuelPriceChart ignore carName and read the car from
     * MyApplication.getCar().
     */
    public GraphicalView genChart(Context context, String carName);
}
