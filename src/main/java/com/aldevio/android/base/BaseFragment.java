package com.aldevio.android.base;

import android.support.v4.app.Fragment;

/** Common fragment behaviour: the loading dialog of its {@link BaseActivity}. */
public abstract class BaseFragment extends Fragment {

    public void showLoading() {
        ((BaseActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        ((BaseActivity) getActivity()).hideLoading();
    }
}
