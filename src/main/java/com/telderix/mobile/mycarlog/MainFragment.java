package com.telderix.mobile.mycarlog;

/**
 * The lists shown as tabs on the main screen
 */
public interface MainFragment {
    /**
     * Loads the list of the current car
     */
    public void loadData();

    /**
     * Opens the screen that adds an entry to the list
     */
    public void add();
}
