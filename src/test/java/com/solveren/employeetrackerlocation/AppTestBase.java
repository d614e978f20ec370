package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Runs the app's screens under Robolectric against the stand-in server, started in this JVM with
 * its seed data. Does the host's part (FirebaseApp.initializeApp) as a device's provider would.
 *
 * <p>A Snackbar shown while another is still up waits in Material's SnackbarManager, which holds it
 * only by a WeakReference, so a garbage collection before the one in front has left drops it and
 * it never shows. The paused main looper's clock only moves with animation frames, so a Snackbar
 * never times out by itself here, and one from an earlier test stays in front for good (its
 * timeout is dropped with the looper's queue). So, as a device's clock would, the clock runs on
 * until a Snackbar that a test has seen has left, and at the end of every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A LENGTH_SHORT Snackbar's time (1.5 s) with its animations in and out, twice over for one
     * that waits behind another.
     */
    private static final Duration SNACKBAR_LIFE = Duration.ofSeconds(4);

    /** Set by shows() when the text it found is a Snackbar's. */
    private static boolean snackbarSeen;

    @Before
    public void startHost() {
        // reset puts the seed rows back, so changes from an earlier test are not seen by this one.
        StubServer.start();
        StubServer.reset();
        // FirebaseApp keeps its instances in static state that outlives each test's Application.
        // Clearing them lets the default app be created again.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void endTest() {
        // Runs after every test so that a Snackbar still up cannot block the next test's
        // Snackbars.
        letSnackbarsLeave();
    }

    /** Sets the signed-in employee as Login does after validateUser. */
    static void signIn(String id, String password, String first, String last, String admin, String jav) {
        // These are static fields, so a later signIn or login in the same test overwrites them.
        // DEPTID is always "1".
        User.EMPID = id;
        User.PASSWORD = password;
        User.FIRSTNAME = first;
        User.LASTNAME = last;
        User.ADMIN = admin;
        User.JAV = jav;
        User.DEPTID = "1";
    }

    /**
     * Runs the main looper until the condition holds (AsyncTasks work on real threads), then lets a
     * Snackbar that the condition saw leave before the test's next step.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 s of wall time, because AsyncTask work runs on real threads.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Delivers results that background tasks have posted to the main looper before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // Moves the clock only when a Snackbar was matched, so other waits do not shift
                // the looper's time.
                if (snackbarSeen) {
                    letSnackbarsLeave();
                }
                return;
            }
            try {
                // Sleeping between polls gives the background threads time to finish and post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Keeps the AsyncTasks started from now on from working (they run one at a time) until the
     * returned latch is counted down.
     */
    static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocker holds back every AsyncTask
        // queued behind it on that executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /**
     * Waits, without running the main looper, until the AsyncTasks started so far have done their
     * work and posted their results, then delivers them all in one run of the main looper.
     */
    static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queued last, this task runs only after the earlier ones have finished. Their posted
        // results are still waiting, because the looper has not run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(15, TimeUnit.SECONDS)) {
            fail("timed out waiting for the background tasks");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on until the Snackbars shown have timed out and left. */
    private static void letSnackbarsLeave() {
        // Moves the paused looper's clock 4 s ahead, which is enough for a queued Snackbar as well
        // as the one in front.
        shadowOf(Looper.getMainLooper()).idleFor(SNACKBAR_LIFE);
        snackbarSeen = false;
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the screen that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second next() on the same
        // screen sees the one started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        // Built from the started intent, so the intent's extras reach the new screen.
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /**
     * True when a visible TextView under the view shows exactly this text (e.g. a Snackbar's; then
     * it notes that the test has seen a Snackbar).
     */
    static boolean shows(View view, String text) {
        // A hidden subtree never counts, even when one of its TextViews holds the text.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (ViewParent up = view.getParent(); up != null; up = up.getParent()) {
                // Checks every ancestor, so a TextView nested deep inside a Snackbar's layout
                // still marks it.
                snackbarSeen |= up instanceof Snackbar.SnackbarLayout;
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list's row whose TextView textId shows the text, scrolling to each row as a user would. */
    static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows off screen have no holder, so each position is scrolled to and laid out before
            // it is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text.equals(text(holder.itemView, textId))) {
                return holder.itemView;
            }
        }
        // Rows whose holder is still null after scrolling are skipped. Failing here means no
        // laid-out row matched.
        throw new AssertionError("no row shows " + text);
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The credentials Login saves (MainActivityV and Login share "sharedPrefs"). */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Login.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /** The stand-in's stored row of this employee. */
    static Map<String, String> employee(String id) {
        // Returns the first stored row with this ID.
        for (Map<String, String> row : StubServer.rows("employee")) {
            if (id.equals(row.get("fldIDnumber"))) {
                return row;
            }
        }
        throw new AssertionError("no employee " + id);
    }
}
