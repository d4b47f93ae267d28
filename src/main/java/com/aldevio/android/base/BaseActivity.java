/*
 * Base activity giving subclasses a long snackbar, one reusable blocking progress dialog and a
 * builder for pager fragment tags.
 */
package com.aldevio.android.base;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mLoadingDialog;

    public void showSnackbar(String message, View anchor) {
        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
    }

    public void showLoading() {
        // Created once on first use and kept; setCancelable(false) stops back presses from
        // dismissing it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setIndeterminate(true);
            mLoadingDialog.setCancelable(false);
        }
        // Repeated calls leave a dialog that is already on screen alone.
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading never ran or the dialog is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /** The tag FragmentPagerAdapter gives the fragment at position of the pager viewId. */
    public String makeFragmentName(int viewId, int position) {
        // For example, viewId 7 and position 2 give android:switcher:7:2.
        return "android:switcher:" + viewId + ":" + position;
    }
}
