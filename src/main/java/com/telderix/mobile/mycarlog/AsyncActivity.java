package com.telderix.mobile.mycarlog;

import com.telderix.mobile.mycarlog.domain.Car;

/**
 * Callback for data loaded in the background
 */
public interface AsyncActivity {
    /**
     * Receives the Car built by GetDataFromDB for the requesting screen.
     */
    public void setResult(Car result);
}
