package com.aldevio.android.history.details;

/** Activity that shows a progress indicator while history data loads. */
public interface ProgressDisplay {
    void showProgress();

    void hideProgress();
}
