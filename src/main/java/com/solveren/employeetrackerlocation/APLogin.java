/*
 * Looks up an employee by ID at the access point and, on a match, stores their details in APUser
 * and moves on to MainActivity. Submit sends the typed ID. A completed scan fills the field and
 * calls getAPUser at once. getAPUser runs one AsyncTask that disables both buttons during the
 * request and reads the reply as text. Its onPostExecute then separates no match, a parse failure
 * and a found employee.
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
import android.widget.TextView;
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
 * Logs an employee in at the access point in APUser.APLOCATION, by the QR from SelfQrV (which holds
 * the employee ID) or by the typed ID, and then opens the access point's tabs (MainActivity).
 */
public class APLogin extends AppCompatActivity {

    Button apscan, apsubmit;
    EditText apidnumber;
    ProgressBar aploginload;
    TextView aplocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aplogin);

        apscan = findViewById(R.id.APScan);
        apsubmit = findViewById(R.id.APSubmit);
        apidnumber = findViewById(R.id.APIDNumber);
        aploginload = findViewById(R.id.APLoginLoad);
        aplocation = findViewById(R.id.APLocation);

        // Read once at creation, so APUser.APLOCATION must be set before this activity starts.
        aplocation.setText(APUser.APLOCATION);

        apscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Scancode();
            }
        });

        apsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAPUser(apidnumber.getText().toString());
            }
        });
    }

    /**
     * xidnumber is final so the anonymous task can read it; an empty ID is still sent, as
     * IDNUMBER= with nothing after it.
     */
    public void getAPUser(final String xidnumber){
        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                aploginload.setVisibility(View.VISIBLE);
                // Both buttons are disabled so a second lookup cannot start while this one runs;
                // onPostExecute enables them again before looking at the reply.
                apsubmit.setEnabled(false);
                apscan.setEnabled(false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                aploginload.setVisibility(View.INVISIBLE);
                apsubmit.setEnabled(true);
                apscan.setEnabled(true);
                Log.d("apuser", retval);
                // A reply of [] with its trailing newline trimmed means no match. A failed request
                // leaves retval empty, which is not [], so it falls through to the parser and ends
                // as Connection Error.
                if(retval.trim().equals("[]")){
                    Toast.makeText(APLogin.this, "ID Number does not exist", Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        retval = "{'Records':" + retval + "}";
                        JSONObject jsonObject = new JSONObject(retval);
                        JSONArray jsonArray = jsonObject.getJSONArray("Records");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            // If several records come back, each pass overwrites the APUser
                            // fields, so the last record wins.
                            APUser.APEMPID = object.optString("fldIDnumber").toString();
                            APUser.APFIRSTNAME = object.optString("fldFirstName").toString();
                            APUser.APLASTNAME = object.optString("fldLastName").toString();
                            APUser.APBADGECOUNT = object.optString("BadgeCount").toString();
                        }

                        // This screen is closed, so Badge's logout opens a fresh APLogin and the
                        // back button cannot return here past MainActivity.
                        Intent intent = new Intent(APLogin.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(APLogin.this, "Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // URLEncoder keeps spaces and symbols in a typed or scanned ID from breaking
                    // the query string; for example A 1 is sent as A+1.
                    url = new URL("https://api.tracker.example/mobile/getAPUser.php?IDNUMBER=" + URLEncoder.encode(xidnumber, "UTF-8"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(true);
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line = "";

                    while ((line = reader.readLine()) != null){
                        stringBuffer.append(line + "\n");
                    }
                    // retval is assigned only after the whole body is read; any exception above
                    // skips this and leaves the empty string.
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

    private void Scancode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(APLogin.this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scanning ID Number");
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);

        if(result != null){
            // A cancelled scan yields null contents and starts no lookup.
            if(result.getContents()!= null){
                apidnumber.setText(result.getContents());
                // The scanned ID is shown in the field and submitted at once, without a press of
                // Submit.
                getAPUser(result.getContents());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
