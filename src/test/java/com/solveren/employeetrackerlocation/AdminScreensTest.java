/*
 * Exercises the admin lists opened from home: Monitoring, which lists employees with a recorded
 * exposure, and the gate monitoring pair, which counts today's check-ins per terminal and then
 * lists one terminal's employees. Check-ins are made first through the access-point screens, so
 * the counts come from requests the app itself sent to StubServer. User is set with signIn before
 * home is built, and each list loads in the background, so the tests poll the adapter before
 * reading rows with row().
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class AdminScreensTest extends AppTestBase {

    @Test
    public void monitoringListsTheEmployeeWithAnExposure() {
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        MainActivityV home = open(MainActivityV.class);
        home.findViewById(R.id.LMonitoring).performClick();
        Monitoring monitoring = next(home, Monitoring.class);
        RecyclerView list = monitoring.findViewById(R.id.RVMonitoring);
        // Rows arrive from a background load, so the count is polled; exactly one seeded employee,
        // EMP-1006, is expected to have an exposure.
        waitFor("the monitored list", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View pedro = row(list, R.id.IdNumber, "EMP-1006");
        assertEquals("Pedro Ramos", text(pedro, R.id.FullName));
        assertEquals("Assembly Line B [Night Shift]", text(pedro, R.id.Position));
        // RemValue shows the exposure text derived from the declared question number.
        assertEquals("Declared exposure on question 3", text(pedro, R.id.RemValue));
        assertEquals("2024-05-02 07:45:00", text(pedro, R.id.DateTime));
    }

    @Test
    public void gateMonitoringCountsTodaysCheckInsPerTerminalAndListsThem() {
        // Two check-ins at different terminals give MAIN-GATE and NORTH-GATE one each, while
        // SHUTTLE-BAY, the third terminal listed, stays at zero.
        checkIn("MAIN-GATE", "EMP-1001", "36.5");
        checkIn("NORTH-GATE", "EMP-1003", "37.0");
        signIn("EMP-1002", "pass1002", "Maria", "Santos", "1", "0");
        MainActivityV home = open(MainActivityV.class);
        home.findViewById(R.id.LGateMonitoring).performClick();
        GateMonitoringList gates = next(home, GateMonitoringList.class);
        RecyclerView list = gates.findViewById(R.id.RVTerminalList);
        waitFor("the terminals", () -> list.getAdapter().getItemCount() == 3);
        // The expected header is built from today's date with the same pattern and English locale,
        // so the test follows the device's day; the screen's text is trimmed before comparing.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH));
        assertEquals(today, text(gates.getWindow().getDecorView(), R.id.GateDate).trim());
        assertEquals("1", text(row(list, R.id.GateLoc, "NORTH-GATE"), R.id.Emplogin));
        assertEquals("0", text(row(list, R.id.GateLoc, "SHUTTLE-BAY"), R.id.Emplogin));
        View main = row(list, R.id.GateLoc, "MAIN-GATE");
        assertEquals("1", text(main, R.id.Emplogin));

        // Tapping a terminal's LGateList opens the employee list for that terminal; EmployeeNumAP
        // reaching "1" shows its data has loaded.
        main.findViewById(R.id.LGateList).performClick();
        GateMonitoringEmployees employees = next(gates, GateMonitoringEmployees.class);
        View screen = employees.getWindow().getDecorView();
        waitFor("the gate's employees", () -> "1".equals(text(screen, R.id.EmployeeNumAP)));
        assertEquals("MAIN-GATE", text(screen, R.id.TerminalName));
        assertEquals("Main Gate Terminal", text(screen, R.id.GateName));
        View juan = row(employees.findViewById(R.id.RVGMEmpList), R.id.GMIDNumber, "EMP-1001");
        assertEquals("Juan Dela Cruz", text(juan, R.id.GMFullName));
        // The temperature shown is the one submitted during checkIn.
        assertEquals("36.5", text(juan, R.id.GMTemp));
    }

    /** Logs the employee in at the access point and submits a temperature on its Temperature tab. */
    private static void checkIn(String location, String id, String temperature) {
        // Set before APLogin is built so the check-in is recorded against that terminal.
        APUser.APLOCATION = location;
        APLogin login = open(APLogin.class);
        ((EditText) login.findViewById(R.id.APIDNumber)).setText(id);
        login.findViewById(R.id.APSubmit).performClick();
        // APLogin starts MainActivity only once the server answers; peekNextStartedActivity leaves
        // the intent in place for next() to consume.
        waitFor("the access point tabs", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity ap = next(login, MainActivity.class);
        ((EditText) ap.findViewById(R.id.APTTempBot)).setText(temperature);
        ap.findViewById(R.id.APTTempSubmit).performClick();
        // The confirmation is on-screen text, and when shows() finds it inside a Snackbar, waitFor
        // lets the Snackbar leave before the next check-in.
        waitFor("the temperature", () -> shows(ap, "Temperature Submitted"));
    }
}
