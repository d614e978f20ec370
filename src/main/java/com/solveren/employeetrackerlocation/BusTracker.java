/*
 * Looks up the trip for a bus number together with the logged-in employee's ID, then hands off to
 * PassengerManifest. Submit sends the typed number. A completed scan fills the field and sends it
 * at once. Both go through getTrip, whose AsyncTask disables both buttons during the request. Its
 * onPostExecute reads [] as no bus, stores the trip in User on success, and shows Connection Error
 * when the reply cannot be parsed.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the bus, by its QR or its typed number, and opens the passenger manifest of its open trip.
 * This screen closes itself then; PassengerManifest opens a new one after End Trip.
 */
public class BusTracker extends AppCompatActivity {

    Button btscan, btsubmit;
    EditText btbusnumber;
    ProgressBar btload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_tracker);

        btscan = findViewById(R.id.BTScan);
        btsubmit = findViewById(R.id.BTSubmit);
        btbusnumber = findViewById(R.id.BTBusNumber);
        btload = findViewById(R.id.BTLoad);

        btscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Scancode();
            }
        });

        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTrip(btbusnumber.getText().toString());
            }
        });
    }

    /**
     * xbusnumber is final so the task can read it in doInBackground and onPostExecute; an empty
     * number is still sent, as nothing after BUSQR=.
     */
    public void getTrip(final String xbusnumber){
        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                btload.setVisibility(View.VISIBLE);
                btsubmit.setEnabled(false);
                // Disabling both buttons stops a second lookup while one is pending; onPostExecute
                // turns them back on before checking the reply.
                btscan.setEnabled(false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                btload.setVisibility(View.INVISIBLE);
                btsubmit.setEnabled(true);
                btscan.setEnabled(true);
                Log.d("bustrip", retval);
                // A trimmed reply of [] means no trip matched. An empty retval from a failed
                // request is not [], so it reaches the parser and shows Connection Error rather
                // than Bus not found.
                if(retval.trim().equals("[]")){
                    Toast.makeText(BusTracker.this, "Bus not found", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        retval = "{'Records':" + retval + "}";
                        JSONObject jsonObject = new JSONObject(retval);
                        JSONArray jsonArray = jsonObject.getJSONArray("Records");
                        // With more than one record, each pass overwrites the User fields, so the
                        // last record's affiliate and trip ID are kept.
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            // The bus number is kept as scanned or typed; endTrip sends it back
                            // as BUSQR.
                            User.BUSNUMBER = xbusnumber;
                            User.BUSAFFILIATE = object.optString("BusAffiliate").toString();
                            // optString gives an empty string when MAINTRIPID is absent, so such a
                            // record still opens the manifest, with an empty trip ID.
                            User.MAINTRIPID = object.optString("MAINTRIPID").toString();
                        }

                        // All User fields are assigned before the manifest starts, and finish
                        // removes this screen so back from the manifest does not return here.
                        Intent intent = new Intent(BusTracker.this, PassengerManifest.class);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BusTracker.this, "Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The bus number is URL-encoded because it may come from any scanned code;
                    // User.EMPID is appended as it stands.
                    url = new URL("https://tracker.example/mobile_api/getTrip.php?BUSQR=" + URLEncoder.encode(xbusnumber, "UTF-8") + "&INCHARGE=" + User.EMPID);
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    http.setRequestMethod("GET");
                    http.setDoOutput(true);

                    http.setConnectTimeout(5000);
                    // Each timeout is 5000 ms; exceeding either throws an IOException subclass
                    // that is caught below, and retval stays empty.
                    http.setReadTimeout(5000);

                    http.connect();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while((line=bufferedReader.readLine()) != null){

                        stringBuilder.append(line).append("\n");
                    }
                    retval =stringBuilder.toString();

                    http.disconnect();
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

    private void Scancode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scanning Bus QR");
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode,resultCode,data);
        if (intentResult != null) {
            // A cancelled scan gives null contents, so no lookup starts and the field keeps its
            // text.
            if (intentResult.getContents() != null) {
                btbusnumber.setText(intentResult.getContents());
                // The scanned text is shown in the field and looked up at once, with no press of
                // Submit.
                getTrip(intentResult.getContents());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
