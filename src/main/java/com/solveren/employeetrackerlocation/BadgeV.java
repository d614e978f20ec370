/*
 * Shows the signed-in employee's health badge: the ID and short name from User, then a temperature
 * panel, a health-checklist panel and a vaccine panel, each coloured from a server record.
 * onCreate first needs permission to write system settings. Without it, the settings screen opens
 * and the activity finishes. With it, the brightness mode is saved, set to manual, and the window
 * is forced to full brightness. An AsyncTask then fetches the badge record for User.EMPID and the
 * server's current date off the UI thread, and onPostExecute parses the record and paints the
 * views. onDestroy puts back the saved brightness mode.
 */
package com.solveren.employeetrackerlocation;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class BadgeV extends AppCompatActivity {
    TextView date, idnum, fullname,badgeresult,timetemp,timechecklist,txtVaccineStatus,txtVaccineName;
    TextView temps;
    ProgressBar badgeload;
    LinearLayout tempcolor,hc,lVaccineStatus;
    /**
     * Temperature read from the record, or -1 when there is no reading; it is boxed, so toString
     * can be called on it in onPostExecute.
     */
    Double dtemp;
    // Change Permission Setting -----------------------------------------------------------------------------
    private ContentResolver cResolver;
    private Window window;
    /**
     * Default used if the current system brightness can't be read; onCreate writes this value back
     * to the system setting.
     */
    private int brightness = 255;
    /**
     * Brightness mode found before onCreate switched it to manual, restored by onDestroy; it stays
     * manual here if permission was never granted.
     */
    private int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    /**
     * Below Android 6.0 (API 23) no check is made and true is returned. From 6.0 on it asks
     * Settings.System.canWrite and, when that is false, opens the system screen for granting
     * write-settings access to this package and returns false so the caller stops.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if(retVal == false){
                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
        }
        return retVal;
    }
    // Change Permission Setting -----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_v);
        date = findViewById(R.id.BadgeDate);
        timetemp = findViewById(R.id.TimeTemp);
        timechecklist = findViewById(R.id.TimeChecklist);
        temps = findViewById(R.id.BadgeTemp);
        tempcolor = findViewById(R.id.LTempColor);
        hc = findViewById(R.id.LHC);
        badgeresult = findViewById(R.id.BadgeCResult);
        idnum = findViewById(R.id.IdNum);
        fullname = findViewById(R.id.FName);
        badgeload = findViewById(R.id.BadgeLoad);
        lVaccineStatus = findViewById(R.id.LVaccineStatus);
        txtVaccineStatus = findViewById(R.id.txtVaccineStatus);
        txtVaccineName = findViewById(R.id.txtVaccineName);

        idnum.setText(User.EMPID);
        // The short name is the first letter of User.FIRSTNAME, a dot, then User.LASTNAME, e.g.
        // "Ana" and "Cruz" give "A.Cruz"; FIRSTNAME must be non-empty or substring throws.
        fullname.setText(User.FIRSTNAME.substring(0,1)+"."+User.LASTNAME);
        // Without write-settings access the activity ends here, before any badge request, and must
        // be opened again after access is granted.
        if(checkSystemWritePermission()){
            cResolver = this.getContentResolver();
            window = this.getWindow();
            try
            {
                // Brightness mode is switched to manual first, so the system brightness written
                // below is not overridden by auto-brightness. onDestroy puts the old mode back.
                brightnessMode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
            }
            catch (Settings.SettingNotFoundException e)
            {
                // If reading the system brightness throws, brightness keeps its default 255, and
                // that is the value written to the system just below.
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // BRIGHTNESS_OVERRIDE_FULL forces this window alone to full brightness, whatever the system
            // level is.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL; //  Set Brightness
            window.setAttributes(layoutParams);
        } else {
            // finish() does not stop onCreate, so the return is what keeps the badge request from
            // starting.
            finish();
            return;
        }
        // Network work runs in doInBackground off the UI thread, while onPreExecute and
        // onPostExecute run on the UI thread; the fields below carry the results between them.
        new AsyncTask<Void, Void, Void>() {
            String retval = "", result = "";
            String retval2 = "", result2 = "";
            String bb = "", pum = "";
            URL url = null, url2 = null;
            String response = null, VaccineName;
            // Set true only after both requests have been read; while it stays false,
            // onPostExecute shows only the connection-error toast.
            boolean OK;
            int intVaccineStatus;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner shows, and the ID and name stay hidden until a successful result
                // arrives.
                badgeload.setVisibility(View.VISIBLE);
                fullname.setVisibility(View.INVISIBLE);
                idnum.setVisibility(View.INVISIBLE);
                OK=false;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if(OK==true) {

                    try {
                        // Wraps the server's bare JSON array as {'Records':[...]}, so JSONObject
                        // can parse it.
                        retval = "{'Records':" + retval + "}";
                        badgeload.setVisibility(View.INVISIBLE);
                        idnum.setVisibility(View.VISIBLE);
                        fullname.setVisibility(View.VISIBLE);
                        JSONObject json = new JSONObject(retval);
                        // getJSONArray throws a JSONException if "Records" is not an array.
                        JSONArray jsonArray = json.getJSONArray("Records");
                        // The server's date text is shown as returned, including the newline added
                        // after each line while reading.
                        date.setText(retval2);

                        // Every record writes to the same views, so with several records the last
                        // one decides what is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            idnum.setText(User.EMPID);
                            fullname.setText(User.FIRSTNAME.substring(0,1)+"."+User.LASTNAME);
                            temps.setText(jsonObject.optString("fldTemp").toString());
                            bb=jsonObject.optString("fldResult").toString();
                            pum=jsonObject.optString("pumStatus").toString();
                            // A missing, null or unreadable fldTemp counts as no reading (-1).
                            dtemp = jsonObject.optDouble("fldTemp", -1);

                            //Vaccine Status
                            intVaccineStatus = jsonObject.optInt("VaccineStatus");
                            if (jsonObject.isNull("VaccineName")){
                                VaccineName = "-";
                            }else{
                                VaccineName = jsonObject.optString("VaccineName");
                            }

                            Log.d("checlist", bb);
                            // A reading of 37.5 or above gets the fail colour, e.g. 37.5 fails
                            // while 37.4 stays green. A missing reading (-1) also lands here as
                            // green before it is recoloured below.
                            if(dtemp >= 37.5){
                                tempcolor.setBackgroundResource(R.color.healthFail);
                            } else {
                                tempcolor.setBackgroundResource(R.drawable.greencontent);
                            }
                            // This is the same test as dtemp == -1, since -1 prints as "-1.0";
                            // with no reading, "..." is shown in place of a time.
                            if(dtemp.toString().equals("-1.0")){
                                timetemp.setText("...");
                            }else{
                                timetemp.setText(jsonObject.optString("tempDate").toString());
                            }
                            // This check runs after the colour was set above, so the info colour
                            // replaces the green one.
                            if(dtemp == -1){
                                tempcolor.setBackgroundResource(R.color.colortextInfo);
                                temps.setText("...");
                            }
                            // A checklist result of "-1" shows "..." in place of the checklist
                            // time.
                            if(bb.equals("-1")){
                                timechecklist.setText("...");
                            }else{
                                timechecklist.setText(jsonObject.optString("checklistDate").toString());
                            }
                            // Result "1" gives green and the no-exposure message, and "2" gives
                            // the fail colour and the exposure message. A User.JAV other than "0"
                            // picks the non-English text. Any other result leaves both views as
                            // they were.
                            if (bb.equals("1")) {
                                if(!User.JAV.equals("0")){
                                    hc.setBackgroundResource(R.drawable.greencontent);
                                    badgeresult.setText("宣言された露出はありません");
                                }else{
                                    hc.setBackgroundResource(R.drawable.greencontent);
                                    badgeresult.setText("No Declared Exposure");
                                }
                            }
                            if (bb.equals("2")) {
                                if(!User.JAV.equals("0")){
                                    hc.setBackgroundResource(R.color.healthFail);
                                    badgeresult.setText("露出の可能性があります、EHSに相談してください");
                                }else{
                                    hc.setBackgroundResource(R.color.healthFail);
                                    badgeresult.setText("Likely Exposure, Consult EHS");
                                }

                            }
                            // This runs after the temperature and checklist colours, so any
                            // pumStatus other than "0" overrides both panels. A missing pumStatus
                            // gives "" through optString and so also counts.
                            if (!pum.equals("0")) {
                                tempcolor.setBackgroundResource(R.color.pum);
                                hc.setBackgroundResource(R.color.pum);
                            }
                            // optString turns a JSON null into the text "null", so null dates are
                            // caught here and shown as "...".
                            if(timetemp.getText().toString().equals("null")){
                                timetemp.setText("...");
                            }
                            if(timechecklist.getText().toString().equals("null")){
                                timechecklist.setText("...");
                            }

                            //vaccine
                            Log.d("xvaccineInt",String.valueOf(intVaccineStatus));
                            // optInt gives 0 for a missing or non-numeric VaccineStatus. Only 1, 2
                            // and 3 change the vaccine panel; other values leave it as laid out.
                            if (intVaccineStatus == 1){
                                lVaccineStatus.setBackgroundResource(R.color.pum);
                                txtVaccineStatus.setText("Unvaccinated");
                                txtVaccineName.setText(VaccineName);
                            }
                            if (intVaccineStatus == 2){
                                lVaccineStatus.setBackgroundResource(R.color.pum);
                                txtVaccineStatus.setText("Partially Vaccinated");
                                txtVaccineName.setText(VaccineName);
                            }
                            if (intVaccineStatus == 3){
                                lVaccineStatus.setBackgroundResource(R.drawable.greencontent);
                                txtVaccineStatus.setText("Fully Vaccinated");
                                txtVaccineName.setText(VaccineName);
                            }


                        }

                    } catch (JSONException e) {
                        // A malformed body ends up here after the spinner was already hidden and
                        // the ID and name shown.
                        e.printStackTrace();
                        Toast.makeText(BadgeV.this, "Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // When doInBackground failed, the spinner stays visible and the ID and name
                    // stay hidden.
                    Toast.makeText(BadgeV.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // First request: the badge record for User.EMPID, read line by line into
                    // result with a newline after each line.
                    HttpURLConnection httpURLConnection = (HttpURLConnection)
                            new URL("https://tracker.example/mobile/api/getBadge.php?IDNUMBER="+ User.EMPID).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoOutput(true);
                    // Connect and read timeouts are 5000 ms each, per request; a timeout throws an
                    // IOException and is caught below.
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.connect();

                    BufferedReader br=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line="";
                    while ((line=br.readLine()) != null) {
                        result=result+line+"\n";
                    }
                    retval=result;

                    // The second request runs only if the first succeeded, and fetches the date
                    // text shown at the top of the badge.
                    url2 = new URL("https://tracker.example/mobile/api/getCurrentDate.php");
                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) url2.openConnection();
                    httpURLConnection2.setRequestMethod("GET");
                    httpURLConnection2.setDoOutput(true);
                    httpURLConnection2.setConnectTimeout(5000);
                    httpURLConnection2.setReadTimeout(5000);
                    httpURLConnection2.connect();
                    BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection2.getInputStream()));

                    while ((response = bufferedReader2.readLine()) != null) {
                        result2 += response + "\n";
                    }
                    retval2=result2;
                    Log.d("ggddd",result);

                    httpURLConnection.disconnect();
                    httpURLConnection2.disconnect();
                    OK=true;
                } catch (MalformedURLException e) {
                    // MalformedURLException and ProtocolException are both IOException subtypes;
                    // every failure path only logs and leaves OK false.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cResolver is set only when permission was granted, so null means the brightness mode was
        // never changed and there is nothing to restore.
        if (cResolver != null) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        }
    }
}
