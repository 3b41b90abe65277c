// Stand-in for the AChartEngine chart library (not served by any registry here): the colour one
// series or pie slice is drawn in.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
