/*
 * The start command's host (mvn -Pstart test). Robolectric stands in for the device: this starts the
 * stand-in server, does the one part a device's FirebaseInitProvider does (FirebaseApp.initializeApp),
 * launches the manifest's launcher activity, follows each screen it starts, and prints the screen it
 * reaches with the texts that screen shows. It is not one of the tests.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            StubServer.start();
            Application app = RuntimeEnvironment.getApplication();
            FirebaseApp.initializeApp(app);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(intent);
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = start(next);
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(50);
            }
            System.out.println("Screen reached: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        @SuppressWarnings("unchecked")
        private static Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Starting " + type.getSimpleName());
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
