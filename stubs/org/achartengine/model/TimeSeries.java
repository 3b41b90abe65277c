// Stand-in for the AChartEngine chart library (not served by any registry here): an XY series
// whose x values are dates, kept as milliseconds since the epoch.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add((double) x.getTime(), y);
    }
}
