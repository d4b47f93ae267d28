/*
 * Lists the user's alerts and reloads them from the server each time the screen resumes. Tapping
 * the add button opens the alert editor, and tapping a row opens the editor for that alert.
 * getAlerts reads the stored API key and enqueues a Retrofit call; on success it replaces the
 * adapter's contents, and on failure it shows a snackbar. The inner adapter fills item_alert rows
 * with each alert's name and type.
 */
package com.aldevio.android.tools.alert_data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.tools.alert_data.model.GetAlertsResult;
import com.aldevio.android.tools.alert_data.model.edit_alert.AlertItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsListActivity extends BaseActivity {

    private static final String TAG = AlertsListActivity.class.getSimpleName();

    @BindView(R.id.imageView_back) ImageView ivBack;
    @BindView(R.id.button_add_alert) View vAddAlert;
    @BindView(R.id.listView_alerts) ListView lvAlerts;

    private AlertsAdapter mAdapter;

    /**
     * Only views and click handlers are set up here; the list is filled later from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_list);
        ButterKnife.bind(this);

        mAdapter = new AlertsAdapter(this);
        lvAlerts.setAdapter(mAdapter);

        ivBack.setOnClickListener(view -> onBackPressed());
        vAddAlert.setOnClickListener(view -> startActivity(new Intent(this, AlertsNavigationActivity.class)));
        lvAlerts.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, AlertsNavigationActivity.class);
            // Passes the tapped alert's id so the editor opens that alert rather than an empty
            // one.
            intent.putExtra(AlertsNavigationActivity.EXTRA_ALERT_ID, mAdapter.getItem(position).getId());
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the list is refreshed after returning from
        // the editor, including any alert just added or changed.
        getAlerts();
    }

    private void getAlerts() {
        showLoading();
        // The cast assumes a String was saved under "api_key".
        String apiKey = (String) DataSaver.getInstance(this).load("api_key");
        API.getAlertsApi(this).getAlerts(apiKey, LanguageHelper.getLanguage(this)).enqueue(new Callback<GetAlertsResult>() {
            @Override
            public void onResponse(Call<GetAlertsResult> call, Response<GetAlertsResult> response) {
                // Hides the loading indicator before branching, so it goes away for both
                // successful and error responses.
                hideLoading();
                // A successful status with a null body is handled as an error. clear followed by
                // addAll replaces the rows, so repeated resumes don't stack duplicates.
                if (response.isSuccessful() && response.body() != null) {
                    mAdapter.clear();
                    mAdapter.addAll(response.body().getItems());
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // A 403 gets the permission message. Every other non-success code gets the
                    // generic error.
                    if (response.code() == 403) {
                        showSnackbar(getString(R.string.dontHavePermission), lvAlerts);
                    } else {
                        showSnackbar(getString(R.string.errorHappened), lvAlerts);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAlertsResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                hideLoading();
                showSnackbar(getString(R.string.check_network_connection), lvAlerts);
            }
        });
    }

    /**
     * Starts from an empty ArrayList, which the activity's clear and addAll calls then mutate.
     */
    private static class AlertsAdapter extends ArrayAdapter<AlertItem> {

        AlertsAdapter(Context context) {
            super(context, R.layout.item_alert, new ArrayList<>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a missing row is inflated; a recycled row is reused. Both text views are set on
            // every call, so a recycled row never keeps an earlier alert's text.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_alert, null);
            }
            ((TextView) convertView.findViewById(R.id.textView_alert_name)).setText(getItem(position).getName());
            ((TextView) convertView.findViewById(R.id.textView_alert_type)).setText(getItem(position).getType());
            return convertView;
        }
    }
}
