/*
 * Activity where an employee types a temperature, may scan a location code, and submits both to a
 * server endpoint by HTTP GET. User.JAV picks the mode: "0" means the location comes from a ZXing
 * scan, which onActivityResult writes into the location field, and any other value hides the scan
 * button and sends the fixed text "Fix location". Submit runs an AsyncTask whose onPreExecute
 * checks the session, the number format, the scanned location and the 40-degree limit on the main
 * thread. Its doInBackground reads the reply, and onPostExecute maps replies "0", "1" and "2" to
 * messages and colors an accepted reading by the 37.5 threshold.
 */
package com.solveren.employeetrackerlocation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

/**
 * Also serves as a click listener; its onClick starts a scan through Scancode.
 */
public class TemperatureV extends AppCompatActivity implements View.OnClickListener{

    Button scan, Submit;
    TextView xtemplocationbot, xtemptop, xtemptoplocation, xtxttemptop;
    EditText xTempCBot;
    Double xtemperature;
    ProgressBar tempload;
    LinearLayout ltemptopcolor, stemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_v);
        // The loader stays hidden until a submit starts.
        tempload = findViewById(R.id.TempTopLoad);
        tempload.setVisibility(View.INVISIBLE);
        scan = findViewById(R.id.btnScanLocationTemp);
        xTempCBot = findViewById(R.id.txtTemppBot);
        stemp = findViewById(R.id.STemp);
        xtemptop = findViewById(R.id.TempTop);
        // The result header starts with fafafa text and background and switches to colorWhite text
        // only after a reply arrives.
        xtemptop.setTextColor(getResources().getColor(R.color.fafafa));
        ltemptopcolor = findViewById(R.id.LTempTopColor);
        ltemptopcolor.setBackgroundResource(R.color.fafafa);
        xtxttemptop = findViewById(R.id.txtTempTop);
        xtxttemptop.setTextColor(getResources().getColor(R.color.fafafa));
        xtemplocationbot = findViewById(R.id.TempLocationBot);
        Submit = findViewById(R.id.submit);
        xtemptoplocation = findViewById(R.id.TempTopLocation);

        // Any JAV other than "0" means a fixed location, so scanning is removed and the location
        // field cannot be edited. equals is called on User.JAV, so it must be set before this
        // activity starts.
        if (!User.JAV.equals("0")){
            scan.setVisibility(View.GONE);
            xtemplocationbot.setEnabled(false);
        }

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan needs the same non-empty employee ID that the submit path checks.
                if (User.EMPID == null || User.EMPID.length()==0) {
                    Toast.makeText(TemperatureV.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(TemperatureV.this, Login.class);
                    startActivity(i);
                    finish();
                    return;
                }
                else {
                    // Scanning is allowed once some temperature text is present. Its number format
                    // is checked only at submit.
                    if (!xTempCBot.getText().toString().equals("")){
                        Scancode();
                    }
                    else {
                        Snackbar snackBar = Snackbar.make(stemp, "Failed, please input your temperature", Snackbar.LENGTH_SHORT);
                        View snackView = snackBar.getView();
                        ViewGroup.LayoutParams params = snackView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        snackBar.show();
                    }
                }
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the soft keyboard before the request starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(stemp.getWindowToken(), 0);

                // A new task is built on each tap because an AsyncTask instance can be executed
                // only once.
                final AsyncTask<Void, Void, Void> execute = new AsyncTask<Void, Void, Void>(){

                    // Stays empty when the request throws, which leads onPostExecute to its Failed
                    // branch.
                    String retval="";
                    URL url = null;
                    String response = null;
                    String r = "", xxtemptopLocation, xxtempLocationBot, xxtemp;
                    Boolean scann, submit;
                    Double temperature;
                    Double dtemperature;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Disabled first so a second tap cannot start another request. Every
                        // rejection below except the expired session turns it back on.
                        Submit.setEnabled(false);

                        // Both copies come from the same location field. xxtemptopLocation later
                        // fills the header, and doInBackground overwrites it with "Fix location"
                        // in fixed mode.
                        xxtemptopLocation = xtemplocationbot.getText().toString();
                        xxtempLocationBot = xtemplocationbot.getText().toString();
                        // The temperature text is captured here on the main thread, so the URL and
                        // onPostExecute use this snapshot rather than the live field.
                        xxtemp =  xTempCBot.getText().toString();
                        // Resets the header colors from any earlier result while the request runs.
                        xtemptop.setTextColor(getResources().getColor(R.color.fafafa));
                        xtxttemptop.setTextColor(getResources().getColor(R.color.fafafa));
                        ltemptopcolor.setBackgroundResource(R.color.fafafa);
                        tempload.setVisibility(View.VISIBLE);
                        // r carries the location text into the URL; in fixed mode doInBackground
                        // replaces it.
                        r =  xtemplocationbot.getText().toString();

                        // An expired session sends the user to Login and cancels the task, so no
                        // request is made and onPostExecute is not called. The loader and the
                        // disabled button are left as they are because the activity is finishing.
                        if (User.EMPID == null || User.EMPID.length()==0) {
                            Toast.makeText(TemperatureV.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(TemperatureV.this, Login.class);
                            startActivity(i);
                            finish();
                            cancel(true);
                            return;
                        }

                        // Same pattern as in Temperature: "36.5" passes, while "" or ".5" fails
                        // with a message.
                        if(!xxtemp.matches("\\d+(\\.\\d*)?")) {

                            Snackbar snackBar = Snackbar.make(stemp, "Failed, please input your temperature", Snackbar.LENGTH_SHORT);
                            Submit.setEnabled(true);
                            tempload.setVisibility(View.INVISIBLE);
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                            cancel(true);
                            return;
                        }

                        // Only scan mode needs a location, and an empty field means no scan result
                        // has been written yet.
                        if (User.JAV.equals("0")) {
                            if (xxtempLocationBot.equals("")) {
                                Snackbar snackBar = Snackbar.make(stemp, "Failed, please scan your location", Snackbar.LENGTH_SHORT);
                                Submit.setEnabled(true);
                                tempload.setVisibility(View.INVISIBLE);
                                View snackView = snackBar.getView();
                                ViewGroup.LayoutParams params = snackView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                snackBar.show();
                                cancel(true);
                                return;
                            }
                        }

                        // The regex above guarantees this parse succeeds. Example: 40 is refused
                        // here, while 39.9 continues to the request.
                        dtemperature = Double.parseDouble(xTempCBot.getText().toString());
                        if (dtemperature >= 40){
                            Snackbar snackBar = Snackbar.make(stemp, "Failed, temperature out of range", Snackbar.LENGTH_SHORT);
                            Submit.setEnabled(true);
                            tempload.setVisibility(View.INVISIBLE);
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                            cancel(true);
                            return;
                            }

                        else {
                            scann = false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Turned back on for every reply.
                        Submit.setEnabled(true);

                        // xxtemp already matched the regex, because onPostExecute does not run
                        // after a cancel, so this parse cannot throw.
                        temperature = Double.parseDouble(xxtemp);
                        tempload.setVisibility(View.INVISIBLE);

                        ltemptopcolor.setVisibility(View.VISIBLE);
                        xtxttemptop.setTextColor(getResources().getColor(R.color.colorWhite));
                        xtemptop.setTextColor(getResources().getColor(R.color.colorWhite));
                        // Reply "0" hides the header and keeps the typed temperature and location
                        // for another try.
                        if (retval.trim().equals("0")){
                            Snackbar snackBar = Snackbar.make(stemp, "Error! This location is not authorized", Snackbar.LENGTH_SHORT);
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                            xtxttemptop.setVisibility(View.INVISIBLE);
                            xtemptop.setVisibility(View.INVISIBLE);
                            xtemptoplocation.setVisibility(View.INVISIBLE);
                            return;
                        }

                        // Reply "1" clears both inputs and shows the reading with "@" and the
                        // location, for example "@Fix location" in fixed mode. Its color is chosen
                        // further down, in the chain that begins with the "2" check.
                        if (retval.trim().equals("1")){
                            xTempCBot.setText("");
                            xtemplocationbot.setText("");
                            xtemptop.setText(xxtemp);
                            xtemptoplocation.setText("@" + xxtemptopLocation);
                            Snackbar snackBar = Snackbar.make(stemp, "Temperature Submitted", Snackbar.LENGTH_SHORT);
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                            xtxttemptop.setVisibility(View.VISIBLE);
                            xtemptop.setVisibility(View.VISIBLE);
                            xtemptoplocation.setVisibility(View.VISIBLE);
                        }

                        // Reply "2" hides the header and returns. Otherwise the else-if chain
                        // colors a "1" reply: 37.5 or more gives healthFail and lower gives
                        // greencontent. Any other reply, including the empty one from a failed
                        // request, shows Failed and hides the header.
                        if (retval.trim().equals("2")){
                        Snackbar snackBar = Snackbar.make(stemp, "Temperature out of range", Snackbar.LENGTH_SHORT);
                        View snackView = snackBar.getView();
                        ViewGroup.LayoutParams params = snackView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        snackBar.show();
                        xtxttemptop.setVisibility(View.INVISIBLE);
                        xtemptop.setVisibility(View.INVISIBLE);
                        xtemptoplocation.setVisibility(View.INVISIBLE);
                        return;
                    }

                        else if (retval.trim().equals("1") && temperature >= 37.5) {
                            ltemptopcolor.setBackgroundResource(R.color.healthFail);
                        }

                        else if (retval.trim().equals("1") && temperature < 37.5) {
                            ltemptopcolor.setBackgroundResource(R.drawable.greencontent);
                        }

                        else
                        {
                            Snackbar snackBar = Snackbar.make(stemp, "Failed", Snackbar.LENGTH_SHORT);
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                            xtxttemptop.setVisibility(View.INVISIBLE);
                            xtemptop.setVisibility(View.INVISIBLE);
                            xtemptoplocation.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // Reached only for reply "1", since every other branch returns.
                        Log.d("retval", retval);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Both branches build the same URL, and fixed mode only swaps the
                            // location for "Fix location" and sets the header text to it. EMPTEMP
                            // is not encoded, since the regex limits it to digits and a dot, while
                            // the location is URL-encoded as UTF-8.
                            if(!User.JAV.equals("0")){
                                xxtemptopLocation = "Fix location";
                                r = "Fix location";
                                url = new URL("https://www.service.example/android/api/setLocation.php?" +
                                        "IDNUMBER=" + User.EMPID +
                                        "&EMPTEMP=" + xxtemp +
                                        "&MODE=MOBILE" +
                                        "&EMPLOCATION=" + URLEncoder.encode(r, "UTF-8"));
                            }
                            else {
                                url = new URL("https://www.service.example/android/api/setLocation.php?" +
                                        "IDNUMBER=" + User.EMPID +
                                        "&EMPTEMP=" + xxtemp +
                                        "&MODE=MOBILE" +
                                        "&EMPLOCATION=" + URLEncoder.encode(r, "UTF-8"));
                            }

                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(true);
                            // Five-second connect and read limits apply. A timeout is an
                            // IOException, which is caught below and leaves retval empty.
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);
                            urlConnection.connect();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line = null;
                            String s = "";
                            // Each line gets a trailing newline, which is why onPostExecute trims
                            // before comparing.
                            while ((line = reader.readLine()) != null) {
                                s += (line + "\n");
                            }
                            retval = s;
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
                };

                execute.execute();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // getContents is null when a scan is cancelled. Only a real scan result overwrites the
        // location field.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            if (intentResult.getContents() != null) {
                xtemplocationbot.setText(intentResult.getContents());
            }
        }

        // Results from other requests still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the session again, then launches the scanner with CaptureAct as its screen. The
     * scanned text arrives later in onActivityResult.
     */
    private void Scancode(){
        if (User.EMPID == null || User.EMPID.length()==0) {
            Toast.makeText(this, "Your login session has expired", Toast.LENGTH_LONG).show();
            Intent i = new Intent(TemperatureV.this, Login.class);
            startActivity(i);
            finish();
            return;
        }
        else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(CaptureAct.class);
            integrator.setOrientationLocked(true);
            // Accepts any barcode format the library supports, not only QR codes.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Scanning QR Location");
            integrator.initiateScan();

        }

        }

    @Override
    public void onClick(View v) {
        // Goes through the same session check as the scan button.
        Scancode();
    }
}
