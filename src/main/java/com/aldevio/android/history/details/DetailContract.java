package com.aldevio.android.history.details;

/** Contract of the history detail screen. */
public interface DetailContract {

    interface MainView {
        void showSearchError();

        void showInterentError();

        void showNoData();
    }
}
