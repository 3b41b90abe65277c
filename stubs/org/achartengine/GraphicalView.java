// Stand-in for the AChartEngine chart library (not served by any registry here): a view that keeps
// the series and draws them plainly, as lines and points, bars, or pie slices.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Draws its chart itself in onDraw. The private factories fix one of three kinds, and onDraw sends
 * pie charts to drawPie and the other two kinds to drawXY. drawXY works out the axis ranges from
 * the series and renderer, lays out the plot area and labels, then hands each series to drawLine
 * or drawBars, all sharing the same two paints. Unlike AChartEngine, whose view can zoom and pan
 * on touch and draws a legend and chart title, this stub does none of these.
 */
public class GraphicalView extends View {
    private static final int TIME = 0;
    private static final int BAR = 1;
    private static final int PIE = 2;
    /**
     * Always five y labels, whereas AChartEngine takes the count from the renderer's setYLabels.
     */
    private static final int Y_LABELS = 5;

    private final int kind;
    private final XYMultipleSeriesDataset xyDataset;
    private final XYMultipleSeriesRenderer xyRenderer;
    private final String dateFormat;
    private final BarChart.Type barType;
    private final CategorySeries pieSeries;
    private final DefaultRenderer pieRenderer;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat numberFormat = new DecimalFormat("#,##0.##");

    private GraphicalView(Context context, int kind, XYMultipleSeriesDataset xyDataset,
            XYMultipleSeriesRenderer xyRenderer, String dateFormat, BarChart.Type barType,
            CategorySeries pieSeries, DefaultRenderer pieRenderer) {
        super(context);
        this.kind = kind;
        this.xyDataset = xyDataset;
        this.xyRenderer = xyRenderer;
        this.dateFormat = dateFormat;
        this.barType = barType;
        this.pieSeries = pieSeries;
        this.pieRenderer = pieRenderer;
        // Label text is a fixed 12 dp here; AChartEngine sizes it from the renderer's labels text
        // size instead.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    static GraphicalView timeChart(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, TIME, dataset, renderer, format, null, null, null);
    }

