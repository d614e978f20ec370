/*
 * Runs the startup check for the tracker app: it reads the saved id number and password, then
 * makes three HTTP requests on a background AsyncTask to get the server version, validate the user
 * and read a maintenance code. onPostExecute uses those three bodies to choose the next step. That
 * step is the Login screen, MainActivityV, an update or maintenance dialog, or a failure screen
 * with retry and web app buttons. Parsed user data goes into the static fields imported from User
 * and into Firebase Messaging topic subscriptions. Each retry tap runs loadData again, and a count
 * of failures decides when the web app shortcut becomes usable.
 */
package com.solveren.employeetrackerlocation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solveren.employeetrackerlocation.User.*;

public class SplashScreen extends AppCompatActivity {

    /**
     * The progress bar marks how far the checks got: 10, 69 and 85 during the requests, 99 on
     * success, and 100 tinted red on failure.
     */
    ProgressBar progress;

    /**
     * loadData reloads these from preferences on every call, so a retry picks up credentials saved
     * since the last attempt. They are empty strings when nothing was stored.
     */
    private String textuser;
    private String textpassword;
    /**
     * These are the preference file and keys that loadData reads the saved id number and password
     * from.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String xUsername = "xusername";
    public static final String xPassword = "xpassword";
    ProgressBar loadd;
    TextView connecting;
    ImageView imgretry, imgwebapp;
    LinearLayout linearretry, linearwebapp;
    TextView txtretry, txtwebapp, txtpepi;
    /**
     * The count drops by one per failed attempt, and the network-failure branch enables the web
     * app shortcut once it is at or below zero. Starting from 4, the fourth network failure
     * (4→3→2→1→0) unlocks it.
     */
    int intretry = 4;
    /**
     * The flag is set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;


    private static final String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        progress = findViewById(R.id.Progress);
        connecting = findViewById(R.id.Connecting);
        imgretry = findViewById(R.id.imgRetry);
        imgwebapp = findViewById(R.id.imgWebApp);
        linearretry = findViewById(R.id.LinearRetry);
        linearwebapp = findViewById(R.id.LinearWebApp);
        txtretry = findViewById(R.id.txtRetry);
        txtwebapp = findViewById(R.id.txtWebApp);
        txtpepi = findViewById(R.id.txtPEPI);

        // The retry and web app rows stay hidden until an attempt fails, and onPostExecute reveals
        // them.
        linearretry.setVisibility(View.INVISIBLE);
        linearwebapp.setVisibility(View.INVISIBLE);


        // This starts the first check at once; the retry button calls the same method again.
        loadData();

        txtpepi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SplashScreen.this, "Production Engineering Improvement Team", Toast.LENGTH_LONG).show();
            }
        });

        imgretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed attempt tints the bar red, so it is reset to white before the next
                // check starts.
                progress.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                loadData();
            }
        });
        imgwebapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //confirmation
                AlertDialog loginconfirm = new AlertDialog.Builder(SplashScreen.this)
                        .setTitle("Confirmation")
                        .setMessage("You will be redirected to Company Web App, Continue?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri webpage = Uri.parse("https://www.portal-host.example");
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                // The activity is finished before the browser intent starts. If no
                                // app can handle the link, the exception is ignored, so the tap
                                // ends with this screen closed and nothing opened.
                                finish();
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .create();
                loginconfirm.show();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set falls through to the normal back behaviour.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        // Clearing the flag after 2000 ms means only a second press within two seconds of the
        // first leaves the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * The method reads the saved credentials, then builds and runs a new AsyncTask for the three
     * requests. onPreExecute disables the retry button, and only a failure path re-enables it, so
     * the retry button cannot start a second check while one is running.
     */
    public void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        textuser = sharedPreferences.getString(xUsername, "");
        textpassword = sharedPreferences.getString(xPassword, "");

