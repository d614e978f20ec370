/*
 * Lets the user submit a location either by scanning a code or by typing it. The scan button
 * starts a ZXing scan with CaptureAct, and a result fills the scanned-location text and clears the
 * typed one. The save button runs a background task that first checks the session id and that some
 * location is present. It then sends the chosen text and the id over HTTP GET to the set-location
 * endpoint. The screen reports "Location Submitted" when the trimmed reply is "1" and "Failed"
 * otherwise. While a request runs, Save stays disabled and a progress bar is visible.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class LocationTracker extends AppCompatActivity implements View.OnClickListener {

    Button Save;
    Button Scann;
    TextView Location;
    EditText ManualLoc;
    ProgressBar locationtrackerload;
    LinearLayout Llt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tracker);

        Scann = findViewById(R.id.btnScann);
        Location = findViewById(R.id.txtLocation);
        Save = findViewById(R.id.btnSaveLoc);
        ManualLoc = findViewById(R.id.txtManualLocation);
        Llt = findViewById(R.id.Ltracker);
        locationtrackerload = findViewById(R.id.LocationTrackerLoad);


        // The scan button has its own listener; it does the same thing as the activity's onClick.
        Scann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Scancode();

            }
        });

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // Each tap on Save creates and runs a new task.
              new AsyncTask<Void, Void, Void>() {
                  String retval = "";
                  URL url = null;
                  String response = null;
                  Boolean scan;
                  String r = "";

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // An id that is null or empty sends the user to Login and closes this
                        // screen. Cancelling in onPreExecute means neither doInBackground nor
                        // onPostExecute runs, so no request is sent.
                        if(User.EMPID == null ||User.EMPID.length() == 0){
                            Toast.makeText(LocationTracker.this,"Your login session has expired", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(LocationTracker.this, Login.class);
                            startActivity(i);
                            LocationTracker.this.finish();
                            cancel(true);
                        } else {
                            // The progress bar is shown before the input is checked, so the
                            // empty-input branch has to hide it again.
                            locationtrackerload.setVisibility(View.VISIBLE);
                            // Both fields empty (scanned "" and typed "") fails here and cancels.
                            // If either one has text, the task continues.
                            if(Location.getText().toString().equals("")&ManualLoc.getText().toString().equals("")){

                                Snackbar snackbar = Snackbar
                                        .make(Llt, "Failed! Please scan or manually input your location", Snackbar.LENGTH_SHORT);
                                Save.setEnabled(true);
                                locationtrackerload.setVisibility(View.INVISIBLE);
                                // Stretches the snackbar to the full width of its parent.
                                snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                                cancel(true);
                            } else {
                                // a scanned location takes precedence over the manual one
                                if (Location.getText().toString().equals("")) {
                                    // Example: scanned "" and typed "Lobby" sends "Lobby", while
                                    // any scanned text is sent instead of the typed text.
                                    // Disabling Save blocks further taps until onPostExecute
                                    // re-enables it.
                                    r = ManualLoc.getText().toString();
                                    scan = false;
                                    Save.setEnabled(false);
                                } else {
                                    r = Location.getText().toString();
                                    scan = false;
                                    Save.setEnabled(false);
                                }

                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);


                        Log.d("reply",retval);
                        // Save is re-enabled and the progress bar hidden whatever the outcome.
                        Save.setEnabled(true);
                        locationtrackerload.setVisibility(View.INVISIBLE);
                        // The read loop turns a reply of "1" into "1\n", and trim makes the
                        // comparison succeed. A network failure leaves retval as "" and shows
                        // "Failed".
                        if(retval.trim().equals("1")){
                            Snackbar snackbar = Snackbar
                                    .make(Llt, "Location Submitted", Snackbar.LENGTH_SHORT);
                            snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackbar.show();

                            // Both fields are cleared after a success, so the next submission
                            // needs a new location.
                            ManualLoc.setText("");
                            Location.setText("");

                        }else{
                            Snackbar snackbar = Snackbar
                                    .make(Llt, "Failed", Snackbar.LENGTH_SHORT);
                            snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackbar.show();

                        }

                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        try {
                            // URLEncoder encodes the location as UTF-8 form data, so "Room 2"
                            // becomes "Room+2". The id is appended as it is, and MODE is always
                            // MOBILE.
                            url = new URL("https://tracker.example/android/api/setLocation.php?IDNUMBER="+User.EMPID+"&MODE=MOBILE&EMPLOCATION="+URLEncoder.encode(r, "UTF-8"));
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(true);
                            // The connect and read stages each allow 5000 ms before throwing
                            // IOException.
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.connect();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            StringBuilder stringBuffer = new StringBuilder();
                            String line = "";

                            while ((line= reader.readLine()) != null){
                                stringBuffer.append(line + "\n");
                            }
                            // The connection is closed only after the whole reply has been read.
                            // When an exception is thrown, it is only printed and retval stays "".
                            retval = stringBuffer.toString();
                            urlConnection.disconnect();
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
        });

    }
    /**
     * Sets up the scanner to use CaptureAct, lock the orientation, accept all code types and show
     * a prompt. initiateScan then starts it, and the result comes back through onActivityResult.
     */
    private void Scancode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(LocationTracker.this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scanning QR Location");
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those pass straight to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);

        if(result != null){
            // A result with null contents, such as from backing out of the scan, leaves both
            // fields unchanged.
            if(result.getContents()!= null){

                Toast.makeText(LocationTracker.this,"Please confirm your location", Toast.LENGTH_SHORT).show();
                Location.setText(result.getContents());
                // Clearing the typed text means only the scanned value is on screen right after a
                // scan.
                ManualLoc.setText("");
        }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v) {
        Scancode();
    }
}
