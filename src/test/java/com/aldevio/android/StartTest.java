/*
 * Covers starting without a stored key, logging in, and the two ways of logging out. openLogin
 * relies on no key being stored: MapActivity then finishes and starts LoginActivity, which is
 * built from that intent. The tests check the results through DataSaver and the preference
 * manager, and build the next screen from the intent each one starts.
 */
package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start (the launcher, the login) and logout. */
public class StartTest extends ServerTestBase {

    private LoginActivity openLogin() {
        // With no stored key, the map screen finishes at once and starts the login.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        waitFor(map::isFinishing);
        Intent next = startedActivity(map, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Fills server, email and password and presses login; an empty string leaves that field blank.
     */
    private void typeLogin(LoginActivity login, String server, String email, String password) {
        ((EditText) login.findViewById(R.id.etServer)).setText(server);
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void launcherLogsInAndShowsTheAccountsDevices() {
        LoginActivity login = openLogin();
        typeLogin(login, server.baseUrl(), "demo@example.com", "demo123");
        // A successful login closes the login screen, starts the map and stores the typed server
        // address.
        waitFor(login::isFinishing);
        Intent next = startedActivity(login, MapActivity.class);
        assertEquals(server.baseUrl(), DataSaver.getInstance(login).load("server_base"));

        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        GoogleMap googleMap = mapOf(map, R.id.map);
        waitFor(() -> googleMap.getMarkers().size() >= 5);
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsAMessage() {
        LoginActivity login = openLogin();
        // The empty password is refused before any request goes out, so the toast is checked
        // without waiting.
        typeLogin(login, server.baseUrl(), "demo@example.com", "");
        assertEquals(login.getString(R.string.error_not_all_fields_entered), ShadowToast.getTextOfLatestToast());

        typeLogin(login, server.baseUrl(), "demo@example.com", "wrong");
        // The wrong password is refused only once the server answers, so this waits for the toast.
        // No key is stored, and an unset key loads as "".
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_wrong_email_or_password)));
        assertEquals("", DataSaver.getInstance(login).load("api_key"));
    }

    @Test
    public void logoutFromTheDrawerClearsTheKeyAndOpensTheLogin() throws Exception {
        logIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap googleMap = mapOf(map, R.id.map);
        waitFor(() -> googleMap.getMarkers().size() >= 5);

        // Logout empties the stored key, clears the preference manager's key to null and starts
        // the login.
        map.findViewById(R.id.logoutButton).performClick();
        waitFor(map::isFinishing);
        assertEquals("", DataSaver.getInstance(map).load("api_key"));
        assertNull(MainApplication.get().getPrefManager().getAPIKey());
        startedActivity(map, LoginActivity.class);
    }

    @Test
    public void anExpiredKeyOnTheRefreshLogsOut() throws Exception {
        logIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap googleMap = mapOf(map, R.id.map);
        waitFor(() -> googleMap.getMarkers().size() >= 5);

        // A key the server does not accept makes the next refresh log out, which empties the
        // stored key and starts the login.
        DataSaver.getInstance(map).save("api_key", "expired");
        map.refresh();
        waitFor(map::isFinishing);
        assertEquals("", DataSaver.getInstance(map).load("api_key"));
        startedActivity(map, LoginActivity.class);
    }
}
