/*
 * Shows the signed-in account's email and plan. On creation it requests user data with the stored
 * API key and the current language. A successful body fills both text views; otherwise the problem
 * is reported in a toast.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetUserDataResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountActivity extends BaseActivity {

    private static final String TAG = MyAccountActivity.class.getSimpleName();

    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvPlan)
    TextView tvPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        ButterKnife.bind(this);

        mBackButton.setOnClickListener(view -> onBackPressed());
        // Runs on each creation, so the data is fetched again whenever the activity is recreated.
        getUserData();
    }

    private void getUserData() {
        String apiKey = (String) DataSaver.getInstance(this).load("api_key");
        // Retrofit delivers these callbacks on the main thread, which is why onResponse sets the
        // views directly.
        API.get(this).getUserData(apiKey, LanguageHelper.getLanguage(this)).enqueue(new Callback<GetUserDataResult>() {
            @Override
            public void onResponse(Call<GetUserDataResult> call, Response<GetUserDataResult> response) {
                if (response.isSuccessful()) {
                    GetUserDataResult result = response.body();
                    // A 2xx with an empty body counts as an error and leaves both fields unset.
                    if (result != null) {
                        tvEmail.setText(result.email);
                        tvPlan.setText(result.plan);
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(MyAccountActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // 403 shows the permission message, and every other failing code shows the
                    // generic one.
                    if (response.code() == 403) {
                        Toast.makeText(MyAccountActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyAccountActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserDataResult> call, Throwable t) {
                // Network or parsing failures never reach onResponse; they end here with a
                // connectivity hint.
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(MyAccountActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
