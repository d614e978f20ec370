/*
 * Checks the splash screen's routing and Login's handling of credentials against StubServer.
 * Without saved credentials, start goes to Login; with them it logs in and goes to MainActivityV;
 * a different version or the maintenance flag stops it with a dialog. Credentials are saved under
 * "xusername" and "xpassword", the same keys a successful login is checked to write.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

public class StartLoginTest extends AppTestBase {

    @Test
    public void startGoesHomeWithSavedCredentialsAndToLoginWithout() {
        SplashScreen first = open(SplashScreen.class);
        waitFor("start to finish", first::isFinishing);
        next(first, Login.class);

        saveCredentials("EMP-1001", "pass1001");
        SplashScreen saved = open(SplashScreen.class);
        waitFor("start to finish", saved::isFinishing);
        next(saved, MainActivityV.class);
        assertEquals("Juan", User.FIRSTNAME);
        // The password must not appear in the query of the validateUser.php request.
        assertFalse("password in the URL", StubServer.query("validateUser.php").contains("pass1001"));
    }

    @Test
    public void startStopsOnAnotherVersionAndOnMaintenance() {
        saveCredentials("EMP-1001", "pass1001");
        // "3.0" differs from User.VERSION. The version is matched again before maintenance is set,
        // so the second dialog comes from maintenance alone.
        StubServer.set("version", "3.0");
        assertStopsWithDialog("Update");

        StubServer.set("version", User.VERSION);
        StubServer.set("maintenance", "1");
        assertStopsWithDialog("Maintenance");
    }

    @Test
    public void loginChecksTheCredentialsAndSavesThem() {
        Login login = open(Login.class);
        type(login, "EMP-1002", "wrong");
        // The login button stays disabled until LoginCheck is clicked.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        login.findViewById(R.id.LoginCheck).performClick();
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("Invalid Username/Password");
        // Wrong credentials keep the screen open and start nothing.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, "EMP-1002", "pass1002");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login to finish", login::isFinishing);
        next(login, MainActivityV.class);
        // The admin flag and position come from the server's row for EMP-1002.
        assertEquals("1", User.ADMIN);
        assertEquals("Manager [HR]", User.POSITION);
        assertFalse("password in the URL", StubServer.query("validateUser.php").contains("pass1002"));
        SharedPreferences prefs = prefs();
        assertEquals("EMP-1002", prefs.getString("xusername", ""));
        assertEquals("pass1002", prefs.getString("xpassword", ""));
    }

    @Test
    public void loginSaysWhenTheServerCannotBeReached() {
        // The server is stopped before Login opens, so the request cannot be answered.
        StubServer.stop();
        Login login = open(Login.class);
        type(login, "EMP-1002", "pass1002");
        login.findViewById(R.id.LoginCheck).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("Connection Error");
        assertFalse(login.isFinishing());
        // The button is enabled again after the failure, so the user can retry.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }

    /** Start with the current settings shows a dialog with this title and goes nowhere. */
    private static void assertStopsWithDialog(String title) {
        SplashScreen splash = open(SplashScreen.class);
        waitFor(title + " dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The check requires a showing dialog, so a dismissed dialog from an earlier call
            // cannot satisfy it.
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), title);
        });
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The dialog is dismissed so the next call waits for a new one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void saveCredentials(String id, String password) {
        // commit writes the credentials synchronously, so the splash screen opened next sees them.
        prefs().edit().putString("xusername", id).putString("xpassword", password).commit();
    }

    private static void type(Login login, String id, String password) {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(id);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
    }
}
