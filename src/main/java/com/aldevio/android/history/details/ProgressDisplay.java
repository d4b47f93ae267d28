/*
 * Lets a screen show or hide its busy indicator when asked.
 */
package com.aldevio.android.history.details;

public interface ProgressDisplay {
    void showProgress();

    void hideProgress();
}
