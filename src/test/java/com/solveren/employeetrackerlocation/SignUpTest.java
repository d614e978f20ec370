/*
 * Fills in the sign-up form opened from Login by launching each picker activity by hand, clicking
 * a named row and returning, then checks the stored employee row and logs in with the new account.
 * A fresh controller for the form is built before each test and shared with choose, which pauses
 * the form while a picker runs and resumes it afterwards. The static placeholder texts on Ph and
 * Company are set again before each test, so each one starts from unchosen fields.
 */
package com.solveren.employeetrackerlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

public class SignUpTest extends AppTestBase {

    /**
     * Built in openSignUpFromLogin and shared by choose and the tests.
     */
    private ActivityController<SignUp> form;

    @Before
    public void openSignUpFromLogin() {
        Ph.GENDER = "Set Gender";
        Ph.PROVINCE = "Set Province";
        Ph.MUNICIPALITY = "Set Municipality";
        Ph.BARANGAY = "Set Barangay";
        Company.AGENCY = "Set Type of ID";
        Company.DIVISION = "Set Division";
        Company.DEPARTMENT = "Set Department";
        Company.SECTION = "Set Section";
        Company.POSITION = "Set Position";
        Login login = open(Login.class);
        login.findViewById(R.id.SignUp).performClick();
        // SignUp is built from the intent Login actually started, so anything Login put into it is
        // kept.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUp.class.getName(), intent.getComponent().getClassName());
        form = Robolectric.buildActivity(SignUp.class, intent).setup();
    }

    @Test
    public void newAccountIsStoredAndLogsInWithTheDefaultPassword() {
        // Province is chosen before municipality, and municipality before barangay;
        // municipalityNeedsAProvinceFirst shows the form refuses the reverse order.
        choose(R.id.LProvince, Province.class, "Laguna");
        choose(R.id.LMunicipality, Municipality.class, "Calamba City");
        choose(R.id.LBarangay, Barangay.class, "Parian");
        choose(R.id.LDivision, Division.class, "Administration");
        choose(R.id.LDepartment, Department.class, "Finance");
        choose(R.id.LSection, Section.class, "Payroll");
        choose(R.id.LPosition, Position.class, "Technician");
        choose(R.id.LAgency, Agency.class, "Prime Staffing Agency");
        choose(R.id.LGender, Gender.class, "Female");
        SignUp signUp = form.get();
        type(signUp, R.id.IDNumber, "EMP-2001");
        type(signUp, R.id.LastName, "Villanueva");
        type(signUp, R.id.FirstName, "Liza");
        type(signUp, R.id.MiddleName, "Mendoza");
        type(signUp, R.id.UnitNumber, "5 Aguinaldo Street");
        type(signUp, R.id.ContactNumber, "09181234567");
        // Each choice must appear on the form after its picker closes.
        for (String shown : new String[] {"Laguna", "Calamba City", "Parian", "Administration", "Finance",
                "Payroll", "Technician", "Prime Staffing Agency", "Female"}) {
            assertTrue(shown + " not shown", shows(signUp, shown));
        }

        signUp.findViewById(R.id.CreateAccount).performClick();
        waitForToast("Account created");
        Map<String, String> row = employee("EMP-2001");
        assertNotNull("account not stored", row);
        // Agency, department and section are stored as numbers, while position, city, barangay and
        // gender are stored as the names shown.
        assertEquals("2", row.get("fldAgency"));
        assertEquals("4", row.get("fldDepartment"));
        assertEquals("7", row.get("fldSection"));
        assertEquals("Technician", row.get("fldPosition"));
        assertEquals("Villanueva", row.get("fldLastName"));
        assertEquals("Calamba City", row.get("fldCity"));
        assertEquals("Parian", row.get("fldBarangay"));
        assertEquals("5 Aguinaldo Street", row.get("fldStreet"));
        assertEquals("Female", row.get("fldGender"));

        Login login = open(Login.class);
        type(login, R.id.txtUsername, "EMP-2001");
        // The new account logs in with the password "12345".
        type(login, R.id.txtPassword, "12345");
        // LoginCheck has to be clicked before the login button is enabled.
        login.findViewById(R.id.LoginCheck).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login to finish", login::isFinishing);
        next(login, MainActivityV.class);
        assertEquals("Liza", User.FIRSTNAME);
    }

    @Test
    public void createAccountNeedsEveryPickerChosenFirst() {
        // Only the agency is chosen, and the first missing field reported is division.
        choose(R.id.LAgency, Agency.class, "Direct Hire");
        type(form.get(), R.id.IDNumber, "EMP-2002");
        form.get().findViewById(R.id.CreateAccount).performClick();
        assertEquals("Please provide division", toast());
        // The refusal happens before any request is made to the create endpoint.
        assertNull("a request was sent", StubServer.query("rinneRebirth.php"));
    }

    @Test
    public void genderPickerShowsItsChoicesOnceLoaded() throws InterruptedException {
        form.get().findViewById(R.id.LGender).performClick();
        Intent intent = shadowOf(form.get()).getNextStartedActivity();
        // The latch is counted down only after the picker has been set up and its list has been
        // looked up, so the rows are checked once the held work finishes.
        CountDownLatch hold = holdTasks();
        Gender gender = Robolectric.buildActivity(Gender.class, intent).setup().get();
        RecyclerView rows = gender.findViewById(R.id.RVGender);
        hold.countDown();
        awaitTasks();
        assertEquals(3, rows.getChildCount());
        // The third row is "Rather not say".
        assertEquals("Rather not say", text(rows.getChildAt(2), R.id.Address));
    }

    @Test
    public void municipalityNeedsAProvinceFirst() {
        form.get().findViewById(R.id.LMunicipality).performClick();
        assertEquals("Please provide province", toast());
        // When the form refuses, no picker is started.
        assertNull(shadowOf(form.get()).getNextStartedActivity());
    }

    /** Opens a picker from its row on the form, clicks the named list row and comes back. */
    private void choose(int formRow, Class<? extends Activity> picker, String name) {
        form.get().findViewById(formRow).performClick();
        Intent intent = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        // The form is paused, as it would be when the picker covers it.
        form.pause();
        // Shown once its list is loaded.
        ActivityController<? extends Activity> list = Robolectric.buildActivity(picker, intent).create();
        // The picker's first RecyclerView is found by a depth-first search of its window.
        RecyclerView rows = (RecyclerView) find(list.get().getWindow().getDecorView(), v -> v instanceof RecyclerView);
        waitFor(picker.getSimpleName() + " list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        list.start().postCreate(null).resume().visible();
        waitFor(name + " in " + picker.getSimpleName(), () -> find(rows, v -> isRow(v, name)) != null);
        find(rows, v -> isRow(v, name)).performClick();
        // Clicking a row must also close the picker.
        assertTrue(picker.getSimpleName() + " stayed open", list.get().isFinishing());
        // The form resumes once the choice is made.
        form.resume();
    }

    private static boolean isRow(View view, String name) {
        // A row matches when it is an LAddress view whose Address text equals the name.
        return view.getId() == R.id.LAddress
                && name.equals(text(view, R.id.Address));
    }

    /**
     * Searches depth-first, checking each view before its children, and returns the first match or
     * null if none matches.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
