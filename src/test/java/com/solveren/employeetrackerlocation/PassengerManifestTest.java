/*
 * Follows a bus trip through BusTracker and PassengerManifest. A scanned or typed bus number
 * opens, or reuses, that bus's trip in StubServer. Passengers are then added by scan or through
 * the Add Passenger dialog, removed, and dispatched, and the trip is ended. Assertions read
 * StubServer's trip and passenger tables as well as the screens. A second test confirms two
 * removals before either result is delivered, then stops the server to check the failure messages.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

public class PassengerManifestTest extends AppTestBase {

    @Test
    public void tripFromBusTrackerThroughAddUnloadDispatchAndEnd() {
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        MainActivityV home = open(MainActivityV.class);
        home.findViewById(R.id.LPassenger).performClick();
        BusTracker bus = next(home, BusTracker.class);
        // BTScan starts the scanner activity; scan() answers it with the bus number as
        // SCAN_RESULT.
        bus.findViewById(R.id.BTScan).performClick();
        scan(bus, "BUS-101");
        waitFor("the manifest", () -> shadowOf(bus).peekNextStartedActivity() != null);
        // BusTracker finishes once it has started the manifest, and the new trip row is OPEN with
        // the signed-in employee in charge.
        assertTrue(bus.isFinishing());
        PassengerManifest manifest = next(bus, PassengerManifest.class);
        assertEquals("BUS-101", text(manifest, R.id.BusNumber));
        assertEquals("Star Transit", text(manifest, R.id.BusAffiliate));
        Map<String, String> trip = StubServer.rows("trip").get(0);
        assertEquals("OPEN", trip.get("fldStatus"));
        assertEquals("EMP-1002", trip.get("fldIncharge"));
        // The test waits for PMScan to become enabled before adding anyone.
        waitFor("the empty manifest", () -> manifest.findViewById(R.id.PMScan).isEnabled());

        manifest.findViewById(R.id.PMScan).performClick();
        scan(manifest, "EMP-1001");
        waitFor("the scanned passenger", () -> "1".equals(text(manifest, R.id.EmployeeCount)));
        // A typed employee id and a typed free-text entry are both accepted; fldTyped later marks
        // only the free-text entry with 1.
        type(manifest, "EMP-1003");
        waitFor("the typed employee", () -> "2".equals(text(manifest, R.id.EmployeeCount)));
        type(manifest, "Visitor Lee");
        waitFor("the typed name", () -> "3".equals(text(manifest, R.id.EmployeeCount)));
        // The lower-case id is refused as a repeat of the scanned one, so the passenger table
        // keeps three rows.
        type(manifest, "emp-1001");
        waitFor("the repeat refused", () -> shows(manifest, "ID Number already exist"));
        assertEquals("[EMP-1001, EMP-1003, Visitor Lee]", passengers("fldEmpID").toString());
        assertEquals("[0, 0, 1]", passengers("fldTyped").toString());

        // Opening the same bus again must reuse the open trip: the trip table still has one row,
        // and all three passengers are listed.
        BusTracker again = open(BusTracker.class);
        ((EditText) again.findViewById(R.id.BTBusNumber)).setText("BUS-101");
        again.findViewById(R.id.BTSubmit).performClick();
        waitFor("the manifest again", () -> shadowOf(again).peekNextStartedActivity() != null);
        PassengerManifest listed = next(again, PassengerManifest.class);
        RecyclerView list = listed.findViewById(R.id.RVPassenger);
        waitFor("the listed passengers", () -> "3".equals(text(listed, R.id.EmployeeCount)));
        assertEquals(1, StubServer.rows("trip").size());
        assertEquals("Juan Dela Cruz", text(row(list, R.id.PMIDNumber, "EMP-1001"), R.id.PMFName));
        assertEquals("Prime Staffing Agency", text(row(list, R.id.PMIDNumber, "EMP-1003"), R.id.PMAgency));
        // An entry that matches no employee shows "N/A" as its name.
        assertEquals("N/A", text(row(list, R.id.PMIDNumber, "Visitor Lee"), R.id.PMFName));

        // Removal asks for confirmation first; the count drops to 2 once "Passenger removed" has
        // toasted.
        row(list, R.id.PMIDNumber, "EMP-1003").findViewById(R.id.UnloadEmp).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Passenger removed");
        assertEquals("2", text(listed, R.id.EmployeeCount));
        assertEquals("[EMP-1001, Visitor Lee]", passengers("fldEmpID").toString());

        // Before dispatch only PMDispatch is enabled; dispatching marks every passenger
        // fldDispatched "1" and writes the bus number into the trip's fldBusLocation, after which
        // PMEnd is enabled.
        assertTrue(listed.findViewById(R.id.PMDispatch).isEnabled());
        assertFalse(listed.findViewById(R.id.PMEnd).isEnabled());
        listed.findViewById(R.id.PMDispatch).performClick();
        confirm();
        waitFor("the dispatch", () -> shows(listed, "Successfully dispatched"));
        assertEquals("[1, 1]", passengers("fldDispatched").toString());
        assertEquals("BUS-101", StubServer.rows("trip").get(0).get("fldBusLocation"));

        assertTrue(listed.findViewById(R.id.PMEnd).isEnabled());
        listed.findViewById(R.id.PMEnd).performClick();
        confirm();
        // Ending the trip toasts, returns to BusTracker, and closes the trip row with the
        // signed-in employee in fldEndedBy.
        waitForToast("End Trip Success");
        next(listed, BusTracker.class);
        assertEquals("CLOSED", StubServer.rows("trip").get(0).get("fldStatus"));
        assertEquals("EMP-1002", StubServer.rows("trip").get(0).get("fldEndedBy"));
    }

    @Test
    public void unknownBusIsNotFound() {
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        BusTracker bus = open(BusTracker.class);
        ((EditText) bus.findViewById(R.id.BTBusNumber)).setText("BUS-999");
        bus.findViewById(R.id.BTSubmit).performClick();
        // An unknown bus number toasts, starts nothing and creates no trip row.
        waitForToast("Bus not found");
        assertNull(shadowOf(bus).getNextStartedActivity());
        assertTrue(StubServer.rows("trip").isEmpty());
    }

    @Test
    public void removalsAnsweredTogetherTakeTheirOwnRowsAndFailuresAreShown() throws InterruptedException {
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        BusTracker bus = open(BusTracker.class);
        ((EditText) bus.findViewById(R.id.BTBusNumber)).setText("BUS-102");
        bus.findViewById(R.id.BTSubmit).performClick();
        waitFor("the manifest", () -> shadowOf(bus).peekNextStartedActivity() != null);
        PassengerManifest manifest = next(bus, PassengerManifest.class);
        waitFor("the empty manifest", () -> manifest.findViewById(R.id.PMScan).isEnabled());
        // Each add waits for its passenger row and for PMLoad to hide, so the next dialog is not
        // opened while the previous add is still running.
        for (String id : new String[] {"EMP-1001", "EMP-1003", "EMP-1006"}) {
            type(manifest, id);
            waitFor(id, () -> passengers("fldEmpID").contains(id) && !manifest.findViewById(R.id.PMLoad).isShown());
        }
        RecyclerView list = manifest.findViewById(R.id.RVPassenger);
        View first = row(list, R.id.PMIDNumber, "EMP-1001").findViewById(R.id.UnloadEmp);
        View second = row(list, R.id.PMIDNumber, "EMP-1003").findViewById(R.id.UnloadEmp);
        // Both removals are confirmed without running the looper in between, so both requests are
        // queued before either result arrives; awaitTasks then delivers both results in one looper
        // run, and each must remove its own row, leaving only EMP-1006.
        unload(first);
        unload(second);
        awaitTasks();
        waitFor("both removed", () -> "1".equals(text(manifest, R.id.EmployeeCount)));
        assertEquals("[EMP-1006]", passengers("fldEmpID").toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pedro Ramos", text(row(list, R.id.PMIDNumber, "EMP-1006"), R.id.PMFName));

        // With StubServer stopped, the removal request fails, "Fail" toasts, and the PMLoad
        // indicator is set back to INVISIBLE.
        StubServer.stop();
        unload(row(list, R.id.PMIDNumber, "EMP-1006").findViewById(R.id.UnloadEmp));
        waitForToast("Fail");
        assertEquals(View.INVISIBLE, manifest.findViewById(R.id.PMLoad).getVisibility());

        // A fresh manifest cannot load its list and shows "Connection Error".
        open(PassengerManifest.class);
        waitForToast("Connection Error");
    }

    /** Taps a row's remove button and confirms. */
    private static void unload(View button) {
        // The confirmation here is a platform android.app.AlertDialog, unlike the androidx dialogs
        // that type() and confirm() use.
        button.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Answers the scanner that the activity started, as zxing's CaptureAct does. */
    private static void scan(Activity activity, String contents) {
        // getNextStartedActivity takes the scanner intent off the queue so that receiveResult can
        // return it to the activity with RESULT_OK.
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    /** Types into the Add Passenger dialog and submits it. */
    private static void type(PassengerManifest manifest, String input) {
        // The dialog's input is found by searching its window with editText() rather than by id.
        manifest.findViewById(R.id.EmpSubmit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Presses the positive button of the latest androidx dialog, the one used for the dispatch and
     * end-trip prompts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * One value per passenger row, in the order StubServer returns the rows.
     */
    private static List<String> passengers(String field) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> row : StubServer.rows("passenger")) {
            values.add(row.get(field));
        }
        return values;
    }
}