        new AsyncTask<Void, Void, Void>() {
            // These hold the raw bodies of the version, user and maintenance requests. A newline
            // is added after every line read, which is why each comparison trims them first.
            String retval = "";
            String retval2 = "";
            String retval3 = "";
            // This is set to true only after all three bodies have been read. Any IOException
            // leaves it false, and onPostExecute then shows the failure UI.
            Boolean splash;
            URL url3 = null;
            URL url2 = null;
            String xversion = "";


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                splash = false;
                // VERSION comes from the static import of User. When the maintenance code is "0"
                // it is compared with the server's version text.
                xversion = VERSION.toString();
                // Disabling retry here keeps a tap from starting another task while this one runs.
                imgretry.setEnabled(false);

                Log.d("xversionn", xversion);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (splash) {
                    // An empty JSON array from validateUser means the saved credentials matched no
                    // user, which leads to the Login screen further down.
                    if (!retval2.trim().equals("[]")) {
                        try {
                            // Wrapping the array lets it parse as a JSONObject, and org.json
                            // accepts the single-quoted key. An empty body gives {'Records':},
                            // which does not parse and ends in the JSONException branch.
                            retval2 = "{'Records':" + retval2 + "}";
                            JSONObject jsonobject1 = new JSONObject(retval2);
                            JSONArray jsonarray = jsonobject1.getJSONArray("Records");
                            // Each record overwrites the static user fields, so with several
                            // records the last one wins. optString returns an empty string for a
                            // missing key.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonObject = jsonarray.getJSONObject(i);
                                EMPID = jsonObject.optString("fldIDnumber");
                                LASTNAME = jsonObject.optString("fldLastName");
                                FIRSTNAME = jsonObject.optString("fldFirstName");
                                MIDDLENAME = jsonObject.optString("fldMiddleName");
                                CONTACTNUMBER = jsonObject.optString("fldContactNumber");
                                DEPTID = jsonObject.optString("fldDepartment");
                                POSITION = jsonObject.optString("fldPosition");
                                ADMIN = jsonObject.optString("fldAdmin");
                                JAV = jsonObject.optString("CENSORED");
                                PASSWORD = jsonObject.optString("fldPassword");
                                LIMITEDEDITION = jsonObject.optString("LIMITEDEDITION");
                            }
                            Log.d("jaV", JAV);

                            // These subscriptions run before the maintenance and version checks,
                            // so they are made even when startup then stops at a dialog or the
                            // failure screen. The success listeners do nothing.
                            FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                        }
                                    });

