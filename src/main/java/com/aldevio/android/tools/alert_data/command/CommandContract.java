/*
 * Defines the command tab of the alert editor. The View shows loading, a spinner of device
 * commands and snackbars, and can hide the spinner. The Presenter holds the devices, an active
 * flag, the selected command and an existing command being edited. The two sides are joined
 * through View.setPresenter.
 */
package com.aldevio.android.tools.alert_data.command;

import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.tools.alert_data.model.add_alert.CommandResponse;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;

import java.util.ArrayList;

public interface CommandContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onLoadingStarted();

        void onLoadingFinished();

        void initCommandsSpinner(ArrayList<DeviceCommand> commands);

        /** "" = a generic error. */
        void showSnackBar(String message);

        void hideSpinner();
    }

    interface Presenter {

        void onCreate();

        void onResume();

        void setDevices(ArrayList<Device> devices);

        void setCommandResponse(CommandResponse command);

        void setEditCommands(Command command);

        Command getExsistingCommand();

        void setActive(boolean active);

        boolean getActive();

        CommandResponse getSelectedCommand();

        void getCommandsByDevicesIds();

        ArrayList<Integer> getSelectedDeviceIds();
    }
}
