/*
 * Callbacks that DetailPresenter uses to report failed, offline or empty history loads.
 */
package com.aldevio.android.history.details;

public interface DetailContract {

    interface MainView {
        void showSearchError();

        void showInterentError();

        void showNoData();
    }
}
