/*
 * Drives a password change end to end: Login opens About and then the home screen, home starts
 * AccountSettings by itself, and saving there updates the employee's stored row, the saved
 * preferences and User.PASSWORD. A second login then depends on that new password. A confirmation
 * that differs from the new password is checked to leave the screen open and the stored password
 * unchanged.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.server.StubServer;

public class AccountTest extends AppTestBase {

    @Test
    public void defaultPasswordIsChangedOnTheScreenHomeOpens() {
        Login login = open(Login.class);
        login.findViewById(R.id.CallAbout).performClick();
        AboutApp about = next(login, AboutApp.class);
        assertEquals("Version " + User.VERSION, text(about, R.id.AboutVersion));

        // next(home, AccountSettings.class) asserts that home itself started AccountSettings after
        // logging in with the seed password "12345"; no tile is tapped.
        MainActivityV home = next(logIn(login, "EMP-1005", "12345"), MainActivityV.class);
        AccountSettings settings = next(home, AccountSettings.class);
        save(settings, "garcia2024", "garcia2024");
        waitForToast("Password changed");
        assertTrue(settings.isFinishing());
        assertEquals("garcia2024", employee("EMP-1005").get("fldPassword"));
        // The new password must not appear in what StubServer.query reports for the
        // changePassword.php request.
        assertFalse("password in the URL", StubServer.query("changePassword.php").contains("garcia2024"));
        assertEquals("garcia2024", prefs().getString("xpassword", ""));

        // A fresh Login with the new password has to reach home, which shows the server accepted
        // it; User.PASSWORD then holds the new value.
        Login again = logIn(open(Login.class), "EMP-1005", "garcia2024");
        next(again, MainActivityV.class);
        assertEquals("garcia2024", User.PASSWORD);
    }

    @Test
    public void differentEntriesAreRefusedAndNothingIsSent() {
        signIn("EMP-1005", "12345", "Ana", "Garcia", "0", "0");
        AccountSettings settings = open(AccountSettings.class);
        save(settings, "garcia2024", "garcia2025");
        // The mismatch toast is read at once without waiting, so it is shown before any request is
        // made.
        assertEquals("Password does not match", toast());
        assertTrue(settings.findViewById(R.id.ASSave).isEnabled());
        assertFalse(settings.isFinishing());
        // The row still holds "12345", so nothing reached the server.
        assertEquals("12345", employee("EMP-1005").get("fldPassword"));
    }

    /** Fills Login, ticks its checkbox and taps Login; returns once it has finished. */
    private static Login logIn(Login login, String id, String password) {
        type(login, R.id.txtUsername, id);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.LoginCheck).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // Login finishes only after its background check of the credentials returns, so the looper
        // is run until then.
        waitFor("login to finish", login::isFinishing);
        return login;
    }

    /**
     * Only fills and taps; callers decide what to wait for, since a match ends in a toast and a
     * finish while a mismatch toasts at once.
     */
    private static void save(AccountSettings settings, String password, String confirm) {
        type(settings, R.id.ASNewPassword, password);
        type(settings, R.id.ASConfirmPassword, confirm);
        settings.findViewById(R.id.ASSave).performClick();
    }
}
