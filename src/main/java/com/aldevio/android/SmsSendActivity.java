/*
 * Loads a user's SMS-capable devices and message templates, then sends a typed message as an SMS
 * command to the devices the user checks. Loading is a chain of three requests: send-command data
 * first, then GPRS templates, whose success installs the device checkbox dropdown and its
 * listeners and then requests SMS templates for the spinner. The checked device ids live in
 * sms_devices_ids, which the row checkboxes change and the send button reads. If any of the three
 * loading requests fails, returns a non-success code or has an empty body, the screen shows an
 * error and leaves through onBackPressed, with a permission message for 403.
 */
package com.aldevio.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetUserGprsTemplatesResult;
import com.aldevio.android.api.responses.GetUserSmsTemplatesResult;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.custom.SameSelectionSpinner;
import com.aldevio.android.models.SendCommandDevice;
import com.aldevio.android.models.UserGprsTemplate;
import com.aldevio.android.models.UserSmsTemplate;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsSendActivity extends BaseActivity {

    /**
     * Log tag for this screen, the plain class name.
     */
    static final String TAG = SmsSendActivity.class
            .getSimpleName();

    @BindView(R.id.rl_mainLayout)
    RelativeLayout mainLayout;
    @BindView(R.id.et_message)
    EditText messageEt;

    @BindView(R.id.sss_template)
    SameSelectionSpinner sssTemplate;
    @BindView(R.id.actv_deviceName)
    AutoCompleteTextView actvDeviceName;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.send)
    View send;
    StringBuilder sb;

    ArrayList<String> sms_devices_titles = new ArrayList<>();
    /**
     * Ids of the devices the user has checked. Row checkboxes add and remove entries, the send
     * button reads them, and getView reads them to restore checks; the contains test before adding
     * keeps an id from being stored twice.
     */
    ArrayList<Integer> sms_devices_ids = new ArrayList<>();
    /**
     * Replaced by the server's list once loaded, with a "no template" entry inserted at index 0.
     */
    ArrayList<UserGprsTemplate> gprs_templates = new ArrayList<>();
    /**
     * Replaced by the server's SMS template list once loaded, also with the placeholder at index
     * 0.
     */
    ArrayList<UserSmsTemplate> sms_templates = new ArrayList<>();

    /**
     * Holds the first response; its devices_sms list backs the device dropdown adapter.
     */
    SendCommandData mData;
    UserGprsTemplate gprsSelectedTemplate;
    /**
     * Read when the activity object is constructed, before onCreate runs, and passed as the key to
     * every API call here.
     */
    final String api_key = (String) DataSaver.getInstance(this).load("api_key");



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms_send);
        // Views must be bound before setupDeviceAct and the click listeners below, since both use
        // the bound fields.
        ButterKnife.bind(this);
        // Starts the asynchronous loading chain; the layout is already shown while the data
        // arrives.
        setupDeviceAct();


        back.setOnClickListener(v -> onBackPressed());


        send.setOnClickListener(v -> {
            // Joined only for logging, e.g. ids [12, 7] become "12,7".
            String s = TextUtils.join(",", sms_devices_ids);
            Integer[] integers = convertIntegers(sms_devices_ids);

            // Only an exactly empty message is refused here; a message of spaces passes on to the
            // request.
            if(messageEt.getText().toString().equals("")){
                Toast.makeText(this, getString(R.string.message_is_empty), Toast.LENGTH_LONG).show();
            } else {
                Log.d("Devices info", s);
                Log.d("send_INFO", " Frequency: " + 1 + " unit: " + "minute" + " Message: " + messageEt.getText().toString() + " Array: " + s);
                // The frequency 1 and unit "minute" are fixed values; only the message text and
                // the checked ids come from the user.
                API.get(SmsSendActivity.this).sendSmsCommand(api_key, LanguageHelper.getUserLanguage(SmsSendActivity.this), 1, "minute", messageEt.getText().toString(), integers).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only code 200 counts as success; any other code, including other 2xx
                        // codes, shows the error toast and keeps the screen open.
                        if (response.code() == 200) {
                            Toast.makeText(SmsSendActivity.this, "Command sent successfully!", Toast.LENGTH_LONG).show();
                            // Closes the screen once the command has been accepted.
                            finish();
                        } else {
                            Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the screen stays open, so the message and checked
                        // devices are kept for another try.
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });


    }


    /**
     * First step of loading: fetches send-command data, stores it in mData, then nests the GPRS
     * template request inside its success branch so the device adapter is built only when both
     * answers are in hand.
     */
    private void setupDeviceAct() {
        API.get(this).getSendCommandData(api_key, LanguageHelper.getUserLanguage(this)).enqueue(new Callback<SendCommandData>() {
            @Override
            public void onResponse(Call<SendCommandData> call, Response<SendCommandData> response) {
                Log.d(TAG, "onResponse: ");

                if (response.isSuccessful()) {
                    SendCommandData result = response.body();

                    if (result != null) {

                        // Stored in the field so the nested callback below can read devices_sms.
                        mData = result;

                        API.get(SmsSendActivity.this).getUserGprsTemplates(api_key, LanguageHelper.getUserLanguage(SmsSendActivity.this))
                                .enqueue(new Callback<GetUserGprsTemplatesResult>() {
                                    @Override
                                    public void onResponse(Call<GetUserGprsTemplatesResult> call, Response<GetUserGprsTemplatesResult> response) {
                                        Log.d(TAG, "onResponse: ");

                                        if (response.isSuccessful()) {
                                            GetUserGprsTemplatesResult result = response.body();

                                            if (result != null) {
                                                // Takes the server's list object itself, so the
                                                // placeholder inserted next goes into that list.
                                                gprs_templates = result.items.user_gprs_templates.data;

                                                // Empty "no template" entry at the top of the list
                                                UserGprsTemplate u = new UserGprsTemplate();
                                                u.title = getString(R.string.no_template);
                                                u.message = "";

                                                // Inserting at 0 shifts every server template up by
                                                // one position.
                                                gprs_templates.add(0, u);

                                            // Adapter over the SMS devices; getView is replaced so
                                            // each dropdown row is a checkbox labelled with the
                                            // device value instead of plain text.
                                            actvDeviceName.setAdapter(new ArrayAdapter<SendCommandDevice>(SmsSendActivity.this, android.R.layout.simple_list_item_1, mData.devices_sms) {
                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    // A fresh row is inflated on each call and
                                                    // convertView is not reused, so a row never carries
                                                    // a listener set for another device.
                                                    final View view = getLayoutInflater().inflate(R.layout.adapter_sendcommand_devices, null);
                                                    final SendCommandDevice device = getItem(position);
                                                    sb = new StringBuilder();
                                                    CheckBox cb = view.findViewById(R.id.device);
                                                    cb.setText(device.value);
                                                    // Cleared before the listener is attached; the true
                                                    // state is restored from sms_devices_ids further
                                                    // down.
                                                    cb.setChecked(false);
                                                    cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                                        // isPressed limits changes to real taps; the
                                                        // setChecked(true) call below runs after this
                                                        // listener is attached and would otherwise fire it
                                                        // too.
                                                        if (buttonView.isPressed()) {
                                                            if (isChecked) {
                                                                if (!sms_devices_ids.contains(device.id)) {
                                                                    sms_devices_ids.add(device.id);
                                                                }
                                                            } else {
                                                                for (int i = 0; i < sms_devices_ids.size(); i++) {
                                                                    if (sms_devices_ids.get(i) == device.id) {
                                                                        sms_devices_ids.remove(i);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // Restores the check mark whenever a row is rebuilt,
                                                    // e.g. after scrolling the dropdown or after the
                                                    // list is filtered again.
                                                    for(Integer i : sms_devices_ids) {
                                                        if (i == device.id) {
                                                            cb.setChecked(true);
                                                        }
                                                    }
                                                    return view;
                                                }
                                            });

                                            // Listeners are set only after the adapter exists,
                                            // since they open its dropdown.
                                            setDeviceActListeners();

                                                // The SMS template request starts only after GPRS
                                                // templates succeed, making the spinner fill the
                                                // third and last loading step.
                                                setTemplateSpinner();

                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            // A 403 answer gets the permission message; every
                                            // other failing code gets the general error.
                                            if (response.code() == 403) {
                                                Toast.makeText(SmsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<GetUserGprsTemplatesResult> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                                        // Shows both a toast and a snackbar on the main layout
                                        // before leaving.
                                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                                        onBackPressed();
                                    }
                                });

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    if (response.code() == 403) {
                        Toast.makeText(SmsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<SendCommandData> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }


    /**
     * Copies the list into an array in the same order, e.g. [4, 9] becomes {4, 9}; an empty list
     * gives a zero-length array.
     */
    public static Integer[] convertIntegers(ArrayList<Integer> integers)
    {
        Integer[] ret = new Integer[integers.size()];
        for (int i=0; i < ret.length; i++)
        {
            ret[i] = integers.get(i);
        }
        return ret;
    }


    /**
     * Fetches SMS templates, puts a "no template" entry first, fills the spinner with their titles
     * and hands the template list to the spinner listener.
     */
    private void setTemplateSpinner() {
        API.get(this).getUserSmsTemplates(api_key, LanguageHelper.getUserLanguage(this)).enqueue(new Callback<GetUserSmsTemplatesResult>() {
            @Override
            public void onResponse(Call<GetUserSmsTemplatesResult> call, Response<GetUserSmsTemplatesResult> response) {
                Log.d(TAG, "onResponse: ");

                if (response.isSuccessful()){
                    GetUserSmsTemplatesResult result = response.body();

                    if (result != null) {
                        sms_templates = result.items.user_sms_templates.data;

                        UserSmsTemplate u = new UserSmsTemplate();
                        u.title = getString(R.string.no_template);
                        u.message = "";

                        // The placeholder has an empty message, so choosing it clears the message
                        // field.
                        sms_templates.add(0, u);




                        // Both lists are filled in one loop in the same order, so spinner position
                        // n always maps to templates.get(n).
                        ArrayList<UserSmsTemplate> templates = new ArrayList<>();
                        ArrayList<String> template_names = new ArrayList<>();

                        for (UserSmsTemplate template : sms_templates) {
                            templates.add(template);
                            template_names.add(template.title);
                        }

                        // The spinner shows titles only; the matching messages stay in templates.
                        ArrayAdapter adapter = new ArrayAdapter(SmsSendActivity.this, R.layout.spinner_item, template_names);
                        sssTemplate.setAdapter(adapter);

                        // Called after setAdapter, and the listener keeps this templates list
                        // rather than the field.
                        setTemplateSpinnerListeners(templates);

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    if (response.code() == 403) {
                        Toast.makeText(SmsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<GetUserSmsTemplatesResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }


    /**
     * Makes the device field open its checkbox list on a tap or on gaining focus, and hide the
     * list and the keyboard on losing focus or after an item is chosen.
     */
    private void setDeviceActListeners() {

        actvDeviceName.setOnClickListener(view -> {
            // A tap opens the list at once, without typing a filter first.
            actvDeviceName.showDropDown();
        });

        // Focus gained shows the list; focus lost closes it and hides the keyboard.
        actvDeviceName.setOnFocusChangeListener((view, b) -> {
            if (b) {
                actvDeviceName.showDropDown();
            } else {
                actvDeviceName.dismissDropDown();
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        actvDeviceName.setOnItemClickListener((parent, view, position, id) -> {

            if (position < gprs_templates.size()) {
                gprsSelectedTemplate = gprs_templates.get(position);
            }

            // Clearing focus also runs the lost-focus branch above, which closes the dropdown.
            actvDeviceName.clearFocus();

            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the token of the tapped row's window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
    }

    /**
     * Copies the chosen template's message into the message field, replacing whatever the user has
     * typed.
     */
    private void setTemplateSpinnerListeners(final ArrayList<UserSmsTemplate> templates) {

        sssTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The title is checked against the spinner's item at the same position; both come
                // from the same loop, so they match while the adapter is unchanged. A spinner also
                // reports its first selection after the adapter is set, which picks the
                // placeholder at 0 and sets an empty message.
                if (templates.get(position).title.equals(parent.getItemAtPosition(position).toString())) {
                    messageEt.setText(templates.get(position).message);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
}
