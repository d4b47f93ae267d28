/*
 * Screen for registering a tracker by name and IMEI. Save checks both fields, then sends them with
 * the stored API key and the current language through the API client, and the asynchronous
 * callback reports the outcome in a toast. A successful response closes the screen. An HTTP error
 * or a network failure leaves it open so the user can retry.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.SimpleResponse;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDeviceActivity extends BaseActivity {

    private static final String TAG = AddDeviceActivity.class.getSimpleName();

    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etImei)
    EditText etImei;
    @BindView(R.id.btnSave)
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ButterKnife.bind(this);

        mBackButton.setOnClickListener(view -> onBackPressed());
        btnSave.setOnClickListener(view -> addDevice());
    }

    private void addDevice() {
        String name = etName.getText().toString();
        String imei = etImei.getText().toString();
        // Both fields must be non-empty, though whitespace-only input passes this check.
        if (name.equals("") || imei.equals("")) {
            Toast.makeText(this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
            return;
        }
        // This is the key saved at login under api_key, and the cast assumes DataSaver stored a
        // String.
        String apiKey = (String) DataSaver.getInstance(this).load("api_key");
        // enqueue runs the request off the main thread and delivers the callbacks on it, so the
        // toasts and finish below can touch the UI directly.
        API.get(this).addDevice(apiKey, LanguageHelper.getLanguage(this), name, imei).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                if (response.isSuccessful()) {
                    SimpleResponse result = response.body();
                    // A 2xx with an empty body still closes the screen, just without the status
                    // toast.
                    if (result != null)
                        Toast.makeText(AddDeviceActivity.this, result.status, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // 403 gets its own permission message, and every other error code shares a
                    // generic one.
                    if (response.code() == 403) {
                        Toast.makeText(AddDeviceActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddDeviceActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(AddDeviceActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
