/*
 * Drives the reporting screens (location, temperature, health checklist, badge and vaccine status)
 * under Robolectric against StubServer, checking both what each screen shows and what the server
 * stored. Each test signs in first, opens a screen and clicks its buttons. Scanner results are
 * handed back through the activity shadow's queue of started activities, with no camera involved.
 * Submits are confirmed by counting StubServer rows before and after, so a test does not depend on
 * rows that other code may already have stored.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.StubServer;

public class ReportsTest extends AppTestBase {

    @Test
    public void locationIsStoredFromScanOrTypingAndNothingGivenIsRefused() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        LocationTracker screen = open(LocationTracker.class);
        View save = screen.findViewById(R.id.btnSaveLoc);

        // Both the scanned and the typed location are empty here, so the save must be refused
        // before anything is sent.
        save.performClick();
        waitFor("refusal", () -> shows(screen, "Failed! Please scan or manually input your location"));

        // The scan button must start CaptureAct for result, and scan answers that pending launch.
        screen.findViewById(R.id.btnScann).performClick();
        scan(screen, "PROD-BLDG-A");
        assertEquals("Please confirm your location", toast());
        assertEquals("PROD-BLDG-A", text(screen, R.id.txtLocation));
        save.performClick();
        // The earlier refusal stored nothing, so a count of exactly one shows this save alone
        // reached the server.
        waitFor("location stored", () -> StubServer.rows("record").size() == 1);
        waitFor("Location Submitted", () -> shows(screen, "Location Submitted"));
        // After a successful save the scanned field is emptied, so the next save cannot reuse the
        // scanned location.
        assertEquals("", text(screen, R.id.txtLocation));

        ((EditText) screen.findViewById(R.id.txtManualLocation)).setText("Canteen 2");
        save.performClick();
        waitFor("typed location stored", () -> StubServer.rows("record").size() == 2);
        waitFor("field cleared", () -> text(screen, R.id.txtManualLocation).isEmpty());

        // Rows come back in the order they were saved; location-only records carry temperature
        // "0".
        List<Map<String, String>> records = StubServer.rows("record");
        assertRecord(records.get(0), "EMP-1001", "PROD-BLDG-A", "0");
        assertRecord(records.get(1), "EMP-1001", "Canteen 2", "0");
    }

    @Test
    public void temperatureNeedsAScannedAuthorizedLocationAndIsRefusedFromForty() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        TemperatureV screen = open(TemperatureV.class);
        View submit = screen.findViewById(R.id.submit);

        // A valid number is typed first, so this refusal can only be about the missing location.
        type(screen, R.id.txtTemppBot, "36.6");
        submit.performClick();
        waitFor("no location", () -> shows(screen, "Failed, please scan your location"));

        // CANTEEN fills the location but is not accepted; MAIN-GATE is scanned later and is
        // accepted.
        scanTemperatureLocation(screen, "CANTEEN");
        submit.performClick();
        waitFor("not authorized", () -> shows(screen, "Error! This location is not authorized"));

        // CANTEEN is still scanned, yet a comma decimal gets the temperature message, so the
        // number is checked before the location's authorization.
        type(screen, R.id.txtTemppBot, "36,6");
        submit.performClick();
        waitFor("not a number", () -> shows(screen, "Failed, please input your temperature"));

        // 40 itself is refused, and the range check also comes before the authorization check.
        type(screen, R.id.txtTemppBot, "40");
        submit.performClick();
        waitFor("out of range", () -> shows(screen, "Failed, temperature out of range"));
        // None of the four refusals stored a record.
        assertTrue(StubServer.rows("record").isEmpty());

        // The helper scans again, and MAIN-GATE replaces CANTEEN as the location.
        submitTemperature(screen, "36.6", "MAIN-GATE");
        assertEquals("36.6", text(screen, R.id.TempTop));
        // The top line shows the location with an "@" prefix.
        assertEquals("@MAIN-GATE", text(screen, R.id.TempTopLocation));
        // A temperature of 36.6 gets the green tile.
        assertEquals(R.drawable.greencontent, background(screen.findViewById(R.id.LTempTopColor)));
        List<Map<String, String>> records = StubServer.rows("record");
        assertEquals(1, records.size());
        assertRecord(records.get(0), "EMP-1001", "MAIN-GATE", "36.6");
    }

    @Test
    public void temperatureNotStoredIsShownAsFailed() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        TemperatureV screen = open(TemperatureV.class);
        type(screen, R.id.txtTemppBot, "36.6");
        scanTemperatureLocation(screen, "MAIN-GATE");
        // The server is stopped only after the scan, so the failure comes from the submit itself.
        StubServer.stop();
        screen.findViewById(R.id.submit).performClick();
        waitFor("Failed", () -> shows(screen, "Failed"));
        // On failure the tile takes the fafafa colour rather than green.
        assertEquals(R.color.fafafa, background(screen.findViewById(R.id.LTempTopColor)));
    }

    @Test
    public void checklistNeedsEveryAnswerAndAnExposureIsConfirmedThenMonitored() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        HealthChecklist screen = openChecklist();
        // The test reads the starting count rather than assuming zero, so any rows already present
        // do not matter.
        int before = StubServer.rows("checklist").size();

        // Only question 0 is answered and questions 1 to 4 are left open, so the submit must be
        // refused.
        answer(screen, 0, false);
        screen.findViewById(R.id.btnSubmitHC).performClick();
        waitFor("refusal", () -> shows(screen, "Please answer all the questions"));

        for (int i = 1; i < 5; i++) {
            // Only index 2 is marked as an exposure.
            answer(screen, i, i == 2);
        }
        screen.findViewById(R.id.btnSubmitHC).performClick();
        // A declared exposure brings up a confirmation dialog before anything is stored.
        waitFor("confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Submitting will place you under monitoring, Continue?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is open, nothing has been stored yet.
        assertEquals(before, StubServer.rows("checklist").size());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("Checklist Submitted", () -> shows(screen, "Checklist Submitted"));
        List<Map<String, String>> checklists = StubServer.rows("checklist");
        assertEquals(before + 1, checklists.size());
        Map<String, String> stored = checklists.get(before);
        assertEquals("EMP-1001", stored.get("fldIDNumber"));
        // HEALTHCHECK joins the question ids 1 to 5. In HEALTHRESULT, the exposure at index 2
        // shows up as the 1 in the third slot: "0,0,1,0,0".
        assertEquals("1,2,3,4,5", stored.get("HEALTHCHECK"));
        assertEquals("0,0,1,0,0", stored.get("HEALTHRESULT"));

        // After the exposure, the monitoring list shows the employee's id and full name.
        Monitoring monitoring = open(Monitoring.class);
        waitFor("EMP-1001 under monitoring", () -> shows(monitoring, "EMP-1001"));
        assertTrue(shows(monitoring, "Juan Dela Cruz"));
    }

    @Test
    public void badgeShowsTodaysTemperatureAndChecklistOrDotsWithoutThem() throws Exception {
        // The badge changes the brightness setting, so the test needs write-settings access to be
        // granted.
        assertTrue(Settings.System.canWrite(RuntimeEnvironment.getApplication()));
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        // Nothing has been submitted today yet, so the time and temperature fields show "..."
        // placeholders.
        BadgeV none = openBadge();
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH)),
                text(none, R.id.BadgeDate).trim());
        // The name is shown as first initial, a dot, then the last name: Maria Santos gives
        // "M.Santos".
        assertEquals("M.Santos", text(none, R.id.FName));
        assertEquals("...", text(none, R.id.BadgeTemp));
        assertEquals("...", text(none, R.id.TimeTemp));
        assertEquals("...", text(none, R.id.TimeChecklist));
        assertEquals("Health Checklist", text(none, R.id.BadgeCResult));
        assertEquals(R.color.colortextInfo, background(none.findViewById(R.id.LTempColor)));
        // The vaccine fields come from the signed-in employee and are already filled before any
        // submission today.
        assertEquals("Fully Vaccinated", text(none, R.id.txtVaccineStatus));
        assertEquals("Pfizer-BioNTech", text(none, R.id.txtVaccineName));
        assertEquals(R.drawable.greencontent, background(none.findViewById(R.id.LVaccineStatus)));

        submitTemperature(open(TemperatureV.class), "37.8", "CLINIC");
        HealthChecklist checklist = openChecklist();
        for (int i = 0; i < 5; i++) {
            // With every answer "no" there is no exposure, so no confirmation dialog appears and
            // the submit goes straight through.
            answer(checklist, i, false);
        }
        checklist.findViewById(R.id.btnSubmitHC).performClick();
        waitFor("Checklist Submitted", () -> shows(checklist, "Checklist Submitted"));

        BadgeV today = openBadge();
        assertEquals("37.8", text(today, R.id.BadgeTemp));
        assertEquals(R.color.healthFail, background(today.findViewById(R.id.LTempColor)));
        assertEquals("No Declared Exposure", text(today, R.id.BadgeCResult));
        assertEquals(R.drawable.greencontent, background(today.findViewById(R.id.LHC)));
        // The pattern matches times such as "9:05 AM" or "14:30": one or two hour digits, a colon,
        // two minute digits, then anything.
        String clock = "\\d{1,2}:\\d{2}.*";
        assertTrue(text(today, R.id.TimeTemp), text(today, R.id.TimeTemp).matches(clock));
        assertTrue(text(today, R.id.TimeChecklist), text(today, R.id.TimeChecklist).matches(clock));

        ContentResolver settings = today.getContentResolver();
        // Automatic mode is set first, so the switch to manual while the badge is showing can be
        // seen.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<BadgeV> shown = Robolectric.buildActivity(BadgeV.class).setup();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Destroying the badge must put back the mode it found.
        shown.pause().stop().destroy();
        assertEquals("brightness mode given back", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void vaccineStatusNeedsAStatusAndAVaccineThenIsStored() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        VaccineStatusV screen = open(VaccineStatusV.class);
        RecyclerView survey = screen.findViewById(R.id.RVVaccineQuestions);
        Spinner vaccines = screen.findViewById(R.id.SpinVaccineList);
        // The survey needs at least one row laid out and 3 questions in its adapter; the vaccine
        // list needs 6 entries.
        waitFor("survey", () -> survey.getChildCount() > 0 && survey.getAdapter().getItemCount() == 3);
        waitFor("vaccines", () -> vaccines.getAdapter() != null && vaccines.getAdapter().getCount() == 6);
        assertTrue(shows(screen, "Are you willing to be vaccinated?"));
        // Position 4 is Moderna. Selecting it later stores fldVaccineID "4", so with this data the
        // stored id equals the spinner position.
        assertEquals("Moderna", vaccines.getAdapter().getItem(4));
        View submit = screen.findViewById(R.id.btnSubmit);

        submit.performClick();
        waitFor("no status", () -> shows(screen, "Please select vaccine status"));

        // Choosing Fully Vaccinated reveals the vaccine spinner, which is then required.
        screen.findViewById(R.id.FullyVaccine).performClick();
        assertEquals(View.VISIBLE, vaccines.getVisibility());
        submit.performClick();
        waitFor("no vaccine", () -> shows(screen, "Please select vaccine"));
        // The refusals left the stored status unchanged at "0".
        assertEquals("0", employee("EMP-1001").get("fldVaccineStatus"));

        vaccines.setSelection(4);
        submit.performClick();
        waitForToast("Vaccine status updated successfully");
        // A successful update closes the screen, and the fully vaccinated status is stored as "3".
        assertTrue(screen.isFinishing());
        assertEquals("3", employee("EMP-1001").get("fldVaccineStatus"));
        assertEquals("4", employee("EMP-1001").get("fldVaccineID"));
    }

    private static void submitTemperature(TemperatureV screen, String temperature, String location) {
        // The row count is taken first, so the helper works whatever records already exist.
        int before = StubServer.rows("record").size();
        type(screen, R.id.txtTemppBot, temperature);
        scanTemperatureLocation(screen, location);
        screen.findViewById(R.id.submit).performClick();
        waitFor("temperature stored", () -> StubServer.rows("record").size() == before + 1);
        waitFor("Temperature Submitted", () -> shows(screen, "Temperature Submitted"));
    }

    private static void scanTemperatureLocation(TemperatureV screen, String location) {
        screen.findViewById(R.id.btnScanLocationTemp).performClick();
        scan(screen, location);
        // The scanned value must land in the bottom location field.
        assertEquals(location, text(screen, R.id.TempLocationBot));
    }

    /** Returns a scanner result to the screen as CaptureAct would. */
    private static void scan(Activity screen, String contents) {
        // This takes the launch started by the scan button click; the test fails if none is
        // pending.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureAct.class.getName(), started.getComponent().getClassName());
        // The result carries the scanned text under "SCAN_RESULT".
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        waitFor("scan result", () -> true);
    }

    private static HealthChecklist openChecklist() {
        HealthChecklist screen = open(HealthChecklist.class);
        RecyclerView list = screen.findViewById(R.id.RVChecklist);
        // The test waits until all 5 questions are in the adapter and at least one row is laid
        // out.
        waitFor("questions", () -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 5);
        return screen;
    }

    /** Scrolls to the question and taps the switch's left segment (exposure, sent as 1) or right (none). */
    private static void answer(HealthChecklist screen, int position, boolean exposure) {
        RecyclerView list = screen.findViewById(R.id.RVChecklist);
        // Only laid-out rows have view holders, so the question is scrolled into view first.
        list.scrollToPosition(position);
        waitFor("question " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View toggle = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.threeState);
        // The tap lands at one sixth of the width for an exposure or five sixths for none; a
        // 300-pixel-wide switch gives x = 50 or x = 250.
        float x = exposure ? toggle.getWidth() / 6f : toggle.getWidth() * 5 / 6f;
        long now = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point and time makes a tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, toggle.getHeight() / 2f, 0);
            toggle.dispatchTouchEvent(event);
            // The recycle call returns each event to MotionEvent's pool once it has been
            // dispatched.
            event.recycle();
        }
    }

    private static BadgeV openBadge() {
        BadgeV badge = open(BadgeV.class);
        // The badge must not close right away; a visible IdNum marks its data as shown.
        assertFalse(badge.isFinishing());
        waitFor("badge", () -> badge.findViewById(R.id.IdNum).getVisibility() == View.VISIBLE);
        return badge;
    }

    /** The resource a view's background was made from. */
    private static int background(View view) {
        // Robolectric records the resource id a drawable was created from, so the result can be
        // compared with R.drawable or R.color ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void assertRecord(Map<String, String> record, String id, String location, String temperature) {
        assertEquals(id, record.get("fldIDNumber"));
        assertEquals(location, record.get("fldLocation"));
        assertEquals(temperature, record.get("fldTemperature"));
        // Every record checked here must have the mode "MOBILE".
        assertEquals("MOBILE", record.get("fldMode"));
    }
}
