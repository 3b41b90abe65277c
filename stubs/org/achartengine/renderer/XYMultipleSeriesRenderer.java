// Stand-in for the AChartEngine chart library (not served by any registry here): the axes, labels,
// grid, bar layout and axis range of an XY chart.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    // NaN means "not set": the chart then takes that bound from the data.
    private double xAxisMin = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int marginsColor = Color.TRANSPARENT;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private int axesColor = Color.GRAY;
    private int xLabelsColor = Color.GRAY;
    private int[] yLabelsColor = new int[] {Color.GRAY};
    private String yTitle = "";
    private double barSpacing;
    private float barWidth = -1;
    private boolean showGrid;
    private int xLabels = 5;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    /** Colour painted over the whole view behind the chart. */
    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    /** Stored only; the stand-in view does not pan. */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** Colour of the labels of y axis number {@code scale}; the app only uses scale 0. */
    public void setYLabelsColor(int scale, int color) {
        if (scale >= yLabelsColor.length) {
            int[] grown = new int[scale + 1];
            Arrays.fill(grown, Color.GRAY);
            System.arraycopy(yLabelsColor, 0, grown, 0, yLabelsColor.length);
            yLabelsColor = grown;
        }
        yLabelsColor[scale] = color;
    }

    public int getYLabelsColor(int scale) {
        return scale < yLabelsColor.length ? yLabelsColor[scale] : Color.GRAY;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    /** Gap between bar groups, as a fraction of the group width. */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    /** Width of each bar in pixels; until set, bars share the room between x positions. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    /** Text drawn under the x axis at position x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return Collections.unmodifiableMap(xTextLabels);
    }

    /** How many evenly spaced numeric (or date) x labels to draw; 0 draws none. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getXLabels() {
        return xLabels;
    }
}
