/*
 * Lets the user send a command to one tracked device: pick a device, pick one of its commands,
 * fill in a form built for that command and press send. Control runs through chained Retrofit
 * callbacks. getSendCommandData fills the device box, choosing a device calls
 * getTypeAndParameters, and the listener from setTypeSpinnerListeners builds one of several
 * dynamic forms into llParameterContainer. Each form builder clears the container and rebinds
 * vSend, so only the newest form's send action is live. deviceId_GLOBAL is shared state read at
 * send time, and api_key goes with every request; any failed request, error status or empty body
 * shows a message and leaves through onBackPressed.
 */
package com.aldevio.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetUserGprsTemplatesResult;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.api.responses.SimpleResponse;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.custom.SameSelectionSpinner;
import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.models.Option;
import com.aldevio.android.models.UserGprsTemplate;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose fields carry each request's result into the next: the device list feeds device
 * selection, the chosen id feeds the command list, and that list feeds whichever form is shown.
 */
public class GpsSendActivity extends BaseActivity {

    final String TAG = this.getClass().getSimpleName();
    /**
     * Loaded once, when the activity object is built rather than in onCreate, and passed unchanged
     * as the first argument of every API call here.
     */
    final String api_key = (String) DataSaver.getInstance(this).load("api_key");
    /**
     * Commands of the chosen device in the order returned. The titles in sssType are built in this
     * same order, so a spinner position indexes straight into this list.
     */
    ArrayList<DeviceCommand> deviceCommandResponseResult;
    /**
     * Set only when a picked device name matches an entry. The send handlers read it when the
     * button is pressed, not when the form is built, so they use whatever value it holds at that
     * moment (0 until a first match).
     */
    int deviceId_GLOBAL;

    /**
     * Passed to showSnackbar together with each status or network message.
     */
    @BindView(R.id.mainLay)
    RelativeLayout mainLayout;
    /**
     * Host for the generated form. Every builder empties it through cleanLayout before adding new
     * views, so forms never stack.
     */
    @BindView(R.id.llParameterContainer)
    LinearLayout llParameterContainer;
    /**
     * Device picker; its suggestions come from devices_gprs once the first request has returned.
     */
    @BindView(R.id.actvDeviceName)
    AutoCompleteTextView actvDeviceName;
    /**
     * Lists the command titles of the chosen device; its selection listener decides which form is
     * built.
     */
    @BindView(R.id.sssType)
    SameSelectionSpinner sssType;


    /**
     * Has no click listener until a command form is built. Each builder replaces the previous
     * listener with one that closes over its own fields and command.
     */
    @BindView(R.id.vSend)
    View vSend;
    @BindView(R.id.vBack)
    View vBack;

    /**
     * Loading overlay, shown while the device list or a device's command list is being fetched.
     */
    @BindView(R.id.rlLoading)
    View rlLoading;

