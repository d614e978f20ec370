/*
 * Home screen that checks that a logged-in user is held in the static User fields, then wires
 * fifteen tile layouts to start other screens. It shows up to four popups chosen by a server
 * reply, and adds a red dot to the announcements tile when the first two announcement ids from the
 * server differ from the ids saved in shared preferences. onCreate finds views, attaches listeners
 * and starts the popup request. onResume re-enables the tiles, applies the admin-level limits and
 * optional Japanese labels, and starts the announcement check. Two local AsyncTask classes fetch
 * JSON over HTTP in doInBackground and touch views only in onPostExecute, on the UI thread. Logout
 * blanks the saved login and unsubscribes from messaging topics.
 */
package com.solveren.employeetrackerlocation;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityV extends AppCompatActivity {
    /**
     * Tile layouts. The same fifteen are listed in both the onResume and the oneClicc arrays, so a
     * new tile must be added to both arrays to be disabled after a tap and re-enabled on return.
     */
    LinearLayout MyQr,Locationtracker,Temp,History,Contact,Checklist,Monitoring,AccessPointMain, Announcements, Badges,AboutApp,AccountSettings,Passenger,GateMonitoring,VaccineStatus;
    LinearLayout LMainLinear;
    /**
     * One dialog per popup layout, created in getImage only when the matching image flag is not
     * "0".
     */
    Dialog mDialog,mDialog2,mDialog3,mDialog4;
    ImageView closepopup1,closepopup2,reddot,draft1,draft2,draft3,draft4,imgmonitoring,imgaccesspoint;
    RelativeLayout rlayoutimg1,rlayoutimg2,rlayoutimg3,rlayoutimg4;
    /**
     * Set by the first back press and cleared by a Runnable posted for 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Popup flags taken from the last record of the image reply; the value "0" suppresses that
     * popup.
     */
    String image1,image2,image3,image4;
    /**
     * Id from the first announcement record. It is null until loadData's onPreExecute sets it to
     * "0".
     */
    private String announceid;
    private String announceid2;

    /**
     * Preferences file name shared by the announcement ids and the saved login keys below.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    /**
     * Keys under which saveData stores the two announcement ids that loadData later compares
     * against.
     */
    public static final String xAnnounceId = "xannounceid";
    public static final String xAnnounceId2 = "xannounceid2";

    /**
     * Assigned to the current instance at the start of onCreate.
     */
    public static MainActivityV s;
    TextView qrname,cmyqr,clocationtracker,ctemperature,chealthchecklist,cbadge,chistory,cannoucenement,ccontacts,tpassenger,taccesspoint,tmonitoring,bmonitoring,baccesspoint,caccountsettings,caboutapp,cquarantinetracker;
    /**
     * defaultpassword is a copy of User.PASSWORD, checked in onCreate; admin is a copy of
     * User.ADMIN, set in onResume.
     */
    String defaultpassword,admin;
    /**
     * Keys of the stored login, both written as empty strings on logout.
     */
    public static final String xUsername = "xusername";
    public static final String xPassword = "xpassword";

    /**
     * Exit needs two back presses within 2000 ms. For example, a press at 0 s shows the toast, a
     * press at 1.5 s exits, but a second press at 2.5 s finds the flag already cleared and only
     * shows the toast again.
     */
    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        // The no-argument Handler uses the looper of the UI thread it is created on, so the reset
        // runs on the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * Marks the current announcement ids as seen, so the next loadData hides the red dot if the
     * server returns the same two ids. Both fields must be non-null because toString is called on
     * them.
     */
    public void saveData(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(xAnnounceId,announceid.toString());
        editor.putString(xAnnounceId2,announceid2.toString());
        // apply queues the write and returns without waiting for it to reach disk.
        editor.apply();
        Log.d("announceidd", announceid.toString());
        Log.d("announceidd", announceid2.toString());
    }
    /**
     * Runs the announcement check as a local AsyncTask. onPreExecute loads the saved ids on the UI
     * thread, doInBackground fetches the list, and onPostExecute compares the ids and sets the red
     * dot and the tile background.
     */
    public void loadData(){
        class getMessages extends AsyncTask<Void,Void,Void> {
            /**
             * Stays "" when the request fails. "" is not "[]", so onPostExecute tries to parse
             * "{'Records':}", gets a JSONException that is caught, and leaves the badge unchanged.
             */
            String retval = "";
            URL url = null;
            String response;

            protected void onPreExecute() {
                super.onPreExecute();
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
                String announcement = sharedPreferences.getString(xAnnounceId,"");
                String announcement2 = sharedPreferences.getString(xAnnounceId2,"");
                // The saved ids are copied into the static User fields, which onPostExecute
                // compares against.
                User.ANNOUNCEID = announcement;
                User.ANNOUNCEID2 = announcement2;
                // Reset to "0" so that a reply with fewer than two records compares "0" for each
                // missing record, not a value left over from an earlier run.
                announceid = "0";
                announceid2 = "0";
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.d("relax",retval);
                // "[]" means an empty list, and the badge is left as it is. trim is needed because
                // the reader appends "\n" to each line.
                if (retval.trim().equals("[]") == false) {
                    try {
                        // wrap the bare array in an object under "Records"
                        retval = "{'Records':" + retval + "}";
                        // Parses the single-quoted key because org.json's tokenizer accepts
                        // single-quoted strings.
                        JSONObject obj = new JSONObject(retval);
                        JSONArray jarray = obj.getJSONArray("Records");
                        // Only records 0 and 1 are read; later records are looped over but
                        // ignored. optString returns "" if a record has no fldID.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject obj2 = jarray.getJSONObject(i);
                            if(i == 0){
                                announceid = obj2.optString("fldID").toString();
                            }
                            if(i == 1){
                                announceid2 = obj2.optString("fldID").toString();
                            }

                        }
                        Log.d("relaxx",announceid);
                        Log.d("relaxx",announceid2);
                        Log.d("relaxx2x",User.ANNOUNCEID);
                        Log.d("relaxx2x",User.ANNOUNCEID2);
                        // The dot is hidden only when both ids match. For example, saved "15" and
                        // "14" with server ids "16" and "15" make the dot visible and give the
                        // tile the notification background.
                        if(announceid.toString().equals(User.ANNOUNCEID) && announceid2.toString().equals(User.ANNOUNCEID2)){
                            reddot.setVisibility(View.INVISIBLE);
                            Announcements.setBackgroundResource(R.drawable.maincontent);

                        }
                        else {
                            reddot.setVisibility(View.VISIBLE);
                            Announcements.setBackgroundResource(R.drawable.notifcontent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // This local url shadows the field of the same name, which is never assigned.
                URL url = null;
                try {
                    // The employee id is appended to the query string without URL encoding.
                    url = new URL("https://www.tracker-api.example/ANDROID_API/PE_PI_API/getMessages.php?IDNUMBER="+User.EMPID);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    // Connect and read each time out after 5000 ms. The timeout surfaces as an
                    // IOException, which is caught, leaving retval "".
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    // Reads the whole body line by line, adding "\n" after each line.
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    retval = sb.toString();
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        getMessages regPE = new getMessages();
        regPE.execute();
    }
    /**
     * Runs on first display and each time the user comes back from a tile's screen. It undoes the
     * tile disabling done by oneClicc and starts a fresh announcement check.
     */
    protected void onResume() {
        super.onResume();
        // Any exception from starting the task is swallowed so the tile setup below still runs.
        try{
            loadData();
        }catch(Exception e){

        }
        try{
            // admin is set only here. A null User.ADMIN throws, and the empty catch leaves admin
            // unset.
            admin=User.ADMIN.toString();
        }
        catch(Exception e){

        }
        // All tiles are enabled first, and then the role checks disable some. A null view or User
        // field throws inside this block, and the catch skips the steps after it.
        try{

            final LinearLayout[] items = new LinearLayout[]{ MyQr,Locationtracker,Temp,History,Contact,Checklist,Announcements
                    ,Badges,Monitoring,AccessPointMain,AboutApp,AccountSettings,Passenger,GateMonitoring,VaccineStatus};
            for (LinearLayout item : items) {
                item.setEnabled(true);

            }

            // ADMIN "0" disables both the Monitoring and Access Point tiles and greys their icons
            // and texts. ADMIN "2" disables Monitoring only. Any other value leaves every tile
            // enabled.
            if(User.ADMIN.equals("0")){
                Monitoring.setEnabled(false);
                AccessPointMain.setEnabled(false);
                imgmonitoring.setBackgroundResource(R.drawable.monitordisable);
                imgaccesspoint.setBackgroundResource(R.drawable.fixtableticondisabled);
                // The grey text color is parsed as ARGB hex with full alpha.
                tmonitoring.setTextColor(Color.parseColor("#FF9E9E9E"));
                bmonitoring.setTextColor(Color.parseColor("#FF9E9E9E"));
                taccesspoint.setTextColor(Color.parseColor("#FF9E9E9E"));
                baccesspoint.setTextColor(Color.parseColor("#FF9E9E9E"));

            }
            if(User.ADMIN.equals("2")){
                Monitoring.setEnabled(false);
                imgmonitoring.setBackgroundResource(R.drawable.monitordisable);
                tmonitoring.setTextColor(Color.parseColor("#FF9E9E9E"));
                bmonitoring.setTextColor(Color.parseColor("#FF9E9E9E"));
            }


            // Any JAV value other than "0" sets Japanese labels. Nothing sets the labels back, so
            // with "0" they keep the text from the layout.
            if(!User.JAV.equals("0")){
                cmyqr.setText("私のQR");
                clocationtracker.setText("ロケーショントラッカー");
                ctemperature.setText("温度");
                chealthchecklist.setText("健康チェックリスト");
                cbadge.setText("バッジ");
                chistory.setText("歴史");
                cannoucenement.setText("発表");
                ccontacts.setText("連絡先");
                taccesspoint.setText("アクセス・ポイント");
                tpassenger.setText("乗客マニフェスト");
                tmonitoring.setText("モニタリング");
                caccountsettings.setText("アカウント設定");
                caboutapp.setText("アプリについて");
                cquarantinetracker.setText("検疫トラッカーGPS");
            }
        }
        catch(Exception e){

        }



    }

    /**
     * Disables all fifteen tiles as a tile is tapped, so further taps before the new screen covers
     * this one do nothing. onResume enables them again. Exceptions from null views are swallowed.
     */
    public void oneClicc() {


        try{

            final LinearLayout[] items = new LinearLayout[]{ MyQr,Locationtracker,Temp,History,Contact,Checklist,Announcements
                    ,Badges,Monitoring,AccessPointMain,AboutApp,AccountSettings,Passenger,GateMonitoring,VaccineStatus};
            for (LinearLayout item : items) {
                item.setEnabled(false);
            }


        }
        catch(Exception e){

        }
    }
    /**
     * Fetches the popup flags, which need no request parameters, and opens a dialog for each of
     * the four flags that is not "0".
     */
    public void getImage(){
        class getPEImages extends AsyncTask<Void,Void,Void> {
            String retval4 = "";
            URL url = null;
            String response;

            protected void onPreExecute() {
                super.onPreExecute();

            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A screen that was left or logged out of has no window for the popups.
                if (isFinishing()) {
                    return;
                }

                // An empty array shows no popups; otherwise the reply is wrapped and parsed like
                // the announcement list.
                if (retval4.trim().equals("[]") == false) {
                    try {
                        // wrap the bare array in an object under "Records"
                        retval4 = "{'Records':" + retval4 + "}";
                        JSONObject obj = new JSONObject(retval4);
                        Log.d("retval4",retval4);
                        JSONArray jarray = obj.getJSONArray("Records");
                        // Each pass overwrites the four fields, so only the last record's flags
                        // are used. A missing key gives "", which is not "0", so that popup is
                        // shown.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject obj2 = jarray.getJSONObject(i);
                            image1 = obj2.optString("fldImage1");
                            image2 = obj2.optString("fldImage2");
                            image3 = obj2.optString("fldImage3");
                            image4 = obj2.optString("fldImage4");
                        }

                        Log.d("images1", image1);
                        Log.d("images2", image2);
                        Log.d("images3", image3);
                        Log.d("images4", image4);

                        // Dialogs are created and shown in the order 3, 2, 1, 4. For example,
                        // flags "0","x","0","y" for images 1 to 4 show popup2 and then popup4.
                        if (!image3.equals("0")) {
                            mDialog3 = new Dialog(MainActivityV.this);
                            mDialog3.setContentView(R.layout.popup3);
                            // A transparent window background leaves only the popup layout
                            // visible.
                            mDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // Cancelable lets the back key close the popup, in addition to the two
                            // tap targets below.
                            mDialog3.setCancelable(true);
                            mDialog3.show();
                            // Both the outer layout and the image close the dialog when tapped.
                            rlayoutimg3=mDialog3.findViewById(R.id.RLayoutImg3);
                            rlayoutimg3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog3.dismiss();
                                }
                            });
                            draft3=mDialog3.findViewById(R.id.draftimage3);
                            draft3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog3.dismiss();
                                }
                            });

                        }

                        // Same construction as popup3, using popup2's layout and view ids.
                        if (!image2.equals("0")) {
                            mDialog2 = new Dialog(MainActivityV.this);
                            mDialog2.setContentView(R.layout.popup2);
                            mDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            mDialog2.setCancelable(true);
                            mDialog2.show();
                            rlayoutimg2=mDialog2.findViewById(R.id.RLayoutImg2);
                            rlayoutimg2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog2.dismiss();
                                }
                            });
                            draft2=mDialog2.findViewById(R.id.draftimage2);
                            draft2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog2.dismiss();
                                }
                            });
                        }

                        // Same construction, using popup1's layout and view ids.
                        if (!image1.equals("0")) {
                            mDialog = new Dialog(MainActivityV.this);
                            mDialog.setContentView(R.layout.popup1);
                            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            mDialog.setCancelable(true);
                            mDialog.show();
                            rlayoutimg1=mDialog.findViewById(R.id.RLayoutImg1);
                            rlayoutimg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                            draft1=mDialog.findViewById(R.id.draftimage1);
                            draft1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });

                        }

                        // Same construction, using popup4's layout and view ids. It is shown last.
                        if (!image4.equals("0")) {
                            mDialog4 = new Dialog(MainActivityV.this);
                            mDialog4.setContentView(R.layout.popup4);
                            mDialog4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            mDialog4.setCancelable(true);
                            mDialog4.show();
                            rlayoutimg4=mDialog4.findViewById(R.id.RLayoutImg4);
                            rlayoutimg4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog4.dismiss();
                                }
                            });
                            draft4=mDialog4.findViewById(R.id.draftimage4);
                            draft4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog4.dismiss();
                                }
                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                // This local url shadows the field of the same name; the field is never assigned.
                URL url = null;
                try {
                    url = new URL("https://www.tracker-api.example/ANDROID_API/PE_PI_API/getImageStatusTemp.php");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    // As in loadData, a timeout or network error is caught and leaves retval4 "",
                    // which then fails to parse and shows no popup.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    retval4 = sb.toString();
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        getPEImages regPE = new getPEImages();
        regPE.execute();

    }


    /**
     * Inflates the options menu that holds the Logout item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu m) {

        getMenuInflater().inflate(R.menu.menu, m);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        // Logout starts Login, unsubscribes from five topics (two built from User.EMPID and
        // User.DEPTID), blanks the saved login and finishes this screen.
        if (mi.getItemId() == R.id.Logout) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            // The success listeners do nothing, and nothing waits for the unsubscribes, so finish
            // runs before they complete and their failures go unnoticed.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PUM"+User.EMPID)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("EHS")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("APPADMIN")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("DEPT"+User.DEPTID)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });

            // Only the username and password keys are blanked. The saved announcement ids stay in
            // the same preferences file.
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS,MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(xUsername,"");
            editor.putString(xPassword,"");
            editor.apply();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(mi);
    }

    /**
     * Builds the home screen only for a loaded user. Otherwise it sends the user to Login and
     * finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v);
        s =this;
        // A null or empty first or last name counts as an expired session. The else branch skips
        // all view setup, so no listeners are attached.
        if(User.FIRSTNAME == null || User.FIRSTNAME.length() == 0 || User.LASTNAME == null || User.LASTNAME.length() == 0){
            Toast.makeText(this, "Your login session has expired", Toast.LENGTH_LONG).show();
            Intent loginlogin = new Intent(this, Login.class);
            startActivity(loginlogin);
            finish();
        }else {
            LMainLinear = findViewById(R.id.LMain);

            imgaccesspoint=findViewById(R.id.imgAccessPoint);
            imgmonitoring = findViewById(R.id.imgMonitoring);

            tmonitoring = findViewById(R.id.TMonitoring);
            bmonitoring = findViewById(R.id.BMonitoring);

            taccesspoint = findViewById(R.id.TAccessPoint);
            baccesspoint = findViewById(R.id.BAccessPoint);

            qrname = findViewById(R.id.QRName);
            // Shows the first initial, a dot and the last name. For example, "Alex" and "Reyes"
            // give "A.Reyes". An empty first name would make substring throw, which is why the
            // check above rejects it.
            qrname.setText(User.FIRSTNAME.substring(0, 1) + "." + User.LASTNAME);
            // Throws if User.PASSWORD is null, because toString is called on it.
            defaultpassword = User.PASSWORD.toString();

            reddot = findViewById(R.id.RedDot);

            cmyqr = findViewById(R.id.CMyQr);
            clocationtracker = findViewById(R.id.CLocationTracker);
            ctemperature = findViewById(R.id.CTemperature);
            chealthchecklist = findViewById(R.id.CHealthChecklist);
            cbadge = findViewById(R.id.CBadge);
            chistory = findViewById(R.id.CHistory);
            cannoucenement = findViewById(R.id.CAnnouncement);
            ccontacts = findViewById(R.id.CContacts);
            tpassenger = findViewById(R.id.TPassenger);
            caccountsettings = findViewById(R.id.CAccountSettings);
            caboutapp = findViewById(R.id.CAboutApp);
            cquarantinetracker = findViewById(R.id.CQuarantineTracker);
            // The popup request starts before the tile listeners are attached; its dialogs appear
            // whenever the reply arrives.
            getImage();

            // When the stored password equals "12345", the AccountSettings screen is opened on top
            // of this one, and this screen stays underneath.
            if(defaultpassword.equals("12345")){
                Intent intent = new Intent(this,AccountSettings.class);
                startActivity(intent);
            }


            // The GateMonitoring, Passenger and AccountSettings listeners do not call oneClicc, so
            // those tiles stay enabled while their screen opens.
            GateMonitoring = findViewById(R.id.LGateMonitoring);
            GateMonitoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MainActivityV.this, GateMonitoringList.class);
                    startActivity(intent);
                }
            });


            Passenger = findViewById(R.id.LPassenger);
            Passenger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MainActivityV.this, BusTracker.class);
                    startActivity(intent);
                }
            });

            AccountSettings = findViewById(R.id.LAccountSettings);
            AccountSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // AccountSettings.class names the activity type, not the field of the same
                    // name, because a class literal always resolves to a type.
                    Intent intent = new Intent(MainActivityV.this, AccountSettings.class);
                    startActivity(intent);
                }
            });




            AboutApp = findViewById(R.id.LAbout);
            AboutApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, AboutApp.class);
                    startActivity(intent);
                }
            });

            // While onResume has this tile disabled for ADMIN "0", its click listener is not
            // called.
            AccessPointMain = findViewById(R.id.LAccessPoint);
            AccessPointMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, APLocationTracker.class);
                    startActivity(intent);
                }
            });

            // This tile is disabled for ADMIN "0" and "2". Monitoring.class is the activity type,
            // not this field.
            Monitoring = findViewById(R.id.LMonitoring);
            Monitoring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, Monitoring.class);
                    startActivity(intent);
                }
            });

            MyQr = findViewById(R.id.LMyQr);
            MyQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, SelfQrV.class);
                    startActivity(intent);
                }
            });

            Locationtracker = findViewById(R.id.LLocationTracker);
            Locationtracker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, LocationTracker.class);
                    startActivity(intent);
                }
            });


            Temp = findViewById(R.id.LTemp);
            Temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, TemperatureV.class);
                    startActivity(intent);
                }
            });

            History = findViewById(R.id.LHistory);
            History.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, HistoryV.class);
                    startActivity(intent);
                }
            });

            Contact = findViewById(R.id.LContacts);
            Contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, ContactsV.class);
                    startActivity(intent);
                }
            });

            Checklist = findViewById(R.id.LChecklist);
            Checklist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, HealthChecklist.class);
                    startActivity(intent);
                }
            });

            // Tapping opens the list, but the red dot is cleared only by a later loadData that
            // finds both saved ids matching.
            Announcements = findViewById(R.id.LAnnouncement);
            Announcements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, Announcement.class);
                    startActivity(intent);
                }
            });
            Badges = findViewById(R.id.LBadge);
            Badges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent intent = new Intent(MainActivityV.this, BadgeV.class);
                    startActivity(intent);
                }
            });

            VaccineStatus = findViewById(R.id.LVaccineStatus);
            VaccineStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneClicc();
                    Intent i = new Intent(MainActivityV.this, VaccineStatusV.class);
                    startActivity(i);
                }
            });
        }
    }
    /**
     * Finishes this activity. It is public so any code holding a reference to this instance can
     * close the home screen.
     */
    public void exit() {
        finish();
    }
}
