/*
 * Callback that receives a chart view built in the background.
 */
package com.telderix.mobile.mycarlog;

import org.achartengine.GraphicalView;

public interface AsyncChart {
  public void setResult(GraphicalView result);
}
