/*
 * Drives the access-point flow end to end under Robolectric against StubServer. An admin sets a
 * location by scan or by hand, an employee checks in by ID, then submits a temperature and a
 * health checklist through MainActivity's tabs. Assertions cover the screens reached, the texts
 * shown and the rows the stub stored, using waitFor wherever the work finishes on background
 * tasks. Static state such as APUser's fields is set before an activity is built.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stub.server.StubServer;

public class AccessPointTest extends AppTestBase {

    @Test
    public void adminSetsScannedLocationAndEmployeeChecksInThroughTheTabs() {
        // The session is set up before MainActivityV opens, so the home screen starts with a
        // signed-in user.
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        MainActivityV home = open(MainActivityV.class);
        home.findViewById(R.id.LAccessPoint).performClick();
        APLocationTracker tracker = next(home, APLocationTracker.class);

        tracker.findViewById(R.id.btnScann).performClick();
        // Scanning starts CaptureAct for a result; sending back RESULT_OK with SCAN_RESULT
        // MAIN-GATE completes the scan without a camera.
        ShadowActivity.IntentForResult scan = shadowOf(tracker).getNextStartedActivityForResult();
        assertEquals(CaptureAct.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(tracker).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "MAIN-GATE"));
        assertEquals("Please confirm your location", toast());
        assertEquals("MAIN-GATE", text(tracker, R.id.txtLocation));
        // Saving passes the location on to APLogin, which shows it in APLocation.
        tracker.findViewById(R.id.btnSaveLoc).performClick();
        APLogin apLogin = next(tracker, APLogin.class);
        assertEquals("MAIN-GATE", text(apLogin, R.id.APLocation));

        ((EditText) apLogin.findViewById(R.id.APIDNumber)).setText("EMP-1001");
        apLogin.findViewById(R.id.APSubmit).performClick();
        // Submitting checks the ID in the background, so the test waits for APLogin to finish
        // before it looks for the next screen.
        waitFor("APLogin to close", apLogin::isFinishing);
        MainActivity main = next(apLogin, MainActivity.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Check-in lands on page 1, where the temperature is entered next, not on the first tab.
        assertEquals(1, pager.getCurrentItem());

        ((EditText) main.findViewById(R.id.APTTempBot)).setText("36.5");
        main.findViewById(R.id.APTTempSubmit).performClick();
        // A valid temperature moves the pager to page 2 and stores a record row; its ID, location,
        // temperature and mode are joined into one string so one assertion checks all four.
        waitFor("the Checklist tab", () -> pager.getCurrentItem() == 2);
        assertTrue(shows(main, "Temperature Submitted"));
        Map<String, String> record = last(StubServer.rows("record"));
        assertEquals("EMP-1001 MAIN-GATE 36.5 AP", record.get("fldIDNumber") + " " + record.get("fldLocation")
                + " " + record.get("fldTemperature") + " " + record.get("fldMode"));

        RecyclerView questions = main.findViewById(R.id.APRVChecklist);
        // The questions load over the network, so the test polls until five rows are attached.
        waitFor("the questions", () -> questions.getChildCount() == 5);
        for (int i = 0; i < questions.getChildCount(); i++) {
            View row = questions.getChildAt(i);
            boolean exposed = "3".equals(text(row, R.id.APCNumber));
            // The row numbered 3 is tapped at one sixth of its control's width and every other row
            // at five sixths; the stored HEALTHRESULT of 0,0,1,0,0 below pins that mapping, with
            // the 1 in third place.
            tap(row.findViewById(R.id.APCThreeState), exposed ? 1 / 6f : 5 / 6f);
        }
        main.findViewById(R.id.APCSubmit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submitting will place you under monitoring, Continue?", shadowOf(confirm).getMessage());
        // Confirming the dialog stores the checklist and moves the pager back to page 0.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the Badge tab", () -> pager.getCurrentItem() == 0);
        Map<String, String> checklist = last(StubServer.rows("checklist"));
        assertEquals("EMP-1001 1,2,3,4,5 0,0,1,0,0 AP", checklist.get("fldIDNumber") + " " + checklist.get("HEALTHCHECK")
                + " " + checklist.get("HEALTHRESULT") + " " + checklist.get("fldMode"));
        // With one result of 1, the badge reads Likely Exposure, and it shows the temperature, the
        // ID and the name J.Dela Cruz for EMP-1001.
        waitFor("the badge", () -> "Likely Exposure, Consult EHS".equals(text(main, R.id.APBadgeCResult)));
        assertEquals("36.5", text(main, R.id.APBadgeTemp));
        assertEquals("EMP-1001", text(main, R.id.APIdNum));
        assertEquals("J.Dela Cruz", text(main, R.id.APFName));

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 4 shows the history, which should hold exactly one row for the check-in just made.
        tabs.getTabAt(4).view.performClick();
        RecyclerView history = main.findViewById(R.id.rvHistory);
        waitFor("the history", () -> history.getChildCount() == 1);
        assertEquals("MAIN-GATE", text(history.getChildAt(0), R.id.txtLoc));
        assertEquals("36.5", text(history.getChildAt(0), R.id.txtTemp));
        // The row's date must equal the fldDateTime the stub stored, which ties the history row to
        // that record.
        assertEquals(record.get("fldDateTime"), text(history.getChildAt(0), R.id.txtDate));

        tabs.getTabAt(5).view.performClick();
        RecyclerView declaration = main.findViewById(R.id.RVAPHealth);
        // Each declaration question is checked for color: a question starting with the
        // close-contact text gets one color and the rest get the other; the question text is
        // passed as the assertion message, so a failure names the row.
        waitFor("the declaration", () -> declaration.getChildCount() == 5);
        for (int i = 0; i < 5; i++) {
            TextView question = (TextView) declaration.getChildAt(i);
            boolean exposed = question.getText().toString().startsWith("Have you been in close contact");
            assertEquals(question.getText().toString(), exposed ? Color.parseColor("#bf212e") : Color.parseColor("#006f3b"),
                    question.getCurrentTextColor());
        }

        tabs.getTabAt(0).view.performClick();
        // The badge page's views are found again only after its tab is shown, so the test waits
        // until APLogout can be found before tapping it.
        waitFor("the Badge tab", () -> main.findViewById(R.id.APLogout) != null);
        main.findViewById(R.id.APLogout).performClick();
        // Logging out finishes MainActivity and starts APLogin.
        assertTrue(main.isFinishing());
        next(main, APLogin.class);
    }

    @Test
    public void refusesAMissingLocationAndAnUnknownId() {
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        APLocationTracker tracker = open(APLocationTracker.class);
        // With neither a scan nor a manual entry, saving shows a snackbar and starts no activity.
        tracker.findViewById(R.id.btnSaveLoc).performClick();
        waitFor("the snackbar", () -> shows(tracker, "Failed! Please scan or manually input your location"));
        assertNull(shadowOf(tracker).getNextStartedActivity());

        ((EditText) tracker.findViewById(R.id.txtManualLocation)).setText("NORTH-GATE");
        // A typed location is accepted in place of a scan and carried to APLogin the same way.
        tracker.findViewById(R.id.btnSaveLoc).performClick();
        APLogin apLogin = next(tracker, APLogin.class);
        assertEquals("NORTH-GATE", text(apLogin, R.id.APLocation));
        ((EditText) apLogin.findViewById(R.id.APIDNumber)).setText("EMP-9999");
        apLogin.findViewById(R.id.APSubmit).performClick();
        // An unknown ID shows the toast and leaves the login open with Submit enabled and no next
        // screen started.
        waitForToast("ID Number does not exist");
        assertTrue(apLogin.findViewById(R.id.APSubmit).isEnabled());
        assertFalse(apLogin.isFinishing());
        assertNull(shadowOf(apLogin).getNextStartedActivity());
    }

    @Test
    public void temperatureThatIsNotANumberIsRefused() {
        MainActivity main = openTabs().get();
        ((EditText) main.findViewById(R.id.APTTempBot)).setText("36,5");
        // "36,5" uses a comma as the decimal mark, so it is not accepted as a number, the refusal
        // shows, and the stub stores no record row.
        main.findViewById(R.id.APTTempSubmit).performClick();
        waitFor("the refusal", () -> shows(main, "Failed, please input your temperature"));
        assertTrue(StubServer.rows("record").isEmpty());
    }

    @Test
    public void checklistThatCouldNotLoadIsNotSubmitted() throws InterruptedException {
        // With the stub server stopped, the questions never load; awaitTasks lets the failed load
        // end, so Submit sees an empty checklist and asks for answers.
        StubServer.stop();
        MainActivity main = openTabs().get();
        awaitTasks();
        main.findViewById(R.id.APCSubmit).performClick();
        waitFor("the refusal", () -> shows(main, "Please answer all the questions"));
    }

    @Test
    public void vaccineTabLeftBeforeItsListArrivesIsLeftAlone() throws InterruptedException {
        ActivityController<MainActivity> tabs = openTabs();
        awaitTasks();
        // holdTasks returns a latch that is counted down only after the pager moves to tab 3 and
        // the activity is destroyed, so whatever that tab started finishes after destruction; the
        // test asserts the stub still got getVaccineList.php and fails on any exception raised as
        // those tasks end.
        CountDownLatch hold = holdTasks();
        ((ViewPager) tabs.get().findViewById(R.id.view_pager)).setCurrentItem(3);
        tabs.pause().stop().destroy();
        hold.countDown();
        awaitTasks();
        assertNotNull(StubServer.query("getVaccineList.php"));
    }

    /** The access point's tabs for an employee APLogin let in at MAIN-GATE with no temperature yet. */
    private static ActivityController<MainActivity> openTabs() {
        // Set before buildActivity, because setup runs the activity through creation at once.
        APUser.APLOCATION = "MAIN-GATE";
        APUser.APEMPID = "EMP-1001";
        APUser.APFIRSTNAME = "Juan";
        APUser.APLASTNAME = "Dela Cruz";
        APUser.APBADGECOUNT = "0";
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // Returns the newest row; an empty list makes get(-1) throw IndexOutOfBoundsException,
        // which fails the test.
        return rows.get(rows.size() - 1);
    }

    /** Taps the view at the given fraction of its width, as a finger would. */
    private static void tap(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        // For a view 600 pixels wide, 1/6 puts the touch at x = 100 and 5/6 at x = 500, both at
        // half the height.
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        // A down and an up at the same point, 50 ms apart, form one tap with no movement between
        // them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
