/*
 * Screen for an alert's command. A checkbox turns the command on, which asks the presenter for the
 * devices' commands. initCommandsSpinner fills a spinner with commands, and choosing one builds a
 * text input per attribute. onCreate resets the presenter to inactive with no command. An edited
 * alert's command is applied when the tab first becomes visible, and getPresenter rebuilds it if
 * the tab never showed, so saving without visiting the tab keeps it. setPresenter must run before
 * onCreate, which uses the presenter.
 */
package com.aldevio.android.tools.alert_data.command;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.common.internal.Preconditions;
import com.aldevio.android.R;
import com.aldevio.android.base.BaseFragment;
import com.aldevio.android.models.CommandAttribute;
import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.tools.alert_data.model.add_alert.CommandResponse;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommandFragment extends BaseFragment implements CommandContract.View {

    private static final String TAG = CommandFragment.class.getSimpleName();

    private CommandContract.Presenter mPresenter;
    private CheckBox cbActive;
    private Spinner sCommands;
    private LinearLayout llParameters;
    /**
     * Set once the edited alert's command has been applied to the checkbox; from then on the UI
     * decides what is saved, not getPresenter.
     */
    private boolean mExistingCommandShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate();
        // start from a clean command
        mPresenter.setActive(false);
        mPresenter.setCommandResponse(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_command, container, false);
        cbActive = view.findViewById(R.id.checkBox_command_active);
        sCommands = view.findViewById(R.id.spinner_commands);
        llParameters = view.findViewById(R.id.linearLayout_command_parameters);

        cbActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPresenter.setActive(isChecked);
            if (isChecked) {
                mPresenter.getCommandsByDevicesIds();
            } else {
                // Unchecking hides and clears the command UI; hideSpinner's setChecked(false) then
                // changes nothing, so this listener is not called again.
                hideSpinner();
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does nothing while the views don't exist yet; the command is applied on a later call
        // with the tab visible. Checking the box fires the listener above, which loads the
        // commands.
        if (isVisibleToUser && cbActive != null && !mExistingCommandShown && mPresenter.getExsistingCommand() != null) {
            mExistingCommandShown = true;
            cbActive.setChecked(mPresenter.getExsistingCommand().getActive() == 1);
        }
    }

    /**
     * The activity saves the command it reads through here: until the tab has been opened, an
     * edited alert's command stays as it was loaded.
     */
    public CommandContract.Presenter getPresenter() {
        Command existing = mPresenter.getExsistingCommand();
        // onCreate left the presenter inactive with no command, so without this the save would
        // drop the alert's command. The parameters are copied into a new map, which is empty when
        // the command has none, and the rebuild repeats on every call.
        if (!mExistingCommandShown && existing != null) {
            CommandResponse response = new CommandResponse();
            response.setType(existing.getType());
            response.setStringParameters(existing.getParameters() != null
                    ? new LinkedHashMap<>(existing.getParameters()) : new LinkedHashMap<>());
            mPresenter.setActive(existing.getActive() == 1);
            mPresenter.setCommandResponse(response);
        }
        return mPresenter;
    }

    @Override
    public void setPresenter(CommandContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void initCommandsSpinner(ArrayList<DeviceCommand> commands) {
        ArrayList<String> titles = new ArrayList<>();
        for (DeviceCommand command : commands) {
            titles.add(command.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sCommands.setAdapter(adapter);
        sCommands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showParameters(commands.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the command of the edited alert's type, if it is listed; with several matches
        // the last one wins, and with no edited alert the loop is skipped. The selection listener
        // then builds that command's inputs.
        Command existing = mPresenter.getExsistingCommand();
        for (int i = 0; existing != null && i < commands.size(); i++) {
            if (commands.get(i).getType().equals(existing.getType())) {
                sCommands.setSelection(i);
            }
        }
        sCommands.setVisibility(View.VISIBLE);
    }

    /** One input per attribute; the values (an edited alert's, or the defaults) go to the presenter's command. */
    private void showParameters(DeviceCommand command) {
        llParameters.removeAllViews();
        // The response goes to the presenter before any input exists; the loop and the watchers
        // below then write into this same map, keyed by attribute name in attribute order.
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        CommandResponse response = new CommandResponse();
        response.setType(command.getType());
        response.setStringParameters(parameters);
        mPresenter.setCommandResponse(response);

        Command existing = mPresenter.getExsistingCommand();
        for (CommandAttribute attribute : command.getAttributes()) {
            String name = attribute.getName();
            EditText input = new EditText(getContext());
            input.setHint(attribute.getTitle());
            // An edited alert's value is used only when the chosen command has that alert's type
            // and a value for this attribute; otherwise the attribute's default is used.
            if (existing != null && command.getType().equals(existing.getType()) && existing.getParameters() != null
                    && existing.getParameters().containsKey(name)) {
                input.setText(existing.getParameters().get(name));
            } else {
                input.setText(attribute.getDefault());
            }
            // The initial text is stored here because the watcher is attached afterwards and so
            // never sees this setText.
            parameters.put(name, input.getText().toString());
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    parameters.put(name, s.toString());
                }
            });
            llParameters.addView(input);
        }
    }

    @Override
    public void showSnackBar(String message) {
        // An empty message shows the generic error text instead.
        if (message.equals("")) {
            message = getString(R.string.errorHappened);
        }
        Snackbar.make(cbActive, message, Snackbar.LENGTH_LONG).show();
    }

    /** No command to choose: the command is off. */
    @Override
    public void hideSpinner() {
        // Also reached from the checkbox listener. When the box is checked, setChecked(false)
        // fires that listener, which calls setActive(false) and then this method again.
        sCommands.setVisibility(View.GONE);
        llParameters.removeAllViews();
        cbActive.setChecked(false);
    }
}
