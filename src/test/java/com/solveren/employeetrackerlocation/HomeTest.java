/*
 * Checks MainActivityV: which tiles the admin flag enables, the red dot that marks unseen
 * announcements, the image popup driven by StubServer's fldImage1 setting, the labels shown for
 * EMP-1004, and logout. Two tests go through Login so the saved credentials and labels come from
 * the server's answer; the rest set User with signIn and build the screen directly. holdTasks and
 * awaitTasks are used to make a background result arrive after logout.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import stub.server.StubServer;

public class HomeTest extends AppTestBase {

    /**
     * Tiles expected enabled for every role checked here; LMonitoring and LAccessPoint are left
     * out because assertTiles checks them against the role.
     */
    private static final int[] TILES = {R.id.LMyQr, R.id.LLocationTracker, R.id.LTemp, R.id.LHistory,
            R.id.LContacts, R.id.LChecklist, R.id.LAnnouncement, R.id.LBadge, R.id.LAbout,
            R.id.LAccountSettings, R.id.LPassenger, R.id.LGateMonitoring, R.id.LVaccineStatus};

    @Test
    public void tilesAreDisabledByRoleAndStaySoAfterReturning() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        ActivityController<MainActivityV> employee = Robolectric.buildActivity(MainActivityV.class).setup();
        // Admin flag "0" leaves both LMonitoring and LAccessPoint disabled.
        assertTiles(employee.get(), false, false);
        assertEquals("My QR", text(employee.get(), R.id.CMyQr));
        // Right after a tile tap LContacts is expected to be disabled; pausing and resuming must
        // then bring every tile back to the same role-based state.
        employee.get().findViewById(R.id.LMyQr).performClick();
        assertFalse(employee.get().findViewById(R.id.LContacts).isEnabled());
        employee.pause().resume();
        assertTiles(employee.get(), false, false);

        // Admin flag "2" enables LAccessPoint but not LMonitoring; a new home is built because
        // signIn only changes User.
        signIn("EMP-1003", "pass1003", "Jose", "Reyes", "2", "0");
        assertTiles(open(MainActivityV.class), false, true);
    }

    @Test
    public void redDotShowsForANewAnnouncementUntilAnnouncementIsOpened() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        ActivityController<MainActivityV> controller = Robolectric.buildActivity(MainActivityV.class).setup();
        MainActivityV home = controller.get();
        View dot = home.findViewById(R.id.RedDot);
        // The dot turns visible once the unseen-message check returns from StubServer, so it is
        // polled.
        waitFor("red dot for unseen messages", () -> dot.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.LAnnouncement).performClick();
        next(home, Announcement.class);
        // Opening Announcement stores the ids of the messages seen in the shared preferences: "2"
        // under xAnnounceId and "1" under xAnnounceId2; the dot's later state on resume depends on
        // them.
        waitFor("ids of the messages seen", () -> "2".equals(prefs().getString(Announcement.xAnnounceId, null)));
        assertEquals("1", prefs().getString(Announcement.xAnnounceId2, null));
        controller.pause().resume();
        // With nothing newer than the stored ids, the resumed check hides the dot as INVISIBLE,
        // not GONE.
        waitFor("red dot gone", () -> dot.getVisibility() == View.INVISIBLE);

        // A new message for "ALL" added to StubServer is newer than the stored ids, so the next
        // resume shows the dot again.
        StubServer.addMessage("Gate Closure", "North gate closed today.", "Security", "ALL");
        controller.pause().resume();
        waitFor("red dot for the new message", () -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void popupShowsForEachImageSetAndCloses() {
        // fldImage1 set to "1" gives one image in the popup; exactly one dialog must be shown, and
        // tapping draftimage1 dismisses it.
        StubServer.set("fldImage1", "1");
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        open(MainActivityV.class);
        waitFor("popup", () -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.RLayoutImg1));
        popup.findViewById(R.id.draftimage1).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupIsNotShownOnAScreenLoggedOutOf() throws InterruptedException {
        StubServer.set("fldImage1", "1");
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        // holdTasks blocks the serial AsyncTask executor so home's background load cannot finish
        // before Logout; releasing it and awaitTasks then delivers the result to the logged-out
        // screen, which must show no dialog.
        CountDownLatch hold = holdTasks();
        MainActivityV home = open(MainActivityV.class);
        assertTrue(shadowOf(home).clickMenuItem(R.id.Logout));
        hold.countDown();
        awaitTasks();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void censoredEmployeeGetsJapaneseLabels() {
        // Logging in through Login, not signIn, makes the labels follow the record the server
        // returns for EMP-1004.
        MainActivityV home = logIn("EMP-1004", "pass1004");
        assertEquals("私のQR", text(home, R.id.CMyQr));
        assertEquals("発表", text(home, R.id.CAnnouncement));
        assertEquals("連絡先", text(home, R.id.CContacts));
        assertEquals("検疫トラッカーGPS", text(home, R.id.CQuarantineTracker));
    }

    @Test
    public void logoutClearsSavedCredentialsAndOpensLogin() {
        MainActivityV home = logIn("EMP-1001", "pass1001");
        assertEquals("EMP-1001", prefs().getString(MainActivityV.xUsername, null));
        assertTrue(shadowOf(home).clickMenuItem(R.id.Logout));
        // Logout overwrites both keys with empty strings rather than removing them; a removed key
        // would read as the null default here.
        assertEquals("", prefs().getString(MainActivityV.xUsername, null));
        assertEquals("", prefs().getString(MainActivityV.xPassword, null));
        assertTrue(home.isFinishing());
        next(home, Login.class);
    }

    /**
     * Unlike AccountTest's helper, this waits for Login to start home rather than to finish, then
     * builds home from that intent.
     */
    private static MainActivityV logIn(String id, String password) {
        Login login = open(Login.class);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(id);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.LoginCheck).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivityV.class);
    }

    private static void assertTiles(MainActivityV home, boolean monitoring, boolean accessPoint) {
        assertEquals(monitoring, home.findViewById(R.id.LMonitoring).isEnabled());
        assertEquals(accessPoint, home.findViewById(R.id.LAccessPoint).isEnabled());
        for (int tile : TILES) {
            // The tile's resource entry name is the assertion message, so a failure names the
            // tile.
            assertTrue(home.getResources().getResourceEntryName(tile), home.findViewById(tile).isEnabled());
        }
    }
}