                            FirebaseMessaging.getInstance().subscribeToTopic("EHS")
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                        }
                                    });

                            // The department and employee topics take their suffix from the record
                            // just parsed; for example, a department of 12 gives the topic DEPT12.
                            FirebaseMessaging.getInstance().subscribeToTopic("DEPT" + DEPTID)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                        }
                                    });

                            FirebaseMessaging.getInstance().subscribeToTopic("PUM" + EMPID)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                        }
                                    });

                            // Only an ADMIN value of exactly "1" gets the APPADMIN topic, even
                            // though ADMIN "2" is also let through during maintenance below.
                            if (ADMIN.toString().equals("1")) {
                                FirebaseMessaging.getInstance().subscribeToTopic("APPADMIN")
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                            }

                            // retval3 is the maintenance code. "0" means a normal start with a
                            // version check, and any other value is handled in this branch with no
                            // version check. Branches that return here skip the finish() after the
                            // outer if.
                            if (!retval3.trim().equals("0")) {
                                Log.d("limited", LIMITEDEDITION);
                                // Code 3 sets JAV to "1" and opens the main screen for every user.
                                if (retval3.trim().equals("3")) {
                                    JAV = "1";
                                    Intent intent = new Intent(SplashScreen.this, MainActivityV.class);
                                    startActivity(intent);
                                    Toast.makeText(SplashScreen.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                } else if (retval3.trim().equals("2") && LIMITEDEDITION.equals("1")) {
                                    Intent intent = new Intent(SplashScreen.this, MainActivityV.class);
                                    startActivity(intent);
                                    Toast.makeText(SplashScreen.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                } else {
                                    // Other users under code 2 get the same failure UI as a
                                    // network error, and intretry goes down. This branch never
                                    // enables the web app button, even at zero, and the activity
                                    // stays open for a retry.
                                    if (retval3.trim().equals("2")) {
                                        connecting.setText("Connection failed");
                                        progress.setProgress(100);
                                        progress.getProgressDrawable().setColorFilter(Color.parseColor("#d22f2c"), PorterDuff.Mode.SRC_IN);
                                        imgretry.setEnabled(true);
                                        intretry = intretry - 1;
                                        Log.d("intretry", "value: " + intretry);
                                        linearretry.setVisibility(View.VISIBLE);
                                        linearwebapp.setVisibility(View.VISIBLE);
                                        imgwebapp.setEnabled(false);
                                        imgwebapp.setBackgroundResource(R.drawable.ic_browser_disable);
                                        txtwebapp.setTextColor(Color.parseColor("#8DE8ECEC"));
                                        return;
                                    } else {
                                        // Any other non-zero code lets ADMIN values "1" and "2"
                                        // through. Everyone else sees a non-cancelable maintenance
                                        // dialog whose only button closes the activity.
                                        if (ADMIN.equals("1") || ADMIN.equals("2")) {
                                            Intent intent = new Intent(SplashScreen.this, MainActivityV.class);
                                            startActivity(intent);
                                            Toast.makeText(SplashScreen.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                            finish();
                                            return;
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                                            builder.setMessage("Company Tracker App is temporary unavailable due to maintenance.");
                                            builder.setTitle("Maintenance");
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("Confirm",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            finish();
                                                        }
                                                    });
                                            builder.show();
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // Any difference between the local VERSION text and the trimmed
                                // server text, older or newer, forces the update dialog. For
                                // example, a local "2.1" against a server "2.1\n" matches after
                                // trim, while a local "2.0" does not.
                                if (!xversion.equals(retval.trim())) {
                                    TextView myMsg = new TextView(SplashScreen.this);
                                    final String homeLink = "https://www.portal-host.example/APP_APK/TrackerAppAPK.apk";
                                    myMsg.setText(homeLink);
                                    Linkify.addLinks(new SpannableString(myMsg.getText()), Linkify.WEB_URLS);
                                    // The dialog cannot be dismissed with back or an outside tap.
                                    // Both buttons finish this activity before opening their link,
                                    // and an ActivityNotFoundException is ignored.
                                    AlertDialog alertupdate = new AlertDialog.Builder(SplashScreen.this)
                                            .setTitle("Update")
                                            .setMessage("We no longer support this version of the app. Please update the latest version on your Google Play Store." +
                                                    "\n\nFor those employees whose devices is not supported Google Play Store, click \"Browser\" or copy the link below to update your app." +
                                                    "\n\nLink: https://www.portal-host.example/APP_APK/TrackerAppAPK.apk")
                                            .setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.solveren.employeetrackerlocation");
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                                    finish();
                                                    try {
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Browser", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Uri webpage = Uri.parse("https://www.portal-host.example/APP_APK/TrackerAppAPK.apk");
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                                    finish();
                                                    try {
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                    }
                                                }
                                            }).setCancelable(false)
                                            .create();
                                    alertupdate.show();
                                    // The dialog's message view exists only after show(), so
                                    // making the URL in the message a clickable link must come
                                    // after that call.
                                    Linkify.addLinks((TextView) alertupdate.findViewById(android.R.id.message), Linkify.WEB_URLS);
                                    ((TextView) alertupdate.findViewById(android.R.id.message))
                                            .setMovementMethod(LinkMovementMethod.getInstance());
                                    return;
                                } else {

                                    // A matching version goes to the main screen, then falls
                                    // through to the finish() below.
                                    connecting.setText("Connected");
                                    progress.setProgress(99);
                                    Intent intent = new Intent(SplashScreen.this, MainActivityV.class);
                                    startActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            // A parse failure shows a toast and still reaches the finish() below,
                            // so the activity closes without opening another screen.
                            e.printStackTrace();
                            Toast.makeText(SplashScreen.this, "Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        connecting.setText("Connected");
                        progress.setProgress(99);
                        // An empty user array opens the login screen.
                        Intent intent = new Intent(SplashScreen.this, Login.class);
                        startActivity(intent);
                    }
                    // This is reached by the Login path, the matching-version path and the
                    // JSONException path. The other branches return earlier and either finish on
                    // their own or leave this screen up for a retry.
                    SplashScreen.this.finish();
                } else {
                    // At least one request failed to connect, timed out, or got an error response
                    // before all three bodies were read.
                    connecting.setText("Connection failed");
                    progress.setProgress(100);
                    progress.getProgressDrawable().setColorFilter(Color.parseColor("#d22f2c"), PorterDuff.Mode.SRC_IN);
                    imgretry.setEnabled(true);
                    intretry = intretry - 1;
                    Log.d("intretry", "value: " + intretry);
                    linearretry.setVisibility(View.VISIBLE);
                    linearwebapp.setVisibility(View.VISIBLE);
                    imgwebapp.setEnabled(false);
                    imgwebapp.setBackgroundResource(R.drawable.ic_browser_disable);
                    txtwebapp.setTextColor(Color.parseColor("#8DE8ECEC"));
                    // Once the failures have used up the count, the browser shortcut is shown as
                    // active and can be tapped.
                    if (intretry <= 0) {
                        imgwebapp.setBackgroundResource(R.drawable.ic_browser_click);
                        txtwebapp.setTextColor(Color.WHITE);
                        imgwebapp.setEnabled(true);
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Views may only be changed on the UI thread, so the web app button and status
                    // text are updated through runOnUiThread before the first request.
                    SplashScreen.this.runOnUiThread(new Runnable() {
                        public void run() {
                            imgwebapp.setEnabled(false);
                            imgwebapp.setBackgroundResource(R.drawable.ic_browser_disable);
                            txtwebapp.setTextColor(Color.parseColor("#8DE8ECEC"));
                            connecting.setText("Connecting to cloud server...");

                        }
                    });
                    progress.setProgress(10);
                    // The three requests run one after another on this worker thread, each with a
                    // 5000 ms connect and read timeout. A failure in any of them skips the rest.
                    URL url = new URL("https://www.portal-host.example/MOBILE_ANDROID/PE_PI_API/getVersion.php");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    // readLine strips line breaks and a newline is appended after each line, so
                    // every body ends with one.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");

                    }
                    progress.setProgress(69);

                    // validateUser gets the saved credentials; its body decides between the Login
                    // screen and the user-data path.
                    url2 = new URL("https://www.portal-host.example/AUTH_ANDROID/validateUser.php");
                    HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                    conn2.setRequestMethod("POST");
                    conn2.setDoOutput(true);
                    conn2.setConnectTimeout(5000);
                    conn2.setReadTimeout(5000);
                    conn2.connect();
                    // The saved credentials go in the form body, not in the URL
                    DataOutputStream dos = new DataOutputStream(conn2.getOutputStream());
                    // Both values are URL-encoded, so characters such as & or = in a password
                    // cannot split the form fields.
                    dos.writeBytes("idnumber=" + URLEncoder.encode(textuser, "UTF-8") + "&password=" + URLEncoder.encode(textpassword, "UTF-8"));
                    dos.close();


                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                    StringBuilder sb2 = new StringBuilder();
                    String line2 = "";
                    while ((line2 = reader2.readLine()) != null) {
                        sb2.append(line2).append("\n");

                    }
                    progress.setProgress(85);

                    // The maintenance code from this request is read in onPostExecute before the
                    // version is looked at.
                    url3 = new URL("https://www.portal-host.example/MOBILE_ANDROID/PE_PI_API/getMobileMaintenance.php");

                    HttpURLConnection conn3 = (HttpURLConnection) url3.openConnection();
                    conn3.setRequestMethod("GET");
                    conn3.setDoOutput(true);
                    conn3.setConnectTimeout(5000);
                    conn3.setReadTimeout(5000);
                    conn3.connect();

                    BufferedReader reader3 = new BufferedReader(new InputStreamReader(conn3.getInputStream()));
                    StringBuilder sb3 = new StringBuilder();
                    String line3 = "";
                    while ((line3 = reader3.readLine()) != null) {

                        sb3.append(line3).append("\n");
                    }


                    // The task fields are filled only after all three reads finish, so a failure
                    // part way through leaves them as empty strings.
                    retval = sb.toString();
                    retval2 = sb2.toString();
                    retval3 = sb3.toString();

                    conn.disconnect();
                    conn2.disconnect();
                    conn3.disconnect();
                    splash = true;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

}
