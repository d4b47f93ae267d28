/*
 * Signs a user in against a server address they enter. The address is stored and a login request
 * is sent. On success the returned user_api_hash is saved as api_key and the app restarts at
 * MapActivity in a fresh task. Missing fields, a response without a hash, an HTTP error and a
 * network failure each end in a toast and leave the form open.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @BindView(R.id.etServer)
    EditText etServer;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.btnLogin)
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Prefills the server address saved by the last login attempt.
        etServer.setText((String) DataSaver.getInstance(this).load("server_base"));
        btnLogin.setOnClickListener(view -> login());
    }

    private void login() {
        String server = etServer.getText().toString();
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        if (server.equals("") || email.equals("") || password.equals("")) {
            Toast.makeText(this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved before the request, so the entered address is kept even when login fails.
        DataSaver.getInstance(this).save("server_base", server);
        API.get(this).login(email, password).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()) {
                    LoginResult result = response.body();
                    // A 2xx alone is not enough: a body lacking user_api_hash is treated as an
                    // error.
                    if (result != null && result.user_api_hash != null) {
                        DataSaver.getInstance(LoginActivity.this).save("api_key", result.user_api_hash);
                        MainApplication.setApiRegenerationNeeded(true);
                        Intent intent = new Intent(LoginActivity.this, MapActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops every activity below, so
                        // pressing Back on the map cannot return to this login form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(LoginActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // Every non-2xx code, server failures included, is reported as wrong
                    // credentials.
                    Toast.makeText(LoginActivity.this, getString(R.string.login_wrong_email_or_password), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // onFailure covers transport problems such as no network or an unparsable body,
                // not HTTP error codes.
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(LoginActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
