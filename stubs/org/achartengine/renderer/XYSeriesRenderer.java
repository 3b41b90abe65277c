// Stand-in for the AChartEngine chart library (not served by any registry here): how one XY
// series is drawn (line width, point markers, value labels, shading under the line).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1;
    private boolean fillPoints;
    private boolean displayBoundingPoints;
    private boolean displayChartValues;
    private PointStyle pointStyle;
    private float pointStrokeWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Points are drawn filled when true, as outlines otherwise. */
    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    /** Stored only; this stand-in always draws every point inside the axis range. */
    public void setDisplayBoundingPoints(boolean displayBoundingPoints) {
        this.displayBoundingPoints = displayBoundingPoints;
    }

    /** When true each point or bar gets its value written next to it. */
    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    /** Marker drawn at each point of a line; null (the default) draws none. */
    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        this.pointStrokeWidth = pointStrokeWidth;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[fills.size()]);
    }

    /** A shaded area between a line series and the bottom of the chart. */
    public static class FillOutsideLine {

        public enum Type {
            /** Shades below the whole line, from its first point to its last. */
            BOUNDS_ALL
        }

        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
