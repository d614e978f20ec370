/*
 * Covers the information screens: SelfQrV's QR code and its brightness handling, the day's history
 * of location and temperature submissions, the seeded contacts with dialing, and the
 * announcements. SelfQrV is run twice, once with WRITE_SETTINGS allowed and once denied through
 * AppOpsManager. Each list screen loads from StubServer in the background, so the tests poll the
 * RecyclerView's attached children and then read one text view per row with column().
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

public class InfoScreensTest extends AppTestBase {

    @Test
    public void myQrShowsTheEmployeesIdAsQrAtFullBrightnessOrAsksForWriteSettings() throws Exception {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        // WRITE_SETTINGS is allowed at first, so the first SelfQrV takes the path that changes
        // brightness.
        assertTrue(Settings.System.canWrite(RuntimeEnvironment.getApplication()));
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // Brightness mode starts as automatic so the test can see SelfQrV switch it to manual and
        // then restore it when destroyed.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<SelfQrV> shown = Robolectric.buildActivity(SelfQrV.class).setup();
        SelfQrV qr = shown.get();
        assertFalse(qr.isFinishing());
        assertEquals("EMP-1001", text(qr, R.id.txtID));
        // The name is the first name's initial, a dot and the last name.
        assertEquals("J.Dela Cruz", text(qr, R.id.txtName));
        // The drawn bitmap is decoded with ZXing's QRCodeReader, so the test checks the code's
        // content, not its pixels; it must read back as the employee id.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgMyQr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("EMP-1001", new QRCodeReader().decode(image).getText());
        // Window brightness 1f is full brightness for this window only, separate from the system
        // brightness mode checked next.
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(qr.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Destroying the screen must put the automatic brightness mode back.
        shown.pause().stop().destroy();
        assertEquals("brightness mode given back", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));

        Context app = RuntimeEnvironment.getApplication();
        // With WRITE_SETTINGS set to MODE_IGNORED, SelfQrV finishes at once and starts the system
        // screen for granting that permission to this package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SelfQrV denied = open(SelfQrV.class);
        assertTrue(denied.isFinishing());
        Intent ask = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
    }

    @Test
    public void historyListsTodaysLocationAndTemperatureRecordsNewestFirst() {
        signIn("EMP-1004", "pass1004", "Hiroshi", "Tanaka", "0", "1");
        LocationTracker tracker = open(LocationTracker.class);
        ((EditText) tracker.findViewById(R.id.txtManualLocation)).setText("PROD-BLDG-A");
        tracker.findViewById(R.id.btnSaveLoc).performClick();
        // Both submissions confirm with on-screen text; waitFor lets a Snackbar leave before the
        // next screen shows its own.
        waitFor("location saved", () -> shows(tracker, "Location Submitted"));
        TemperatureV temperature = open(TemperatureV.class);
        ((EditText) temperature.findViewById(R.id.txtTemppBot)).setText("37.8");
        temperature.findViewById(R.id.submit).performClick();
        waitFor("temperature saved", () -> shows(temperature, "Temperature Submitted"));

        HistoryV history = open(HistoryV.class);
        RecyclerView list = history.findViewById(R.id.RVHistory);
        // Two rows, newest first: the temperature submission, whose location reads "Fix location",
        // then the location submission, whose temperature is a single space.
        waitFor("history rows", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Fix location", "PROD-BLDG-A"), column(list, R.id.txtLocv));
        assertEquals(Arrays.asList("37.8", " "), column(list, R.id.txtTempv));
        for (String date : column(list, R.id.txtDatev)) {
            // Only the date prefix is compared; LocalDate.toString gives the yyyy-MM-dd form the
            // row's text must start with.
            assertTrue(date, date.startsWith(LocalDate.now().toString()));
        }
        TextView hot = list.getChildAt(0).findViewById(R.id.txtTempv);
        // The 37.8 reading is drawn in the dark red "#990012".
        assertEquals(Color.parseColor("#990012"), hot.getCurrentTextColor());
    }

    @Test
    public void contactsListTheSeedAndCallDialsTheNumber() {
        signIn("EMP-1001", "pass1001", "Juan", "Dela Cruz", "0", "0");
        ContactsV contacts = open(ContactsV.class);
        RecyclerView list = contacts.findViewById(R.id.RVContact);
        // The three seeded contacts are listed in seed order.
        waitFor("contact rows", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("EHS Clinic", "Security Office", "HR Helpdesk"), column(list, R.id.txtContactname));
        assertEquals(Arrays.asList("049-555-0101", "049-555-0102", "049-555-0103"), column(list, R.id.txtContactnumber));

        // Call on the second row starts ACTION_DIAL with a tel: URI of that row's number, which
        // opens the dialer without placing the call.
        list.getChildAt(1).findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:049-555-0102", dial.getDataString());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void announcementsListAllAndOwnMessagesNewestFirst() {
        signIn("EMP-1003", "pass1003", "Jose", "Reyes", "2", "0");
        // The message addressed to EMP-1003 is listed ahead of the seeded ones, while the one
        // addressed to EMP-1001 must not appear, leaving four rows.
        StubServer.addMessage("Gate Closure", "North gate closed today.", "Security", "EMP-1003");
        StubServer.addMessage("Payroll", "Payslips are out.", "HR", "EMP-1001");
        Announcement announcements = open(Announcement.class);
        RecyclerView list = announcements.findViewById(R.id.RVAnnounce);
        waitFor("announcement rows", () -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Gate Closure", "Vaccination Schedule", "Health Protocols", "Welcome"),
                column(list, R.id.txtTitle));
        assertEquals(Arrays.asList("Security", "Clinic", "EHS Team", "EHS Team"), column(list, R.id.txtAdmin));
        // Index 1 is the newest seeded message; its body and stored date-time text are shown
        // unchanged.
        assertEquals("Your second dose is scheduled at the clinic on Friday.", column(list, R.id.txtBody).get(1));
        assertEquals("2024-05-03 09:30:00", column(list, R.id.txtDatetime).get(1));
    }

    /**
     * Reads the children currently attached to the RecyclerView in layout order, so it sees every
     * row only when all of them fit on screen.
     */
    private static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }
}