    static GraphicalView barChart(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, BAR, dataset, renderer, null, type, null, null);
    }

    static GraphicalView pieChart(Context context, CategorySeries series, DefaultRenderer renderer) {
        return new GraphicalView(context, PIE, null, null, null, null, series, renderer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (kind == PIE) {
            drawPie(canvas);
        } else {
            drawXY(canvas);
        }
    }

    private void drawPie(Canvas canvas) {
        double total = 0;
        for (int i = 0; i < pieSeries.getItemCount(); i++) {
            total += Math.max(0, pieSeries.getValue(i));
        }
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) * 0.35f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(pieRenderer.getLabelsColor());
        float start = -90;
        for (int i = 0; i < pieSeries.getItemCount(); i++) {
            float sweep = (float) (Math.max(0, pieSeries.getValue(i)) / total * 360);
            paint.setColor(colorAt(pieRenderer, i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float lx = cx + (float) Math.cos(middle) * radius * 1.1f;
            float ly = cy + (float) Math.sin(middle) * radius * 1.1f;
            textPaint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(pieSeries.getCategory(i), lx, ly, textPaint);
            start += sweep;
        }
    }

    private void drawXY(Canvas canvas) {
        XYMultipleSeriesRenderer r = xyRenderer;
        canvas.drawColor(r.getMarginsColor());

        // Axis range: from the data, then replaced by whatever the renderer sets.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (int s = 0; s < xyDataset.getSeriesCount(); s++) {
            XYSeries series = xyDataset.getSeriesAt(s);
            if (series.getItemCount() > 0) {
                minX = Math.min(minX, series.getMinX());
                maxX = Math.max(maxX, series.getMaxX());
                minY = Math.min(minY, series.getMinY());
                maxY = Math.max(maxY, series.getMaxY());
            }
        }
        if (kind == BAR && minX <= maxX) {
            // Half a step on each side so the outer bars fit, and room down (or up) to 0.
            minX -= 0.5;
            maxX += 0.5;
            minY = Math.min(minY, 0);
            maxY = Math.max(maxY, 0);
        }
        // With no points at all there is nothing to place, so the axes stay at 0 to 1 (the app
        // derives its axis range from the data, which gives absurd bounds for an empty series).
        boolean hasData = minX <= maxX;
        // Only the minimum x is taken from the renderer; a maximum x set on it is ignored here,
        // unlike AChartEngine, which honours setXAxisMax.
        if (hasData && isFinite(r.getXAxisMin())) {
            minX = r.getXAxisMin();
        }
        if (hasData && isFinite(r.getYAxisMin())) {
            minY = r.getYAxisMin();
        }
        if (hasData && isFinite(r.getYAxisMax())) {
            maxY = r.getYAxisMax();
        }
        double[] xRange = fixRange(minX, maxX);
        double[] yRange = fixRange(minY, maxY);

        // Plot area, leaving room for the y labels on the left and x labels below.
        float textHeight = textPaint.getTextSize();
        float widestLabel = 0;
        for (int i = 0; i < Y_LABELS; i++) {
            widestLabel = Math.max(widestLabel, textPaint.measureText(formatY(yTick(yRange, i))));
        }
        widestLabel = Math.min(widestLabel, getWidth() / 3f);
        String yTitle = r.getYTitle();
        boolean hasTitle = yTitle != null && yTitle.length() > 0;
        float top = textHeight * (hasTitle ? 2.5f : 1);
        RectF plot = new RectF(widestLabel + textHeight, top,
                getWidth() - textHeight, getHeight() - textHeight * 2);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        // Y labels and horizontal grid lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        textPaint.setColor(r.getYLabelsColor(0));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < Y_LABELS; i++) {
            double value = yTick(yRange, i);
            float y = toY(value, yRange, plot);
            canvas.drawText(formatY(value), plot.left - textHeight / 2, y + textHeight / 3, textPaint);
            if (r.isShowGrid()) {
                // Grid lines are always light grey in this stub, whereas AChartEngine draws them
                // in the renderer's grid colour.
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }

        // X labels: the renderer's text labels, else evenly spaced numbers or dates.
        textPaint.setColor(r.getXLabelsColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = plot.bottom + textHeight * 1.3f;
        Map<Double, String> textLabels = r.getXTextLabels();
        if (!textLabels.isEmpty()) {
            for (Map.Entry<Double, String> label : textLabels.entrySet()) {
                if (label.getKey() >= xRange[0] && label.getKey() <= xRange[1]) {
                    float x = toX(label.getKey(), xRange, plot);
                    canvas.drawText(label.getValue(), x, labelY, textPaint);
                    drawVerticalGrid(canvas, x, plot);
                }
            }
        } else if (r.getXLabels() > 0) {
            SimpleDateFormat dates = kind == TIME ? new SimpleDateFormat(dateFormat) : null;
            // Fewer labels than asked for when that many would not fit side by side.
            float labelWidth = textPaint.measureText(formatX(xRange[1], dates));
            int count = Math.min(r.getXLabels(), 1 + (int) (plot.width() / (1.6f * labelWidth)));
            for (int i = 0; i < count; i++) {
                double value = count == 1 ? (xRange[0] + xRange[1]) / 2
                        : xRange[0] + (xRange[1] - xRange[0]) * i / (count - 1);
                float x = toX(value, xRange, plot);
                String text = formatX(value, dates);
                // The end labels lean inwards so they stay inside the view.
                textPaint.setTextAlign(count > 1 && i == 0 ? Paint.Align.LEFT
                        : count > 1 && i == count - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(text, x, labelY, textPaint);
                drawVerticalGrid(canvas, x, plot);
            }
        }

        if (hasTitle) {
            textPaint.setColor(r.getLabelsColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(yTitle, textHeight / 2, textHeight * 1.5f, textPaint);
        }

        // The data, clipped to the axis range.
        canvas.save();
        canvas.clipRect(plot);
        for (int s = 0; s < xyDataset.getSeriesCount(); s++) {
            XYSeries series = xyDataset.getSeriesAt(s);
            SimpleSeriesRenderer sr = s < r.getSeriesRendererCount()
                    ? r.getSeriesRendererAt(s) : new XYSeriesRenderer();
            XYSeriesRenderer xysr = sr instanceof XYSeriesRenderer
                    ? (XYSeriesRenderer) sr : new XYSeriesRenderer();
            if (kind == BAR) {
                drawBars(canvas, series, s, sr.getColor(), xysr, xRange, yRange, plot);
            } else {
                drawLine(canvas, series, sr.getColor(), xysr, xRange, yRange, plot);
            }
        }
        canvas.restore();

        // Axes on the left and bottom of the plot.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(r.getAxesColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    }

    private void drawLine(Canvas canvas, XYSeries series, int color, XYSeriesRenderer sr,
            double[] xRange, double[] yRange, RectF plot) {
        int n = series.getItemCount();
        if (n == 0) {
            return;
        }
        Integer[] order = byX(series);
        float density = getResources().getDisplayMetrics().density;
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            float x = toX(series.getX(order[i]), xRange, plot);
            float y = toY(series.getY(order[i]), yRange, plot);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        for (XYSeriesRenderer.FillOutsideLine fill : sr.getFillOutsideLine()) {
            Path area = new Path(line);
            area.lineTo(toX(series.getX(order[n - 1]), xRange, plot), plot.bottom);
            area.lineTo(toX(series.getX(order[0]), xRange, plot), plot.bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill.getColor());
            canvas.drawPath(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(sr.getLineWidth() * density);
        canvas.drawPath(line, paint);

        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float radius = Math.max(2, sr.getPointStrokeWidth()) * density;
        for (int i = 0; i < n; i++) {
            float x = toX(series.getX(i), xRange, plot);
            float y = toY(series.getY(i), yRange, plot);
            if (sr.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(density);
                canvas.drawCircle(x, y, radius, paint);
            }
            if (sr.isDisplayChartValues()) {
                canvas.drawText(formatY(series.getY(i)), x, y - radius - 2 * density, textPaint);
            }
        }
    }

    private void drawBars(Canvas canvas, XYSeries series, int seriesIndex, int color,
            XYSeriesRenderer sr, double[] xRange, double[] yRange, RectF plot) {
        int seriesCount = Math.max(1, xyDataset.getSeriesCount());
        float barWidth = xyRenderer.getBarWidth();
        if (barWidth <= 0) {
            // Without a set width, each x step holds one group of bars plus the spacing.
            float step = (float) (plot.width() / (xRange[1] - xRange[0]));
            barWidth = (float) (step / (1 + xyRenderer.getBarSpacing())) / seriesCount;
        }
        float groupWidth = barWidth * seriesCount;
        float base = toY(Math.max(yRange[0], Math.min(yRange[1], 0)), yRange, plot);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < series.getItemCount(); i++) {
            float left = toX(series.getX(i), xRange, plot) - groupWidth / 2 + barWidth * seriesIndex;
            float y = toY(series.getY(i), yRange, plot);
            canvas.drawRect(left, Math.min(y, base), left + barWidth, Math.max(y, base), paint);
            if (sr.isDisplayChartValues()) {
                canvas.drawText(formatY(series.getY(i)), left + barWidth / 2,
                        Math.min(y, base) - textPaint.getTextSize() / 3, textPaint);
            }
        }
    }

    private void drawVerticalGrid(Canvas canvas, float x, RectF plot) {
        if (xyRenderer.isShowGrid()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }

    private static Integer[] byX(final XYSeries series) {
        Integer[] order = new Integer[series.getItemCount()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(series.getX(a), series.getX(b));
            }
        });
        return order;
    }

    /** A usable [min, max]: swapped if reversed, widened if empty, 0 to 1 if not finite. */
    private static double[] fixRange(double min, double max) {
        if (!isFinite(min) || !isFinite(max) || !isFinite(max - min)) {
            return new double[] {0, 1};
        }
        if (min > max) {
            double t = min;
            min = max;
            max = t;
        }
        if (min == max) {
            return new double[] {min - 1, max + 1};
        }
        return new double[] {min, max};
    }

    private static boolean isFinite(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    private static double yTick(double[] yRange, int i) {
        return yRange[0] + (yRange[1] - yRange[0]) * i / (Y_LABELS - 1);
    }

    private String formatY(double value) {
        return numberFormat.format(value);
    }

    private String formatX(double value, SimpleDateFormat dates) {
        return dates != null ? dates.format(new Date((long) value)) : numberFormat.format(value);
    }

    private static float toX(double x, double[] xRange, RectF plot) {
        return plot.left + (float) ((x - xRange[0]) / (xRange[1] - xRange[0]) * plot.width());
    }

    private static float toY(double y, double[] yRange, RectF plot) {
        return plot.bottom - (float) ((y - yRange[0]) / (yRange[1] - yRange[0]) * plot.height());
    }

    private static int colorAt(DefaultRenderer renderer, int index) {
        int count = renderer.getSeriesRendererCount();
        return count == 0 ? Color.GRAY : renderer.getSeriesRendererAt(index % count).getColor();
    }
}
