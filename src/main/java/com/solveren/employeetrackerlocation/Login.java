/*
 * Runs the login screen and the sign-in flow that follows it. Whatever is in the two fields is
 * saved to shared preferences, and at startup the saved values are copied into User.EMPID and
 * User.PASSWORD. Pressing the login button starts a background task that posts the credentials,
 * then fetches a version string and a maintenance status. Back on the UI thread, the task copies
 * the returned user record into static User fields and subscribes to messaging topics. The
 * maintenance code and the version then decide whether MainActivityV opens or a maintenance,
 * update or error message appears.
 */
package com.solveren.employeetrackerlocation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class Login extends AppCompatActivity {
    EditText Username, Password;
    Button buttonLogin;
    TextView signup, callabout;
    LinearLayout linearLayout;
    ProgressBar load;
    CheckBox checkBox;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press inside that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * The preference file name and the two keys shared by saveData and loadData; changing one side
     * alone makes loadData fall back to "".
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String xUsername = "xusername";
    public static final String xPassword = "xpassword";

    /**
     * Filled by loadData and copied into User by updateViews; neither is read anywhere else here.
     */
    private String textuser;
    private String textpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Connection Thread
        if (Build.VERSION.SDK_INT > 9) {
            // A thread policy that permits everything, so StrictMode flags no thread-policy
            // violations on the thread running onCreate.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //Variables Initialize
        this.load = findViewById(R.id.loading);
        this.buttonLogin = findViewById(R.id.btnLogin);
        this.Username = findViewById(R.id.txtUsername);
        this.Password = findViewById(R.id.txtPassword);
        this.checkBox = findViewById(R.id.LoginCheck);
        this.linearLayout = findViewById(R.id.LoginLinear);
        this.callabout = findViewById(R.id.CallAbout);
        this.signup = findViewById(R.id.SignUp);

        //Sign Up Activity Jumper
        this.signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, SignUp.class);
                startActivity(intent);
            }
        });

        //SpaceFilter
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Checks each character of the inserted chunk. A single whitespace character makes
                // the filter return "", which drops the whole chunk. Returning null keeps the
                // input as typed. For example, pasting "ab c" inserts nothing, while "abc" goes in
                // unchanged.
                for(int i = start; i < end; i++) {
                    if (Character.isSpace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        //SpaceFilter2
        Username.setFilters(new InputFilter[] {filter});

        //Focus Listener
        this.Username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Login.this.Username.setTextColor(Color.BLACK);
                Login.this.Password.setTextColor(Color.BLACK);
            }
        });

        //Focus Listener2
        this.Password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Login.this.Username.setTextColor(Color.BLACK);
                Login.this.Password.setTextColor(Color.BLACK);
            }
        });

        //About Jumper
        callabout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, AboutApp.class);
                startActivity(intent);
            }
        });

        //Checkbox Link
        this.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Login.this.checkBox.isChecked()) {
                    Login.this.buttonLogin.setEnabled(true);
                    Login.this.buttonLogin.setBackgroundResource(R.drawable.button);
                } else {
                    Login.this.buttonLogin.setEnabled(false);
                    Login.this.buttonLogin.setBackgroundResource(R.drawable.buttondisable);
                }
            }
        });

        //Button Login
        this.buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires the focus listeners above, so any red error color resets
                // before a new attempt.
                Login.this.Username.clearFocus();
                Login.this.Password.clearFocus();
                // Saves the typed credentials before the request runs, so they are stored even if
                // validation later fails.
                saveData();
                // Validate the user and fetch the app version and maintenance status
                AsyncTask<Void, Void, Void> sample = new AsyncTask<Void, Void, Void>() {
                    // retval holds the validation reply, retval2 the server version and retval3
                    // the maintenance status. All of them start as "", and they keep that value
                    // when any request throws.
                    String retval = "", retval2 = "", retval3 = "", xversion = "";
                    String xUser, xPassword;
                    Boolean Loginn;
                    URL url = null;
                    String response = null;

                    @Override
                    protected void onPreExecute() {
                        // Runs on the UI thread before the request. It shows the spinner and
                        // snapshots both field texts so the background work never reads the views.
                        // It also disables the button until onPostExecute re-enables it.
                        super.onPreExecute();
                        load.setVisibility(View.VISIBLE);
                        xUser = Username.getText().toString();
                        xPassword = Password.getText().toString();
                        Loginn = false;
                        buttonLogin.setEnabled(false);
                        xversion = User.VERSION;
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using the window token of the layout.
                        inputManager.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);
                        try {
                            // The three requests run one after another. Each has a 5000 ms connect
                            // timeout and a 5000 ms read timeout, and any IOException skips the
                            // remaining requests.
                            HttpURLConnection conn = (HttpURLConnection) new URL("https://www.app-server.example/AUTH_ANDROID/validateUser.php").openConnection();
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.connect();
                            // The credentials go in the form body, not in the URL
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            // URL-encoding keeps separators inside values from splitting fields.
                            // For example, a password "a b&c" is sent as "a+b%26c".
                            dos.writeBytes("idnumber=" + URLEncoder.encode(xUser, "UTF-8") + "&password=" + URLEncoder.encode(xPassword, "UTF-8"));
                            dos.close();

                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line = "";
                            String line2 = "";
                            String line3 = "";
                            String result = "";
                            String result2 = "";
                            String result3 = "";

                            while ((line = br.readLine()) != null) {
                                // Every line gets a trailing "\n", which is why the replies are
                                // trimmed before comparison.
                                result = result + line + "\n";
                            }
                            HttpURLConnection conn2 = (HttpURLConnection) new URL("https://www.app-server.example/MOBILE_ANDROID/PE_PI_API/getVersion.php").openConnection();
                            conn2.setRequestMethod("GET");
                            conn2.setDoOutput(true);
                            conn2.setConnectTimeout(5000);
                            conn2.setReadTimeout(5000);
                            conn2.connect();

                            BufferedReader br2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));

                            while ((line2 = br2.readLine()) != null) {
                                result2 = result2 + line2 + "\n";
                            }

                            HttpURLConnection conn3 = (HttpURLConnection) new URL("https://www.app-server.example/MOBILE_ANDROID/PE_PI_API/getMobileMaintenance.php").openConnection();
                            conn3.setRequestMethod("GET");
                            conn3.setDoOutput(true);
                            conn3.setConnectTimeout(5000);
                            conn3.setReadTimeout(5000);
                            conn3.connect();

                            BufferedReader br3 = new BufferedReader(new InputStreamReader(conn3.getInputStream()));

                            while ((line3 = br3.readLine()) != null) {
                                result3 = result3 + line3 + "\n";
                            }

                            // Results are only kept when all three requests succeeded
                            retval = result;
                            retval2 = result2;
                            retval3 = result3;

                            conn.disconnect();
                            conn2.disconnect();
                            conn3.disconnect();

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs on the UI thread with whatever the background step stored.
                        super.onPostExecute(aVoid);
                        load.setVisibility(View.INVISIBLE);
                        buttonLogin.setEnabled(true);
                        // A trimmed reply of "[]" means no matching user. Any other reply is
                        // parsed, including "" after a failed request. In that case the wrapper
                        // becomes "{'Records':}", the parse throws JSONException, and the user
                        // sees "Connection Error".
                        if(!retval.trim().equals("[]")) {

                            try {
                                // The reply is a bare JSON array, so it is wrapped under the key
                                // Records to read it with getJSONArray. org.json accepts the
                                // single-quoted key.
                                String JObject5 = "{'Records':" + retval + "}";
                                JSONObject jObj = new JSONObject(JObject5);
                                JSONArray jArray = jObj.getJSONArray("Records");
                                // Every record overwrites the same static User fields, so with
                                // several records the last one wins. optString gives "" for a
                                // missing key.
                                for(int i=0; i < jArray.length(); i++) {
                                    JSONObject object = jArray.getJSONObject(i);
                                    User.EMPID = object.optString("fldIDnumber").toString();
                                    User.LASTNAME = object.optString("fldLastName").toString();
                                    User.FIRSTNAME = object.optString("fldFirstName").toString();
                                    User.MIDDLENAME = object.optString("fldMiddleName").toString();
                                    User.CONTACTNUMBER = object.optString("fldContactNumber").toString();
                                    User.DEPTID = object.optString("fldDepartment").toString();
                                    User.POSITION = object.optString("fldPosition").toString();
                                    User.ADMIN = object.optString("fldAdmin").toString();
                                    User.PASSWORD = object.optString("fldPassword").toString();
                                    User.JAV = object.optString("CENSORED");
                                    User.LIMITEDEDITION = object.optString("LIMITEDEDITION");
                                }
                                Log.d("jaV", User.JAV);

                                //ALL Topic
                                FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                                //EHS Topic
                                FirebaseMessaging.getInstance().subscribeToTopic("EHS")
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                                //Department Topic
                                FirebaseMessaging.getInstance().subscribeToTopic("DEPT" + User.DEPTID)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                                //Personal Topic
                                FirebaseMessaging.getInstance().subscribeToTopic("PUM" + User.EMPID)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                                //Admin Topic
                                if(User.ADMIN.toString().equals("1")) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("APPADMIN")
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                }
                                            });
                                }

                                // Any status other than "0" skips the version check. "3" forces
                                // User.JAV to "1" and opens the main screen for everyone. "2" lets
                                // in only users whose LIMITEDEDITION is "1" and shows a connection
                                // error to the rest. Any other value lets in ADMIN "1" or "2" and
                                // shows the maintenance dialog to everyone else.
                                if(!retval3.trim().equals("0")) {
                                    Log.d("limited", User.LIMITEDEDITION);
                                    if(retval3.trim().equals("3")) {
                                        User.JAV = "1";
                                        Intent intent = new Intent(Login.this, MainActivityV.class);
                                        startActivity(intent);
                                        Toast.makeText(Login.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if(retval3.trim().equals("2") && User.LIMITEDEDITION.equals("1")) {
                                            Intent intent = new Intent(Login.this, MainActivityV.class);
                                            startActivity(intent);
                                            Toast.makeText(Login.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                            finish();
                                    } else if(retval3.trim().equals("2")) {
                                        Toast.makeText(Login.this, "Connection Error", Toast.LENGTH_SHORT).show();
                                        cancel(true);
                                    } else {
                                        if(User.ADMIN.equals("1") || User.ADMIN.equals("2")) {
                                            Intent intent = new Intent(Login.this, MainActivityV.class);
                                            startActivity(intent);
                                            Toast.makeText(Login.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            load.setVisibility(View.INVISIBLE);
                                            // The dialog is not cancelable, so the only way out is
                                            // Confirm, which closes this activity.
                                            final AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this);
                                            dialog.setMessage("Tracker App is temporary unavailable due to maintenance.");
                                            dialog.setTitle("Maintenance");
                                            dialog.setCancelable(false);
                                            dialog.setPositiveButton("Confirm",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    });
                                            dialog.show();
                                        }
                                    }

                                } else {
                                    Log.d("retval2", retval2);
                                    // Reached only when the status is "0". The server text is
                                    // trimmed but xversion is not, so "1.5" matches "1.5\n" but
                                    // not "1.5 ".
                                    if (xversion.equals(retval2.trim())){
                                        Intent intent = new Intent(Login.this, MainActivityV.class);
                                        startActivity(intent);
                                        Toast.makeText(Login.this, "Auto login Enable", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        //APP UPDATE VIA BROWSER OR VIA GOOGLE PLAY STORE
                                        load.setVisibility(View.INVISIBLE);
                                        TextView link = new TextView(Login.this);
                                        String message = "https://www.app-server.example/MOBILE_APK/TrackerAPK.apk";
                                        link.setText(message);
                                        Linkify.addLinks(new SpannableString(link.getText()),Linkify.WEB_URLS);

                                        // Both buttons call finish() before starting the view
                                        // intent. An ActivityNotFoundException is caught and
                                        // ignored, so if no app can open the link, the screen
                                        // simply closes. Tapping outside dismisses the dialog and
                                        // leaves the login screen open.
                                        AlertDialog myAlertDialog = new AlertDialog.Builder(Login.this)
                                                .setTitle("Update")
                                                .setMessage("We no longer support this version of the app. Please update the latest version on your Google Play Store.\n\n" +
                                                        "For those employees whose devices is not supported Google Play Store, click \"Browser\" or copy the link below to update your app.\n\n" +
                                                        "Link: " + "https://www.app-server.example/MOBILE_APK/TrackerAPK.apk")
                                                .setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solveren.employeetrackerlocation");
                                                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                                        finish();
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException anfe) {
                                                        }
                                                    }
                                                })
                                                .setNegativeButton("Browser", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        Uri uri = Uri.parse("https://www.app-server.example/MOBILE_APK/TrackerAPK.apk");
                                                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                                        finish();
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException anfe) {
                                                        }
                                                    }
                                                }).setCancelable(true)
                                                .create();
                                        myAlertDialog.show();
                                        // The message view exists only after show(), so it is
                                        // looked up here. Linkify plus LinkMovementMethod make the
                                        // web address in the message tappable.
                                        Linkify.addLinks((TextView) myAlertDialog.findViewById(android.R.id.message), Linkify.WEB_URLS);
                                        ((TextView) myAlertDialog.findViewById(android.R.id.message))
                                                .setMovementMethod(LinkMovementMethod.getInstance());
                                    }
                                }


                            } catch (JSONException e){
                                e.printStackTrace();
                                Toast.makeText(Login.this, "Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // Here the validator returned "[]". Status "2" is reported as a
                            // connection problem; otherwise the credentials are rejected and both
                            // fields turn red until either one gains or loses focus.
                            if(retval3.trim().equals("2")) {
                                Toast.makeText(Login.this, "Connection Error", Toast.LENGTH_SHORT).show();
                                cancel(true);
                            } else {
                                Toast.makeText(Login.this, "Invalid Username/Password", Toast.LENGTH_SHORT).show();
                                Username.setTextColor(Color.RED);
                                Password.setTextColor(Color.RED);
                            }

                        }

                    }
                };
                sample.execute();
            }
        });
        // loadData must run before updateViews, because updateViews copies the fields that
        // loadData fills.
        loadData();
        updateViews();
    }

    /**
     * Stores the raw field text under the two keys. apply() updates the in-memory preferences at
     * once and writes to disk asynchronously.
     */
    public void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(xUsername, Username.getText().toString());
        editor.putString(xPassword, Password.getText().toString());
        editor.apply();
        Log.d("samplenga", Username.getText().toString());
    }

    /**
     * Reads both saved values, defaulting to "" when nothing has been saved yet.
     */
    public void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        textuser = sharedPreferences.getString(xUsername, "");
        textpassword = sharedPreferences.getString(xPassword, "");
        Log.d("samplenga", textuser);
    }

    @Override //back button twice handling
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is created on the thread calling onBackPressed, so the reset runs on that
        // thread's looper after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }



    /**
     * Seeds the static User fields with the last saved credentials. A later successful login
     * overwrites EMPID and PASSWORD from the server record.
     */
    public void updateViews() {
        User.EMPID = textuser;
        User.PASSWORD = textpassword;
    }
}