    /**
     * Device list from the first request. initAutoCompleteTextView reads devices_gprs from it both
     * to fill the adapter and to resolve a picked name to its id.
     */
    SendCommandData mSendCommandDataResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_send);

        // Must run after setContentView so the BindView fields resolve against the inflated
        // layout; every field use below depends on it.
        ButterKnife.bind(this);

        vBack.setOnClickListener((view) -> onBackPressed());

        // Stays visible until the first response arrives; the success and error-status branches
        // hide it.
        rlLoading.setVisibility(View.VISIBLE);

        // Starts the chain. Nothing else on the screen works until this returns a device list.
        getSendCommandData();

    }

    /**
     * Fetches the devices the user can command, in the language from LanguageHelper. With a body
     * it stores the result and wires up the device box; otherwise it shows a toast and closes the
     * screen.
     */
    private void getSendCommandData() {
        API.get(this).getSendCommandData(api_key, LanguageHelper.getLanguage(this)).enqueue(new Callback<SendCommandData>() {
            @Override
            public void onResponse(Call<SendCommandData> call, Response<SendCommandData> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    rlLoading.setVisibility(View.GONE);
                    SendCommandData result = response.body();
                    // A successful status can still arrive without a body, and that case is
                    // handled like an error.
                    if (result != null) {
                        mSendCommandDataResult = result;
                        initAutoCompleteTextView();
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    rlLoading.setVisibility(View.GONE);
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // A 403 gets its own no-permission message and every other error status shares
                    // the generic one; both end by closing the screen.
                    if (response.code() == 403) {
                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<SendCommandData> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(GpsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                // The same network message is shown as both a toast and a snackbar before the
                // screen closes.
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    /**
     * Loads the commands available for deviceId and fills sssType with their titles. The overlay
     * is shown here and hidden when the call returns, whether it succeeds or fails.
     */
    private void getTypeAndParameters(int deviceId) {
        rlLoading.setVisibility(View.VISIBLE);
        API.get(this).getDeviceCommands(api_key, LanguageHelper.getLanguage(this), deviceId).enqueue(new Callback<ArrayList<DeviceCommand>>() {
            @Override
            public void onResponse(Call<ArrayList<DeviceCommand>> call, Response<ArrayList<DeviceCommand>> response) {
                rlLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    deviceCommandResponseResult = response.body();
                    if (deviceCommandResponseResult != null) {
                        // Titles are collected in list order, so spinner positions match indexes
                        // in deviceCommandResponseResult.
                        ArrayList<String> deviceTypes = new ArrayList<String>();
                        for (DeviceCommand result : deviceCommandResponseResult) {
                            deviceTypes.add(result.getTitle());
                        }

                        // spinner_item is the row layout used to show each title.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(GpsSendActivity.this, R.layout.spinner_item, deviceTypes);
                        // Setting a new adapter replaces the previous device's commands, so
                        // choosing another device refreshes the command list.
                        sssType.setAdapter(adapter);

                        // The listener gets the freshly fetched list, so later selections refer to
                        // this device's commands.
                        setTypeSpinnerListeners(sssType, deviceCommandResponseResult);

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    if (response.code() == 403) {
                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DeviceCommand>> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(GpsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    /**
     * Removes every child of llParameterContainer. It is called at the start of each form builder
     * so that the old form and its input fields are gone before the new one is added.
     */
    final void cleanLayout() {
        if ((llParameterContainer != null) && (llParameterContainer.getChildCount() > 0)) {
            try {
                // Any exception during removal is printed and otherwise ignored, and the new form
                // is still added.
                llParameterContainer.removeViews(0, llParameterContainer.getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the form for string commands and for the setPhonebook type, choosing one of three
     * shapes from the attributes. At most one attribute gives one text field sent as a single
     * value; setPhonebook gives name and phone pairs; anything else gives pairs of plain fields.
     * The views are gathered in views, then stacked with spacers inside a ScrollView placed in
     * llParameterContainer.
     */
    final void createStringLayout(final DeviceCommand mDeviceCommand) {

        /* clean layout before new cycle */
        cleanLayout();
        /* temporary parent layout */
        LinearLayout parentLayoutTmp = new LinearLayout(this.getApplication().getBaseContext());
        /* Edits text list */
        ArrayList<EditText> editTextStrings_1 = new ArrayList<>();
        // List of second fields, filled in step with editTextStrings_1 by the pair loops.
        ArrayList<EditText> editTextStrings_2 = new ArrayList<>();

        /* rootScrollView */
        ScrollView rootScrollView = new ScrollView(this.getApplication().getBaseContext());
        rootScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        /* root layout */
        parentLayoutTmp.setOrientation(LinearLayout.VERTICAL);
        // Collects one card per field or pair; the loop after the branches adds the cards to
        // parentLayoutTmp in this order.
        List<View> views = new ArrayList<>();

        if (parentLayoutTmp.getChildCount() > 0) {
            try {
                parentLayoutTmp.removeViews(0, parentLayoutTmp.getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //<editor-fold desc="single edit text layout">
        if (mDeviceCommand.getAttributes().size() <= 1) {
            /* child layout */
            LinearLayout childLayout = new LinearLayout(this.getApplication().getBaseContext());
            // Taken when the command has at most one attribute; the field's hint is the title of
            // attribute 0.
            childLayout.setOrientation(LinearLayout.VERTICAL);
            CardView cardView = new CardView(this.getApplication().getBaseContext());

            // Declared final so the send lambda below can read the field's text at click time.
            final EditText editTextString = new EditText(this.getApplication().getBaseContext());
            /* set properties */
            editTextString.setTextColor(getResources().getColor(R.color.grey));
            editTextString.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
            /* set hint */
            editTextString.setHint(mDeviceCommand.getAttributes().get(0).getTitle());
            editTextString.setHintTextColor(getResources().getColor(R.color.grey2));
            editTextString.setCompoundDrawablePadding(5);
            editTextString.setHint(mDeviceCommand.getAttributes().get(0).getTitle());
            editTextString.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextString.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // A single line together with IME_ACTION_DONE makes the keyboard offer a done action
            // instead of inserting a newline.
            editTextString.setSingleLine(true);
            /* add view to layout */
            childLayout.addView(editTextString);
            cardView.setBackgroundColor(getResources().getColor(R.color.whiteTransparent60));
            cardView.addView(childLayout);
            views.add(cardView);
            /* onclick */
            vSend.setOnClickListener((v) -> {
                // An empty field stops the request and only shows a toast, so nothing is sent
                // until text is entered.
                if (editTextString.getText().toString().equals("")) {
                    Toast.makeText(this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                } else {
                    // The whole text goes as one value with the command type. The language here
                    // comes from R.string.lang, not from LanguageHelper.
                    API.get(this)
                            .sendGprsCommandData(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), editTextString.getText().toString())
                            .enqueue(new Callback<SimpleResponse>() {
                                @Override
                                public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                    // For a successful response with a body, the status is shown.
                                    // The screen closes only when the status equals the localized
                                    // send_successfully string; otherwise it stays open so the
                                    // user can try again.
                                    if (response.isSuccessful()) {
                                        SimpleResponse result = response.body();
                                        if (result != null) {
                                            Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                            showSnackbar(result.status, mainLayout);
                                            if (result.status.equals(getString(R.string.send_successfully))) {
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.d(TAG, "onResponse: result=null");
                                            Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            onBackPressed();
                                        }
                                    } else {
                                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                        // For an error status, a 403 shows the permission message
                                        // and anything else the generic error; the screen closes
                                        // in both cases.
                                        if (response.code() == 403) {
                                            Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        }
                                        onBackPressed();
                                    }
                                }

                                @Override
                                public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                    Log.e(TAG, "onFailure: ");
                                    Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                }
            });
        }//</editor-fold>
        //<editor-fold desc="setPhonebook layout">
        else if (mDeviceCommand.getType().equals("setPhonebook")) {
            // Steps by two because attributes come in pairs: attribute i titles the name field and
            // attribute i+1 the phone field. For example, four attributes give i = 0 and 2, which
            // makes two cards.
            for (int i = 0; i < mDeviceCommand.getAttributes().size(); i = i + 2) {
                /* child layout 1*/
                LinearLayout childLayout_1 = new LinearLayout(this.getApplication().getBaseContext());
                /* child layout 2*/
                LinearLayout childLayout_2 = new LinearLayout(this.getApplication().getBaseContext());
                childLayout_1.setOrientation(LinearLayout.VERTICAL);
                childLayout_2.setOrientation(LinearLayout.VERTICAL);

                CardView cardView = new CardView(this.getApplication().getBaseContext());

                /* icon */
                Drawable iconDrawable_1 = getResources().getDrawable(R.drawable.ic_person_black_24dp);
                int iconDrawable_1_h = iconDrawable_1.getIntrinsicHeight();
                int iconDrawable_1_w = iconDrawable_1.getIntrinsicWidth();
                // The bounds must be set explicitly because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws the drawable at whatever bounds it currently
                // has.
                iconDrawable_1.setBounds(0, 0, iconDrawable_1_w, iconDrawable_1_h);

                /* line separator */
                final TextView lineSeparator = new TextView(this.getApplication().getBaseContext());
                // A 25 px grey bar drawn between the name and phone fields of one card.
                lineSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25));
                lineSeparator.setBackgroundColor(getResources().getColor(R.color.grey2));

                /* first editText */
                final EditText editTextString_1 = new EditText(this.getApplication().getBaseContext());
                /* set properties */
                editTextString_1.setTextColor(getResources().getColor(R.color.grey));
                editTextString_1.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                // Person icon to the left of the name field, drawn at the intrinsic size set by
                // the bounds above.
                editTextString_1.setCompoundDrawables(iconDrawable_1, null, null, null);
                editTextString_1.setCompoundDrawablePadding(20);
                /* set hint */
                editTextString_1.setHint(mDeviceCommand.getAttributes().get(i).getTitle());
                editTextString_1.setHintTextColor(getResources().getColor(R.color.grey2));
                editTextString_1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTextString_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editTextString_1.setSingleLine(true);
                // Both fields of a pair get the same tag and id, equal to the index of the pair's
                // first attribute: 0, 2, 4 and so on.
                editTextString_1.setTag(i);
                editTextString_1.setId(i);

                /* icon */
                Drawable iconDrawable_2 = getResources().getDrawable(R.drawable.ic_phone_black_24dp);
                /* set icon bounds */
                iconDrawable_2.setBounds(0, 0, iconDrawable_1_w, iconDrawable_1_h);

                /* second editText */
                final EditText editTextString_2 = new EditText(this.getApplication().getBaseContext());
                /* set properties */
                editTextString_2.setTextColor(getResources().getColor(R.color.grey));
                editTextString_2.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                editTextString_2.setCompoundDrawables(iconDrawable_2, null, null, null);
                editTextString_2.setCompoundDrawablePadding(20);
                /* set hint */
                editTextString_2.setHint(mDeviceCommand.getAttributes().get(i + 1).getTitle());
                editTextString_2.setHintTextColor(getResources().getColor(R.color.grey2));
                editTextString_2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Phone keyboard for the number field; the name field above takes capitalized
                // text.
                editTextString_2.setInputType(InputType.TYPE_CLASS_PHONE);
                editTextString_2.setSingleLine(true);
                editTextString_2.setTag(i);
                editTextString_2.setId(i);

                /* add view to array */
                editTextStrings_1.add(editTextString_1);
                // Both lists grow in step, so index k in each refers to the fields of the k-th
                // card. The send lambda relies on this pairing.
                editTextStrings_2.add(editTextString_2);

                /* add view to child layout */
                childLayout_1.addView(editTextString_1);
                // Name, separator and phone stack vertically in one child layout, which becomes
                // the card's only content.
                childLayout_1.addView(lineSeparator);
                childLayout_1.addView(editTextString_2);

                cardView.setBackgroundColor(getResources().getColor(R.color.greyLightest));
                cardView.addView(childLayout_1);

                views.add(cardView);
            }
            // No field is checked for emptiness in this form, so empty pairs are sent as empty
            // strings.
            vSend.setOnClickListener((v) -> {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

                // The k-th card becomes the keys name[k] and phone[k]. The LinkedHashMap keeps
                // insertion order, so two cards give name[0], phone[0], name[1], phone[1].
                int length = editTextStrings_1.size();
                for (int i = 0; i < length; i++) {
                    // For example, a first card holding text A and number 5 yields name[0]=A and
                    // phone[0]=5.
                    parameters.put("name[" + i + "]", editTextStrings_1.get(i).getText().toString());
                    parameters.put("phone[" + i + "]", editTextStrings_2.get(i).getText().toString());
                }

                // This overload takes the whole parameter map instead of a single value.
                API.get(this).sendGprsCommand(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL,
                        mDeviceCommand.getType(), parameters)
                        .enqueue(new Callback<SimpleResponse>() {
                            @Override
                            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                if (response.isSuccessful()) {
                                    SimpleResponse result = response.body();
                                    if (result != null) {
                                        Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                        showSnackbar(result.status, mainLayout);
                                        if (result.status.equals(getString(R.string.send_successfully))) {
                                            onBackPressed();
                                        }
                                    } else {
                                        Log.d(TAG, "onResponse: result=null");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                } else {
                                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                    if (response.code() == 403) {
                                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    }
                                    onBackPressed();
                                }
                            }

                            @Override
                            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                Log.e(TAG, "onFailure: ");
                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
            });
        }//</editor-fold>
        else
        //<editor-fold desc="double edit text layout">
        {
            // Uses the same pairing as setPhonebook but without icons or keyboard types: attribute
            // i titles the first field and i+1 the second.
            for (int i = 0; i < mDeviceCommand.getAttributes().size(); i = i + 2) {
                /* child layout 1*/
                LinearLayout childLayout_1 = new LinearLayout(this.getApplication().getBaseContext());
                /* child layout 2*/
                LinearLayout childLayout_2 = new LinearLayout(this.getApplication().getBaseContext());
                childLayout_1.setOrientation(LinearLayout.VERTICAL);
                childLayout_2.setOrientation(LinearLayout.VERTICAL);

                CardView cardView = new CardView(this.getApplication().getBaseContext());

                /* line separator */
                final TextView lineSeparator = new TextView(this.getApplication().getBaseContext());
                lineSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25));
                lineSeparator.setBackgroundColor(getResources().getColor(R.color.grey2));

                /* first editText */
                final EditText editTextString_1 = new EditText(this.getApplication().getBaseContext());
                /* set properties */
                editTextString_1.setTextColor(getResources().getColor(R.color.grey));
                editTextString_1.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                editTextString_1.setCompoundDrawablePadding(20);
                /* set hint */
                editTextString_1.setHint(mDeviceCommand.getAttributes().get(i).getTitle());
                editTextString_1.setHintTextColor(getResources().getColor(R.color.grey2));
                editTextString_1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // No input type is set on these fields, so the EditText default applies.
                editTextString_1.setSingleLine(true);
                editTextString_1.setTag(i);
                editTextString_1.setId(i);

                /* second editText */
                final EditText editTextString_2 = new EditText(this.getApplication().getBaseContext());
                /* set properties */
                editTextString_2.setTextColor(getResources().getColor(R.color.grey));
                editTextString_2.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                editTextString_2.setCompoundDrawablePadding(20);
                /* set hint */
                editTextString_2.setHint(mDeviceCommand.getAttributes().get(i + 1).getTitle());
                editTextString_2.setHintTextColor(getResources().getColor(R.color.grey2));
                editTextString_2.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTextString_2.setSingleLine(true);
                editTextString_2.setTag(i);
                editTextString_2.setId(i);

                /* add view to array */
                editTextStrings_1.add(editTextString_1);
                editTextStrings_2.add(editTextString_2);

                /* add view to child layout */
                childLayout_1.addView(editTextString_1);
                childLayout_1.addView(lineSeparator);
                childLayout_1.addView(editTextString_2);

                cardView.setBackgroundColor(getResources().getColor(R.color.greyLightest));
                cardView.addView(childLayout_1);

                views.add(cardView);
            }

            vSend.setOnClickListener((v) -> {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

                // This form is reached only with more than one attribute, since at most one goes
                // to the single-field form. So this test means exactly two: one card, with keys
                // taken bare from the two attribute names.
                if (mDeviceCommand.getAttributes().size() <= 2) {
                    int length = mDeviceCommand.getAttributes().size();
                    for (int j = 0; j < editTextStrings_1.size(); j++) {
                        for (int i = 0; i < length; i = i + 2) {
                            parameters.put(mDeviceCommand.getAttributes().get(i).getName(), editTextStrings_1.get(j).getText().toString());
                            parameters.put(mDeviceCommand.getAttributes().get(i + 1).getName(), editTextStrings_2.get(j).getText().toString());
                        }
                    }

                } else {
                     /* length of all fields */
                    int length = mDeviceCommand.getAttributes().size();
                    // With more attributes, each key gets the card index j in brackets, which
                    // keeps the values of different cards under different keys.
                    for (int j = 0; j < editTextStrings_1.size(); j++) {
                        for (int i = 0; i < length; i = i + 2) {
                            parameters.put(mDeviceCommand.getAttributes().get(i).getName() + "[" + j + "]", editTextStrings_1.get(j).getText().toString());
                            parameters.put(mDeviceCommand.getAttributes().get(i + 1).getName() + "[" + j + "]", editTextStrings_2.get(j).getText().toString());
                        }
                    }
                }

                // Sent through the map overload, as in the setPhonebook form.
                API.get(this).sendGprsCommand(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL,
                        mDeviceCommand.getType(), parameters)
                        .enqueue(new Callback<SimpleResponse>() {
                            @Override
                            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                if (response.isSuccessful()) {
                                    SimpleResponse result = response.body();
                                    if (result != null) {
                                        Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                        showSnackbar(result.status, mainLayout);
                                        if(result.status.equals(getString(R.string.send_successfully))){
                                            onBackPressed();
                                        }
                                    } else {
                                        Log.d(TAG, "onResponse: result=null");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                } else {
                                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                    if (response.code() == 403) {
                                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    }
                                    onBackPressed();
                                }
                            }

                            @Override
                            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                Log.e(TAG, "onFailure: ");
                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
            });
        }//</editor-fold>

        // Each card is followed by a 50 px spacer in white1, so the last card also gets one.
        for (View view : views) {
            final TextView lineSeparator = new TextView(this.getApplication().getBaseContext());
            lineSeparator.setBackgroundColor(getResources().getColor(R.color.white1));
            lineSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            parentLayoutTmp.addView(view);
            parentLayoutTmp.addView(lineSeparator);
        }

        // The ScrollView lets a long list of pairs scroll inside the container. It is attached
        // only after all the cards are in place.
        rootScrollView.addView(parentLayoutTmp);
        llParameterContainer.addView(rootScrollView);
    }

    /**
     * Builds the form for the text command type: a title, a multi-line field prefilled with the
     * default of attribute 0, and that attribute's description. Send posts the field's text as one
     * value; only attribute 0 is read.
     */
    final void createTextLayout(final DeviceCommand mDeviceCommand) {
        {
            // Clears the old form first; the extra braces only limit the scope of the locals.
            cleanLayout();
            LinearLayout parentLayoutTmp = new LinearLayout(this.getApplication().getBaseContext());

            /* root layout */
            parentLayoutTmp.setOrientation(LinearLayout.VERTICAL);

            final TextView tvTitle = new TextView(this.getApplication().getBaseContext());
            tvTitle.setText(mDeviceCommand.getAttributes().get(0).getTitle());
            tvTitle.setTextColor(getResources().getColor(R.color.grey1));
            tvTitle.setTextSize(18);
            final EditText editText = new EditText(this.getApplication().getBaseContext());

            /* set properties */
            editText.setTextColor(getResources().getColor(R.color.grey));
            editText.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
            /* set hint */
            editText.setHint(mDeviceCommand.getAttributes().get(0).getTitle());
            editText.setHintTextColor(getResources().getColor(R.color.grey2));
            // Prefilled with the attribute's default, so the empty check below passes unless the
            // user clears the text.
            editText.setText(mDeviceCommand.getAttributes().get(0).getDefault());
            editText.setHint(mDeviceCommand.getAttributes().get(0).getTitle());
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Multi-line, unlike the other fields, so the text can span several lines.
            editText.setSingleLine(false);

            final TextView tvDescription = new TextView(this.getApplication().getBaseContext());
            // The description may contain <br> tags. They are turned into newlines because a
            // TextView given plain text would show them literally.
            tvDescription.setText(mDeviceCommand.getAttributes().get(0).getDescription().replaceAll("<br>", "\n"));
            tvDescription.setTextColor(getResources().getColor(R.color.grey2));
            tvDescription.setTextSize(14);

            parentLayoutTmp.addView(tvTitle);
            parentLayoutTmp.addView(editText);
            parentLayoutTmp.addView(tvDescription);

            // Added straight to llParameterContainer, with no ScrollView.
            llParameterContainer.addView(parentLayoutTmp);

            vSend.setOnClickListener((v) -> {
                // Empty text only shows a toast; nothing is sent.
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                } else {
                    API.get(this)
                            .sendGprsCommandData(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), editText.getText().toString())
                            .enqueue(new Callback<SimpleResponse>() {
                                @Override
                                public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                    if (response.isSuccessful()) {
                                        SimpleResponse result = response.body();
                                        if (result != null) {
                                            Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                            showSnackbar(result.status, mainLayout);
                                            if(result.status.equals(getString(R.string.send_successfully))){
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.d(TAG, "onResponse: result=null");
                                            Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            onBackPressed();
                                        }
                                    } else {
                                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                        if (response.code() == 403) {
                                            Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        }
                                        onBackPressed();
                                    }
                                }

                                @Override
                                public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                    Log.e(TAG, "onFailure: ");
                                    Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                }
            });
        }
    }

    /**
     * Builds the form for every remaining command type: a spinner over the option titles of
     * attribute 0 and, when there is a second attribute, a numeric field titled by it. The send
     * lambda then picks a request by attribute name and command type: timeout with phone, timeout
     * with a unit, enable flag, requestPhoto, template, or the default time-zone call.
     */
    final void createSelectLayout(final DeviceCommand mDeviceCommand) {

        final EditText editTextString;
        {
            // Created before the branch so the send lambda can reference it even when there is no
            // second attribute and the field is never shown.
            editTextString = new EditText(this.getApplication().getBaseContext());
            /* card content layout */
            LinearLayout linearLayout = new LinearLayout(this.getApplication().getBaseContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            CardView cardView = new CardView(this.getApplication().getBaseContext());
            // The card is always added to the form, but it receives content only when there are at
            // least two attributes.
            cardView.setBackgroundColor(getResources().getColor(R.color.white1));

            cleanLayout();
            LinearLayout parentLayoutTmp = new LinearLayout(this.getApplication().getBaseContext());

            /* root layout */
            parentLayoutTmp.setOrientation(LinearLayout.VERTICAL);

            final TextView tvTitle = new TextView(this.getApplication().getBaseContext());
            tvTitle.setText(mDeviceCommand.getAttributes().get(0).getTitle());
            tvTitle.setTextColor(getResources().getColor(R.color.grey1));
            tvTitle.setTextSize(18);

            ArrayList<String> options = new ArrayList<>();
            // Without options the spinner shows one placeholder. The lookup loops below guard
            // against null, so their defaults, such as "minute" and "GMT", are then sent.
            if (mDeviceCommand.getAttributes().get(0).getOptions() == null) {
                options.add("No options...");
            } else {
                // Titles are added in option order, so spinner position k corresponds to option k.
                for (Option option : mDeviceCommand.getAttributes().get(0).getOptions()) {
                    options.add(option.getTitle());
                }
            }

            // Uses the activity itself as the context, unlike most of the views here, which are
            // built with the base context.
            final SameSelectionSpinner spinner = new SameSelectionSpinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, options);
            spinner.setAdapter(adapter);
            spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            spinner.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_spinner));
            spinner.setPadding(25, 0, 25, 0);

            RelativeLayout layout = new RelativeLayout(getApplication().getBaseContext());
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(spinner);

            if (mDeviceCommand.getAttributes().size() >= 2) {
                // Preselects the second option when there are at least two, and the first
                // otherwise.
                spinner.setSelection(options.size() > 1 ? 1 : 0);
                final TextView tvTitle2 = new TextView(this.getApplication().getBaseContext());
                tvTitle2.setText(mDeviceCommand.getAttributes().get(1).getTitle());
                tvTitle2.setTextSize(18);
                tvTitle2.setTextColor(getResources().getColor(R.color.grey1));

                /* set properties */
                editTextString.setTextColor(getResources().getColor(R.color.grey));
                editTextString.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                /* set hint */
                editTextString.setHint(mDeviceCommand.getAttributes().get(1).getTitle());
                editTextString.setHintTextColor(getResources().getColor(R.color.grey2));
                editTextString.setHint(mDeviceCommand.getAttributes().get(1).getTitle());
                editTextString.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Signed-integer keyboard, because the text is either parsed into the timeout or
                // sent as the phone.
                editTextString.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                editTextString.setSingleLine(true);
                /* add view to layout */
                linearLayout.addView(tvTitle2);
                linearLayout.addView(editTextString);
                cardView.addView(linearLayout);
            }
            // Screen order is the title, then the spinner, then the card holding the second field.
            parentLayoutTmp.addView(tvTitle);
            parentLayoutTmp.addView(layout);

            parentLayoutTmp.addView(cardView);

            llParameterContainer.addView(parentLayoutTmp);


            vSend.setOnClickListener((v) -> {
                // Two-attribute form: the field is required, and the name of the second attribute
                // decides between the phone request and the timeout-with-unit request.
                if (mDeviceCommand.getAttributes().size() >= 2) {
                    int timeout = 0;
                    if (editTextString.getText().toString().equals("")) {
                        Toast.makeText(this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                        // The return ends the click handler, so no request is sent.
                        return;
                    } else if (!mDeviceCommand.getAttributes().get(1).getName().equals("phone")) {
                        // For non-phone commands, the trimmed field text is the timeout; for
                        // example, " 15 " becomes 15.
                        timeout = Integer.valueOf(editTextString.getText().toString().trim());
                    }

                    // Default sent when no option title matches the spinner text.
                    String id = "minute";
                    // Maps the visible title back to its option id. There is no break, so with
                    // duplicate titles the last match wins; for example, options (minute,
                    // "Minutes") and (hour, "Hours") with "Hours" selected give id "hour".
                    for (int i = 0; mDeviceCommand.getAttributes().get(0).getOptions() != null && i < mDeviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                        // getSelectedItem returns the title string from the adapter, so matching
                        // on titles finds the option being shown.
                        if (spinner.getSelectedItem().toString().equals(mDeviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                            id = mDeviceCommand.getAttributes().get(0).getOptions().get(i).getId();
                        }
                    }

                    /* send timeout and phone data */
                    if (mDeviceCommand.getAttributes().get(1).getName().equals("phone")) {
                        // For phone commands the roles swap: the selected option's id becomes the
                        // timeout and the trimmed field text becomes id.
                        for (int i = 0; mDeviceCommand.getAttributes().get(0).getOptions() != null && i < mDeviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                            if (spinner.getSelectedItem().toString().equals(mDeviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                                // The option id must be an integer string here, because
                                // Integer.valueOf parses it.
                                timeout = Integer.valueOf(mDeviceCommand.getAttributes().get(0).getOptions().get(i).getId());
                                if (editTextString.getText().toString().equals("")) {
                                    Toast.makeText(this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                                } else {
                                    id = editTextString.getText().toString().trim();
                                }
                            }
                        }

                        // With timeout an int and id a String, this call resolves to the (int,
                        // String) overload. The branch below passes (String, int) and so reaches a
                        // different API method.
                        API.get(this)
                                .sendGprsCommand(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), timeout, id)
                                .enqueue(new Callback<SimpleResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                        if (response.isSuccessful()) {
                                            SimpleResponse result = response.body();
                                            if (result != null) {
                                                Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                showSnackbar(result.status, mainLayout);
                                                if(result.status.equals(getString(R.string.send_successfully))){
                                                    onBackPressed();
                                                }
                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            if (response.code() == 403) {
                                                Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        showSnackbar(getString(R.string.errorHappened), mainLayout);
                                        onBackPressed();
                                    }
                                });

                    } else {
                        /* send selected timeout data */
                        API.get(this)
                                .sendGprsCommand(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), id, timeout)
                                .enqueue(new Callback<SimpleResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                        if (response.isSuccessful()) {
                                            SimpleResponse result = response.body();
                                            if (result != null) {
                                                Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                showSnackbar(result.status, mainLayout);
                                                if(result.status.equals(getString(R.string.send_successfully))){
                                                    onBackPressed();
                                                }
                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            if (response.code() == 403) {
                                                Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });
                    }
                } else {
                    // Positions 0 and 1 are kept as the value to send. Any later position sends 0
                    // and turns its lowercased title into a fallback templateId.
                    int select = spinner.getSelectedItemPosition();
                    // Stays "minute" for positions 0 and 1 unless a template option matches later.
                    String templateId = "minute";
                    switch (select) {
                        case 0:
                            select = 0;
                            break;
                        case 1:
                            select = 1;
                            break;
                        default:
                            // For example, a third option titled "Hour" gives templateId "hour"
                            // and select 0.
                            templateId = spinner.getSelectedItem().toString().toLowerCase();
                            select = 0;
                            break;
                    }

                    /* enable attribute: sends 1 for the second option, otherwise 0 */
                    if (mDeviceCommand.getAttributes().get(0).getName().equals("enable")) {
                        // Sends the position as 0 or 1; the other command paths below do not use
                        // select.
                        API.get(this)
                                .sendGprsCommand(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), select)
                                .enqueue(new Callback<SimpleResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                        if (response.isSuccessful()) {
                                            SimpleResponse result = response.body();
                                            if (result != null) {
                                                Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                showSnackbar(result.status, mainLayout);
                                                if(result.status.equals(getString(R.string.send_successfully))){
                                                    onBackPressed();
                                                }
                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            if (response.code() == 403) {
                                                Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });
                        /* take photo */
                    } else if (mDeviceCommand.getType().equals("requestPhoto")) {
                        // The selected title itself is the number sent, so requestPhoto options
                        // need integer titles; otherwise Integer.valueOf throws
                        // NumberFormatException.
                        int mSelectedId = Integer.valueOf(spinner.getSelectedItem().toString());

                        API.get(this)
                                .sendGprsCommandRequestPhoto(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), mSelectedId)
                                .enqueue(new Callback<SimpleResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                        if (response.isSuccessful()) {
                                            SimpleResponse result = response.body();
                                            if (result != null) {
                                                Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                showSnackbar(result.status, mainLayout);
                                                if(result.status.equals(getString(R.string.send_successfully))){
                                                    onBackPressed();
                                                }
                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            if (response.code() == 403) {
                                                Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });

                    } else if (mDeviceCommand.getType().equals("template")) {
                        // A matching option id replaces the templateId chosen above. Without
                        // options or a match, that fallback ("minute" or the lowercased title) is
                        // sent.
                        for (int i = 0; mDeviceCommand.getAttributes().get(0).getOptions() != null && i < mDeviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                            if (spinner.getSelectedItem().toString().equals(mDeviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                                templateId = mDeviceCommand.getAttributes().get(0).getOptions().get(i).getId();
                            }
                        }

                        API.get(this)
                                .sendGprsCommand(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), templateId)
                                .enqueue(new Callback<SimpleResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                        if (response.isSuccessful()) {
                                            SimpleResponse result = response.body();
                                            if (result != null) {
                                                Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                showSnackbar(result.status, mainLayout);
                                                if(result.status.equals(getString(R.string.send_successfully))){
                                                    onBackPressed();
                                                }
                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            if (response.code() == 403) {
                                                Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });

                    }
                    /* set time zone */
                    else {
                        // Fallback sent when there are no options or no title matches.
                        String mSelectedId = "GMT";
                        for (int i = 0; mDeviceCommand.getAttributes().get(0).getOptions() != null && i < mDeviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                            if (spinner.getSelectedItem().toString().equals(mDeviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                                // The last matching title wins, as in the other lookups.
                                mSelectedId = mDeviceCommand.getAttributes().get(0).getOptions().get(i).getId();
                            }
                        }

                        // A separate API method for this command that takes the option id as a
                        // String.
                        API.get(this)
                                .sendGprsCommandGMT(api_key, this.getResources().getString(R.string.lang), deviceId_GLOBAL, mDeviceCommand.getType(), mSelectedId)
                                .enqueue(new Callback<SimpleResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                        if (response.isSuccessful()) {
                                            SimpleResponse result = response.body();
                                            if (result != null) {
                                                Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                showSnackbar(result.status, mainLayout);
                                                if(result.status.equals(getString(R.string.send_successfully))){
                                                    onBackPressed();
                                                }
                                            } else {
                                                Log.d(TAG, "onResponse: result=null");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        } else {
                                            Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                            if (response.code() == 403) {
                                                Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                            }
                                            onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                        Log.e(TAG, "onFailure: ");
                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });
                    }
                }
            });


        }
    }

    /**
     * Fills the device box from devices_gprs and wires its listeners. Picking a suggestion
     * resolves the name to an id and loads that device's commands.
     */
    private void initAutoCompleteTextView() {
        // ArrayAdapter shows and filters the items by their toString text.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item, mSendCommandDataResult.devices_gprs);
        actvDeviceName.setAdapter(adapter);
        actvDeviceName.setThreshold(1); //will start working from first character
        // Tapping the box opens the full list even before anything is typed.
        actvDeviceName.setOnClickListener((view) -> actvDeviceName.showDropDown());
        actvDeviceName.setOnItemClickListener((parent, view, position, id) -> {
            // Resolves the choice by comparing each entry's value with the text now in the box;
            // the first match wins.
            for (int i = 0; i < mSendCommandDataResult.devices_gprs.size(); i++) {
                if (mSendCommandDataResult.devices_gprs.get(i).value.equals(actvDeviceName.getText().toString())) {
                    deviceId_GLOBAL = mSendCommandDataResult.devices_gprs.get(i).id;
                    break;
                }
            }

            // Runs even when no entry matched, in which case the id from an earlier pick, or 0, is
            // requested.
            getTypeAndParameters(deviceId_GLOBAL);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The clicked row's view supplies the window token for hiding the keyboard; a null
            // view skips this step.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        // Gaining focus opens the suggestions; losing focus closes them and hides the keyboard.
        actvDeviceName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                actvDeviceName.showDropDown();
            } else {
                actvDeviceName.dismissDropDown();
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Dispatches on the selected command's type. String and setPhonebook go to createStringLayout,
     * text goes to createTextLayout, the GPRS templates type gets an inline template picker, and
     * everything else goes to createSelectLayout.
     */
    private void setTypeSpinnerListeners(SameSelectionSpinner spinnerType, final ArrayList<DeviceCommand> deviceCommandResponseResult) {
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /* view string layout */
                if (deviceCommandResponseResult.get(position).getType().equals(MConstants.CMD_TYPE_STRING) || deviceCommandResponseResult.get(position).getType().equals("setPhonebook")) {
                    // position indexes the list because the adapter titles were built from it in
                    // order.
                    createStringLayout(deviceCommandResponseResult.get(position));
                }
                /* view text layout */
                else if (deviceCommandResponseResult.get(position).getType().equals(MConstants.CMD_TYPE_TEXT)) {
                    createTextLayout(deviceCommandResponseResult.get(position));
                }
                /* view select layout */
                else {

                    /* if type equals gprs templates - send sms and fill edit text*/
                    if (deviceCommandResponseResult.get(position).getType().equals(MConstants.CMD_GPRS_TEMPLATES)) {
                        // Template form: a spinner of saved templates above a multi-line message
                        // box. Choosing a template copies its message into the box.
                        LinearLayout layout = new LinearLayout(GpsSendActivity.this);
                        layout.setOrientation(LinearLayout.VERTICAL);

                        // Created empty; setGprsTemplateSpinner fills it later, once the templates
                        // arrive.
                        SameSelectionSpinner spinner = new SameSelectionSpinner(GpsSendActivity.this);
                        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        spinner.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_spinner));
                        spinner.setPadding(25, 0, 25, 0);

                        EditText messageBox = new EditText(GpsSendActivity.this);
                        messageBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        messageBox.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                        /* set hint */
                        messageBox.setHint(R.string.send_sms_here);
                        messageBox.setHintTextColor(getResources().getColor(R.color.grey2));
                        messageBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        messageBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        messageBox.setSingleLine(false);

                        // Called before the views are attached. The adapter is set in the
                        // callback, so the spinner stays empty until the response comes back.
                        setGprsTemplateSpinner(spinner, messageBox);

                        layout.addView(spinner);
                        layout.addView(messageBox);

                        // The old form is removed only now, after the new views are built.
                        cleanLayout();
                        llParameterContainer.addView(layout);
                        /* onClick */
                        vSend.setOnClickListener((view1) -> {
                            // The box must hold text, either typed or copied from a template; an
                            // empty box sends nothing.
                            if (messageBox.getText().toString().equals("")) {
                                Toast.makeText(GpsSendActivity.this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                            } else { // only sends message to a select device
                                // Sends the box text as one value with this command's type, like
                                // the single-field string form.
                                API.get(GpsSendActivity.this)
                                        .sendGprsCommandData(api_key, getResources().getString(R.string.lang), deviceId_GLOBAL, deviceCommandResponseResult.get(position).getType(), messageBox.getText().toString())
                                        .enqueue(new Callback<SimpleResponse>() {
                                            @Override
                                            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                                                if (response.isSuccessful()) {
                                                    SimpleResponse result = response.body();
                                                    if (result != null) {
                                                        Toast.makeText(GpsSendActivity.this, result.status, Toast.LENGTH_SHORT).show();
                                                        showSnackbar(result.status, mainLayout);
                                                        if(result.status.equals(getString(R.string.send_successfully))){
                                                            onBackPressed();
                                                        }
                                                    } else {
                                                        Log.d(TAG, "onResponse: result=null");
                                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                        onBackPressed();
                                                    }
                                                } else {
                                                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                                    if (response.code() == 403) {
                                                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                    }
                                                    onBackPressed();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                                                Log.e(TAG, "onFailure: ");
                                                Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        });



                            }
                        });
                    } else {
                        // Any other type gets the spinner form.
                        createSelectLayout(deviceCommandResponseResult.get(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches the user's saved templates and fills spinner with their titles, preceded by a blank
     * entry. The listener it installs then copies the selected template's message into messageBox.
     */
    private void setGprsTemplateSpinner(SameSelectionSpinner spinner, EditText messageBox) {
        API.get(this).getUserGprsTemplates(api_key, getResources().getString(R.string.lang)).enqueue(new Callback<GetUserGprsTemplatesResult>() {
            @Override
            public void onResponse(Call<GetUserGprsTemplatesResult> call, Response<GetUserGprsTemplatesResult> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    GetUserGprsTemplatesResult result = response.body();
                    if (result != null) {
                        // Read from the nested items.user_gprs_templates.data path of the
                        // response.
                        ArrayList<UserGprsTemplate> templatesList = result.items.user_gprs_templates.data;
                        /* add empty template */
                        UserGprsTemplate template = new UserGprsTemplate();
                        template.title = getString(R.string.no_template);
                        template.message = "";
                        // The blank entry goes first, so choosing position 0 empties the message
                        // box. Inserting into the same list shifts every template by one, so
                        // titles and templates still line up.
                        templatesList.add(0, template);

                        ArrayList<String> titles = new ArrayList<String>();
                        for (UserGprsTemplate gprsTemplate : templatesList) {
                            titles.add(gprsTemplate.title);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(GpsSendActivity.this, R.layout.spinner_item, titles);
                        spinner.setAdapter(adapter);
                        // The listener gets the same list the titles were built from, so spinner
                        // positions match list indexes.
                        setGprsTemplatesSpinnerListener(spinner, templatesList, messageBox);
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    if (response.code() == 403) {
                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    // Any failure to load templates closes the whole screen, not just the picker.
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<GetUserGprsTemplatesResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(GpsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    /**
     * Copies the selected template's message into messageBox, overwriting whatever was typed
     * there.
     */
    private void setGprsTemplatesSpinnerListener(SameSelectionSpinner spinner, final ArrayList<UserGprsTemplate> templates, EditText messageBox) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The title check holds whenever the adapter and the list come from the same data,
                // as they do in setGprsTemplateSpinner.
                if (templates.get(position).title.equals(parent.getItemAtPosition(position).toString())) {
                    messageBox.setText(templates.get(position).message);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
