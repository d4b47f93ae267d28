/*
 * Forwards loading calls to the host activity, which must be an attached BaseActivity or the cast
 * fails.
 */
package com.aldevio.android.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public void showLoading() {
        ((BaseActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        ((BaseActivity) getActivity()).hideLoading();
    }
}
