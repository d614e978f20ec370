/*
 * Shows the passenger manifest for the current trip and lets the user add passengers, dispatch the
 * bus and end the trip. Each server action is an anonymous AsyncTask with the same steps:
 * onPreExecute checks the session in User.EMPID and shows the progress bar, doInBackground sends a
 * GET and reads the whole body into retval, and onPostExecute parses retval on the UI thread. Rows
 * are kept in six parallel lists handed to PassengerManifestAdapter, and the full load in
 * getPassengers rebuilds them. The scan and typed-ID paths append to them. The dispatch and
 * end-trip buttons are switched on or off from sDispatch and User.ADMIN after every load or add.
 */
package com.solveren.employeetrackerlocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reads trip, bus and login data from the static fields of User, so it depends on
 * those being filled before it starts. After a load or an add, if User.ADMIN equals "0", both the
 * dispatch and end-trip buttons end up disabled.
 */
public class PassengerManifest extends AppCompatActivity {

    TextView busnumber,busaffiliate,employeecount;
    EditText empid;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    /**
     * The six lists are parallel: index i in each one describes the same passenger. Every add path
     * appends exactly one entry to all six, so they stay the same length. A loaded record with a
     * null FULLNAME still gets "N/A" placeholders so the indexes do not shift.
     */
    List<String> listfullname;
    List<String> listagency;
    List<String> listidnumber;
    List<String> listcontactnumber;
    List<String> listtimein;
    List<String> listincharge;

    /**
     * The adapter is constructed with the lists in the order full name, contact, agency, ID, time
     * in, in-charge, which differs from the order the fields are declared in.
     */
    PassengerManifestAdapter passengerManifestAdapter;

    Button pmscan,empsubmit,pmdispatch,pmend;
    ProgressBar pmload;

    /**
     * This stays 0 until the scan button is tapped and is then set to 1. onActivityResult ignores
     * scan results while it is not 1.
     */
    int SCAN_STATUS;

    LinearLayout pmmain;
    SwipeRefreshLayout passengerswipe;
    Boolean isDispatch;

    /**
     * Holds the trimmed-later text typed in the Add Passenger dialog. It is read on the UI thread
     * in onPreExecute and then used by doInBackground for the URL and by onPostExecute as the
     * stored ID.
     */
    String xinput;
    /**
     * Holds "" at start. getPassengers sets it to "1" or "0" from each record's TimeCount, so the
     * last record decides, or to "2" on an empty list. A successful dispatch sets it to "1". The
     * add paths read it only to test for "0".
     */
    String sDispatch = "";

    /**
     * Set in onCreate to the running instance. scanDriver uses it as the Toast context.
     */
    public static PassengerManifest p;

    ProgressDialog progressDialog;





    /**
     * Sends the toolbar Up arrow through onBackPressed so it shows the same exit confirmation as
     * the Back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reloads the whole manifest for User.MAINTRIPID. It is called from onCreate and on every
     * swipe-to-refresh. While it runs, the scan button is off and the swipe spinner shows, so a
     * scan cannot append rows that the reload would then discard.
     */
    public void getPassengers(){
        new AsyncTask<Void,Void,Void>(){
            String retval = "";
            String timecount = "";
            URL url = null;
            String response = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both action buttons start disabled and are only re-enabled once the response has
                // been parsed, so no dispatch or end-trip can be fired while the list is loading.
                dispatchEndTripX();
                recyclerView.setAdapter(passengerManifestAdapter);
                pmload.setVisibility(View.VISIBLE);
                pmscan.setEnabled(false);
                passengerswipe.setRefreshing(true);

                // Fresh lists and a new adapter make the list show empty during the load instead
                // of showing stale rows.
                listfullname = new ArrayList<>();
                listidnumber = new ArrayList<>();
                listcontactnumber = new ArrayList<>();
                listagency = new ArrayList<>();
                listtimein = new ArrayList<>();
                listincharge = new ArrayList<>();
                passengerManifestAdapter = new PassengerManifestAdapter(listfullname,listcontactnumber,listagency,listidnumber,listtimein,listincharge);
                recyclerView.setAdapter(passengerManifestAdapter);

                // When the session is gone this opens Login and finishes the activity. The task
                // itself has already been started by execute().
                if(User.EMPID == null || User.EMPID.length() == 0) {
                    Toast.makeText(PassengerManifest.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(PassengerManifest.this, Login.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The lists are rebuilt again here, so the parsed records replace the old rows
                // instead of being appended after them.
                listfullname = new ArrayList<>();
                listidnumber = new ArrayList<>();
                listcontactnumber = new ArrayList<>();
                listagency = new ArrayList<>();
                listtimein = new ArrayList<>();
                listincharge = new ArrayList<>();
                passengerManifestAdapter = new PassengerManifestAdapter(listfullname,listcontactnumber,listagency,listidnumber,listtimein,listincharge);
                recyclerView.setAdapter(passengerManifestAdapter);

                passengerswipe.setRefreshing(false);
                pmload.setVisibility(View.INVISIBLE);
                pmscan.setEnabled(true);

                // retval is "[]" plus the trailing newline added while reading, and trim removes
                // it. A failed request leaves retval as "", which is not "[]": it is wrapped into
                // "{'Records':}", JSONObject throws, and the catch shows "Connection Error".
                if(!retval.trim().equals("[]")){
                    try {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        // The server returns a bare JSON array. Wrapping it as an object under
                        // "Records" lets JSONObject parse it.
                        retval = "{'Records':" + retval + "}";
                        jsonObject = new JSONObject(retval);
                        jsonArray = jsonObject.getJSONArray("Records");
                        for(int x=0;x<jsonArray.length(); x++) {
                            jsonObject = jsonArray.getJSONObject(x);
                            // A null FULLNAME gives placeholder name, contact and agency values,
                            // but the ID, time in and in-charge are still read from the record.
                            if(jsonObject.isNull("FULLNAME")){
                                listfullname.add("N/A");
                                listcontactnumber.add("N/A");
                                listagency.add("N/A");
                            }else{
                                listfullname.add(jsonObject.optString("FULLNAME"));
                                listcontactnumber.add(jsonObject.optString("ContactNumero"));
                                listagency.add(jsonObject.optString("AgencyName"));
                            }
                            // optString returns "" for a missing key, so an absent field gives an
                            // empty cell rather than an exception.
                            listidnumber.add(jsonObject.optString("fldEmpID"));
                            timecount = jsonObject.optString("TimeCount");
                            listtimein.add(jsonObject.optString("fldTimeIn"));
                            listincharge.add(jsonObject.optString("fldIncharge"));

                            // The buttons are set anew for every record, so the final state comes
                            // from the last record. For example, TimeCount values "0" then "1" end
                            // with sDispatch "1", dispatch enabled and end trip disabled.
                            if(timecount.trim().equals("1")){
                                sDispatch = "1";
                                dispatchE();
                                endTripX();
                            }else{
                                sDispatch = "0";
                                dispatchX();
                                endTripE();
                            }
                        }

                        // The count comes from the list size, which equals the number of records
                        // parsed, for example 3 for a three-element array.
                        employeecount.setText(String.valueOf(listfullname.size()));
                        recyclerView.scrollToPosition(listfullname.size() - 1);

                        // Runs after the per-record button toggling, so for User.ADMIN "0" it
                        // overrides whatever the loop enabled.
                        if(User.ADMIN.equals("0")){
                            dispatchEndTripX();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PassengerManifest.this, "Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // On an empty manifest sDispatch becomes "2". The buttons stay as onPreExecute
                    // left them, both disabled, and employeecount keeps its earlier text.
                    sDispatch = "2";
                    if(User.ADMIN.equals("0")){
                        dispatchEndTripX();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The trip ID is concatenated into the query without encoding.
                    url = new URL("https://tracker.example/mobile_api/getPassenger.php?tripid="+User.MAINTRIPID);
                    HttpURLConnection http = (HttpURLConnection)url.openConnection();
                    http.setRequestMethod("GET");
                    http.setDoOutput(true);

                    // The connect and read limits are 5000 ms each. A timeout raises an
                    // IOException, which is caught below and leaves retval as "".
                    http.setConnectTimeout(5000);
                    http.setReadTimeout(5000);

                    http.connect();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each line is re-joined with "\n", so single-value replies such as "1" arrive
                    // as "1\n". That is why every check on retval calls trim() first.
                    while((line=bufferedReader.readLine()) != null){

                        stringBuilder.append(line).append("\n");
                    }

                    // retval is written only after the whole body has been read. Any exception
                    // before this point leaves it at its initial "".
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

    /**
     * Disables both action buttons and gives them the disabled drawable and a partly transparent
     * white text, in ARGB form with alpha C6.
     */
    public void dispatchEndTripX(){
        pmdispatch.setEnabled(false);
        pmdispatch.setBackgroundResource(R.drawable.dispatchendbuttondisable);
        pmdispatch.setTextColor(Color.parseColor("#C6FFFFFF"));

        pmend.setEnabled(false);
        pmend.setBackgroundResource(R.drawable.dispatchendbuttondisable);
        pmend.setTextColor(Color.parseColor("#C6FFFFFF"));
    }

    /**
     * The opposite of dispatchEndTripX: both buttons are enabled, with white text and their own
     * drawables.
     */
    public void dispatchEndTripE(){
        pmdispatch.setTextColor(Color.WHITE);
        pmdispatch.setEnabled(true);
        pmdispatch.setBackgroundResource(R.drawable.dispatchbutton);

        pmend.setTextColor(Color.WHITE);
        pmend.setEnabled(true);
        pmend.setBackgroundResource(R.drawable.endbutton);

    }

    /**
     * The next four methods switch a single button, so callers can enable one while disabling the
     * other. For example, dispatchX followed by endTripE leaves only End Trip usable.
     */
    public void dispatchE(){
        pmdispatch.setEnabled(true);
        pmdispatch.setTextColor(Color.WHITE);
        pmdispatch.setBackgroundResource(R.drawable.dispatchbutton);
    }

    public void dispatchX(){
        pmdispatch.setEnabled(false);
        pmdispatch.setBackgroundResource(R.drawable.dispatchendbuttondisable);
        pmdispatch.setTextColor(Color.parseColor("#C6FFFFFF"));
    }

    public void endTripE(){
        pmend.setEnabled(true);
        pmend.setTextColor(Color.WHITE);
        pmend.setBackgroundResource(R.drawable.endbutton);
    }

    public void endTripX(){
        pmend.setEnabled(false);
        pmend.setBackgroundResource(R.drawable.dispatchendbuttondisable);
        pmend.setTextColor(Color.parseColor("#C6FFFFFF"));
    }

    /**
     * Binds every view before calling getPassengers. AsyncTask.execute runs onPreExecute
     * synchronously, and it touches the dispatch, end, load, scan, swipe and list views, so they
     * must already be assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_manifest);
        // android.widget.Toolbar does not match AppCompatActivity's setSupportActionBar, so this
        // call resolves to the private no-op overload at the end of the class.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        p = this;



        listfullname = new ArrayList<>();
        listcontactnumber = new ArrayList<>();
        listagency = new ArrayList<>();
        listidnumber = new ArrayList<>();
        listtimein = new ArrayList<>();
        listincharge = new ArrayList<>();


        passengerManifestAdapter = new PassengerManifestAdapter(listfullname,listcontactnumber,listagency,listidnumber,listtimein,listincharge);
        // The layout manager is set here, but an adapter is only attached when getPassengers runs.
        recyclerView = findViewById(R.id.RVPassenger);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);


        busnumber = findViewById(R.id.BusNumber);
        busnumber.setText(User.BUSNUMBER);
        busaffiliate = findViewById(R.id.BusAffiliate);
        busaffiliate.setText(User.BUSAFFILIATE);
        employeecount = findViewById(R.id.EmployeeCount);

        pmscan = findViewById(R.id.PMScan);
        pmload = findViewById(R.id.PMLoad);
        empid = findViewById(R.id.EmpID);
        empsubmit = findViewById(R.id.EmpSubmit);
        pmmain = findViewById(R.id.PMMAin);

        pmdispatch = findViewById(R.id.PMDispatch);
        pmend = findViewById(R.id.PMEnd);


        passengerswipe = findViewById(R.id.PassengerSwipe);
        // A swipe triggers a full reload, which clears the lists and refetches them from the
        // server.
        passengerswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPassengers();
            }
        });



        // This is the initial load. Its onPostExecute runs later on the UI thread, after the
        // listeners below have been registered.
        getPassengers();

        // For User.ADMIN "0" the buttons are disabled at once, and again after each load or add,
        // because those paths can turn buttons back on.
        if(User.ADMIN.equals("0")){
            dispatchEndTripX();
        }




        //Dispatch button on click listener
        pmdispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The request is only sent from the "Yes" button, so a cancelled or dismissed
                    // dialog changes nothing.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PassengerManifest.this);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Dispatch this bus? This action cannot be undone.");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncTask<Void,Void,Void>(){
                                String retval = "";
                                URL url = null;
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    pmload.setVisibility(View.VISIBLE);

                                    // Unlike the end-trip task, this session check does not stop
                                    // the progress bar from showing, because the bar is made
                                    // visible just above it.
                                    if(User.EMPID == null || User.EMPID.length() == 0) {
                                        Toast.makeText(PassengerManifest.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(PassengerManifest.this, Login.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // A body of exactly "1" once trimmed counts as success. It
                                    // sets sDispatch to "1", enables End Trip and disables
                                    // Dispatch. Anything else, including "" after a network error,
                                    // shows "Failed" and leaves the buttons unchanged.
                                    if(retval.trim().equals("1")){
                                        sDispatch = "1";
                                        Snackbar snackbar = Snackbar.make(pmmain,"Successfully dispatched",Snackbar.LENGTH_SHORT);
                                        snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        snackbar.show();
                                        endTripE();
                                        dispatchX();
                                    }else{
                                        Snackbar snackbar = Snackbar.make(pmmain,"Failed",Snackbar.LENGTH_SHORT);
                                        snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        snackbar.show();
                                    }

                                    pmload.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // Bus number and trip ID come from User and are
                                        // concatenated into the query without encoding.
                                        url = new URL("https://tracker.example/mobile_api/dispatchBus.php?BUSLOCATION="+User.BUSNUMBER+"&MAINTRIPID="+User.MAINTRIPID);
                                        HttpURLConnection http = (HttpURLConnection)url.openConnection();
                                        http.setRequestMethod("GET");
                                        http.setDoOutput(true);

                                        http.setConnectTimeout(5000);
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
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            }.execute();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    }).setCancelable(true);


                    final AlertDialog alert = builder.create();
                    alert.show();

            }
        });


        //Scan button on click
        pmscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set after Scancode returns. The scan result arrives later through
                // onActivityResult, so by then SCAN_STATUS already reads 1.
                Scancode();
                SCAN_STATUS = 1;

            }
        });


        //submit id on click
        empsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing focus fires the focus listener, which shows the bus number, scan button
                // and count again. The soft keyboard is then hidden using the main layout's window
                // token.
                empid.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pmmain.getWindowToken(), 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(PassengerManifest.this);
                builder.setTitle("Add Passenger");
                builder.setCancelable(false);
                builder.setMessage("Input ID Number/Name");
                // The ID is taken from this dialog field, not from the empid field on the screen.
                final EditText input = new EditText(PassengerManifest.this);
                input.setGravity(Gravity.CENTER_HORIZONTAL);
                input.setMaxLines(1);
                input.setSingleLine(true);
                input.setHint("ID Number/Name");
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                builder.setView(input);
                builder.setIcon(R.drawable.ic_baseline_person_add_24);
                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AsyncTask<Void,Void,Void>(){
                            String retval = "";
                            URL url = null;
                            Boolean isComp;
                            @Override
                            protected void onPreExecute() {

                                super.onPreExecute();

                                // The text is stored untrimmed. Checks and the URL use
                                // xinput.trim(), so "  A12 " is looked up as "A12".
                                xinput = input.getText().toString();
                                if(xinput.trim().equals("")){

                                    Snackbar snackbar = Snackbar.make(pmmain,"Fill up blank",Snackbar.LENGTH_SHORT);
                                    snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    snackbar.show();
                                    // Cancelling inside onPreExecute means AsyncTask calls
                                    // onCancelled instead of onPostExecute, so no rows are added.
                                    // The return skips showing the progress bar.
                                    cancel(true);
                                    return;
                                }

                                isComp = false;
                                // The duplicate check ignores case and leading or trailing spaces
                                // in the input. For example, typed "a12 " matches a stored "A12",
                                // and the add is stopped.
                                for(String x : listidnumber){
                                    Log.d("comp",x.toUpperCase() + " - " + xinput.trim().toUpperCase());
                                    if(x.toUpperCase().equals(xinput.trim().toUpperCase())){
                                        isComp = true;
                                    }
                                }

                                if(isComp){
                                    Snackbar snackbar = Snackbar.make(pmmain,"ID Number already exist",Snackbar.LENGTH_SHORT);
                                    snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    snackbar.show();
                                    cancel(true);
                                    return;
                                }


                                Log.d("xinput",xinput);

                                pmload.setVisibility(View.VISIBLE);

                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                pmload.setVisibility(View.INVISIBLE);
                                // An empty array, or a trimmed body of "[]", shows "Connection
                                // Error". Any other text is parsed in one of the two branches
                                // below.
                                if(!retval.trim().equals("[]")){

                                    JSONObject jsonObject;
                                    JSONArray jsonArray;

                                    // A response with exactly six ':' is a record without employee details
                                    if(retval.length() - retval.replace(":", "").length() == 6){
                                        try {
                                            retval = "{'Records':" + retval + "}";
                                            jsonObject = new JSONObject(retval);
                                            jsonArray = jsonObject.getJSONArray("Records");

                                            // Each record adds one row with placeholder name,
                                            // contact and agency. The typed, trimmed text is
                                            // stored as the ID, and time in and in-charge are read
                                            // from the record.
                                            for(int x =0; x<jsonArray.length(); x++){
                                                jsonObject = jsonArray.getJSONObject(x);
                                                listfullname.add("N/A");
                                                listcontactnumber.add("N/A");
                                                listagency.add("N/A");
                                                listidnumber.add(xinput.trim());
                                                listtimein.add(jsonObject.optString("fldTimeIn"));
                                                listincharge.add(jsonObject.optString("fldIncharge"));
                                            }


                                            // Only sDispatch "0" leaves End Trip enabled. The
                                            // values "1", "2" and "" all enable Dispatch and
                                            // disable End Trip.
                                            if(sDispatch.equals("0")){
                                                dispatchX();
                                                endTripE();
                                            }else{
                                                endTripX();
                                                dispatchE();
                                            }



                                            employeecount.setText(String.valueOf(listfullname.size()));
                                            recyclerView.scrollToPosition(listfullname.size() - 1);

                                            if(User.ADMIN.equals("0")){
                                                dispatchEndTripX();
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else{

                                        // A failed request leaves retval "", which has no colons
                                        // and so lands here. "{'Records':}" then fails to parse
                                        // and the catch shows "Connection Error".
                                        try {
                                            retval = "{'Records':" + retval + "}";
                                            jsonObject = new JSONObject(retval);
                                            jsonArray = jsonObject.getJSONArray("Records");

                                            for(int x =0; x<jsonArray.length(); x++){
                                                jsonObject = jsonArray.getJSONObject(x);
                                                // This branch reads a different set of keys from the
                                                // initial load, such as fldFullName and fldIDnumber,
                                                // and stores the server's ID rather than the typed
                                                // text.
                                                listfullname.add(jsonObject.optString("fldFullName"));
                                                listcontactnumber.add(jsonObject.optString("fldContactNumber"));
                                                listagency.add(jsonObject.optString("Agency"));
                                                listidnumber.add(jsonObject.optString("fldIDnumber"));
                                                listtimein.add(jsonObject.optString("TimeIn"));
                                                listincharge.add(jsonObject.optString("Incharge"));
                                            }


                                            // The same button rule as the other add paths applies:
                                            // sDispatch "0" leaves only End Trip usable, and any
                                            // other value leaves only Dispatch usable.
                                            if(sDispatch.equals("0")){
                                                dispatchX();
                                                endTripE();
                                                endTripE();
                                            }else{
                                                endTripX();
                                                dispatchE();
                                            }


                                            employeecount.setText(String.valueOf(listfullname.size()));
                                            recyclerView.scrollToPosition(listfullname.size() - 1);


                                            if(User.ADMIN.equals("0")){
                                                dispatchEndTripX();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(PassengerManifest.this, "Connection Error", Toast.LENGTH_SHORT).show();
                                        }
                                    }







                                }else{
                                    // Reached when the trimmed body is "[]".
                                    Snackbar snackbar = Snackbar.make(pmmain,"Connection Error",Snackbar.LENGTH_SHORT);
                                    snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    snackbar.show();
                                }

                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // The typed text is URL-encoded as UTF-8, so spaces and
                                    // symbols in a name are sent safely in the query. Trip ID and
                                    // in-charge are appended as they are.
                                    url = new URL("https://tracker.example/mobile_api/manuaLinputEmployee.php?idnumber="+URLEncoder.encode(xinput.trim(), "UTF-8")+"&tripid="+User.MAINTRIPID+"&incharge="+User.EMPID);
                                    HttpURLConnection http = (HttpURLConnection)url.openConnection();
                                    http.setRequestMethod("GET");
                                    http.setDoOutput(true);

                                    http.setConnectTimeout(5000);
                                    http.setReadTimeout(5000);

                                    http.connect();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                                    String line = "";
                                    StringBuilder stringBuilder = new StringBuilder();
                                    while((line=bufferedReader.readLine()) != null){

                                        stringBuilder.append(line).append("\n");
                                    }
                                    Log.d("ssss",url.toString());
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
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            }
        });






        //EmpID Listener
        empid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // While the empid field has focus, the bus number, scan button and count are
                // hidden. They come back when focus leaves, for example through clearFocus in the
                // submit handler.
                if (hasFocus) {
                    busnumber.setVisibility(View.GONE);
                    pmscan.setVisibility(View.GONE);
                    employeecount.setVisibility(View.GONE);
                }else{
                    busnumber.setVisibility(View.VISIBLE);
                    pmscan.setVisibility(View.VISIBLE);
                    employeecount.setVisibility(View.VISIBLE);
                }

            }
        });

        // A tap on a field that already has focus fires no focus change, so the click listener
        // hides the same views as well.
        empid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busnumber.setVisibility(View.GONE);
                pmscan.setVisibility(View.GONE);
                employeecount.setVisibility(View.GONE);
            }
        });


        pmend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setCancelable(false) means the dialog can only be closed with "Yes" or "Cancel".
                final AlertDialog.Builder builder = new AlertDialog.Builder(PassengerManifest.this);
                builder.setMessage("End this trip? This action cannot be undone.");
                builder.setTitle("Confirmation");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AsyncTask<Void,Void,Void>(){
                            String retval = "";
                            URL url = null;
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                if(User.EMPID == null || User.EMPID.length() == 0) {
                                    Toast.makeText(PassengerManifest.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(PassengerManifest.this, Login.class);
                                    startActivity(intent);
                                    finish();
                                }else {

                                    pmload.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                // On a trimmed "1" the activity opens BusTracker and finishes
                                // itself. Any other reply shows "Connection Error" and leaves the
                                // screen as it is.
                                if(retval.trim().equals("1")){
                                    Toast.makeText(PassengerManifest.this, "End Trip Success", Toast.LENGTH_SHORT).show();
                                    pmload.setVisibility(View.VISIBLE);
                                    Intent intent = new Intent(PassengerManifest.this,BusTracker.class);
                                    startActivity(intent);
                                    finish();
                                }else{

                                    Snackbar snackbar = Snackbar.make(pmmain,"Connection Error",Snackbar.LENGTH_SHORT);
                                    snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    snackbar.show();
                                }

                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // Sends the logged-in employee as the one ending the trip,
                                    // together with the bus number and trip ID.
                                    url = new URL("https://tracker.example/mobile_api/endTrip.php?ENDTRIPINCHARGE="+User.EMPID+"&BUSQR="+User.BUSNUMBER+"&TRIPID="+User.MAINTRIPID);
                                    HttpURLConnection http = (HttpURLConnection)url.openConnection();
                                    http.setRequestMethod("GET");
                                    http.setDoOutput(true);

                                    http.setConnectTimeout(5000);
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
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            }
        });




    }

    /**
     * This works like Scancode but with a "Scanning Driver" prompt, and it does not set
     * SCAN_STATUS.
     */
    private void scanDriver() {
        if(User.EMPID == null || User.EMPID.length() == 0){
            Toast.makeText(p,"Your login session has expired",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(PassengerManifest.this,Login.class));
            finish();
        }else {
            IntentIntegrator intentIntegrator = new IntentIntegrator(PassengerManifest.this);
            intentIntegrator.setCaptureActivity(CaptureAct.class);
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setPrompt("Scanning Driver");
            intentIntegrator.initiateScan();
        }
    }

    @Override
    public void onBackPressed() {

            // setCancelable(true) lets a tap outside or the Back key close the dialog without
            // leaving the activity.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
                    .setTitle("Confirmation")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The superclass handler runs first and then finish is called. The
                            // activity leaves only after the user confirms.
                            PassengerManifest.super.onBackPressed();
                            PassengerManifest.this.finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setCancelable(true);

            final AlertDialog alert = builder1.create();
            alert.show();

    }

    //Intent Integrator
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IntentIntegrator.parseActivityResult returns null when the request code is not the
        // scanner's, and a null contents means the scan was cancelled. Both cases fall through to
        // the superclass call at the end.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode,resultCode,data);
        // A result is acted on only after the scan button has set SCAN_STATUS to 1. Until then it
        // is ignored.
        if(SCAN_STATUS == 1) {
            if (intentResult != null) {
               if (intentResult.getContents() != null) {
                   new AsyncTask<Void,Void,Void>(){
                       String xresultcontent;
                       String retval = "";
                       URL url = null;
                       @Override
                       protected void onPreExecute() {
                           super.onPreExecute();

                           // The scanned text is copied on the UI thread before the background
                           // request uses it.
                           xresultcontent = intentResult.getContents();
                           if(User.EMPID == null || User.EMPID.length() == 0){
                               Toast.makeText(PassengerManifest.this,"Your login session has expired",Toast.LENGTH_LONG).show();
                               Intent intent = new Intent(PassengerManifest.this,Login.class);
                               startActivity(intent);
                               finish();
                           }else{

                               // This check is exact, unlike the typed-ID path: it uses indexOf
                               // with equals, so case and surrounding spaces must match. "a12"
                               // does not match a stored "A12".
                               int status = listidnumber.indexOf(xresultcontent);

                               if(status >= 0){
                                   Snackbar snackbar = Snackbar.make(pmmain,"ID Number/Name already exist",Snackbar.LENGTH_SHORT);
                                   snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                   snackbar.show();
                                   // As in the manual add, cancelling here skips onPostExecute, so
                                   // a duplicate scan sends no request.
                                   cancel(true);
                                   return;
                               }

                               // The scan button stays disabled until onPostExecute re-enables it,
                               // so a second scan cannot start while this one is loading.
                               pmload.setVisibility(View.VISIBLE);
                               pmscan.setEnabled(false);
                           }

                       }

                       @Override
                       protected void onPostExecute(Void aVoid) {
                           super.onPostExecute(aVoid);

                           // The progress bar and scan button are restored first, before the
                           // branch below, so they recover on both success and failure.
                           pmload.setVisibility(View.INVISIBLE);
                           pmscan.setEnabled(true);
                           if(!retval.trim().equals("[]")){
                               try {
                                   JSONObject jsonObject;
                                   JSONArray jsonArray;
                                   // A failed request leaves retval "", which is not "[]". It then
                                   // fails to parse here, and the catch shows "Connection Error"
                                   // rather than "does not exist".
                                   retval = "{'Records':" + retval + "}";
                                   jsonObject = new JSONObject(retval);
                                   jsonArray = jsonObject.getJSONArray("Records");
                                   for(int x=0;x<jsonArray.length(); x++) {

                                       jsonObject = jsonArray.getJSONObject(x);
                                       listfullname.add(jsonObject.optString("fldFullName"));
                                       listcontactnumber.add(jsonObject.optString("fldContactNumber"));
                                       listagency.add(jsonObject.optString("Agency"));
                                       listidnumber.add(jsonObject.optString("fldIDnumber"));
                                       listtimein.add(jsonObject.optString("TimeIn"));
                                       listincharge.add(jsonObject.optString("InCharge"));
                                   }

                                   // The same button rule as the other add paths applies: only
                                   // sDispatch "0" keeps End Trip enabled.
                                   if(sDispatch.equals("0")){
                                       dispatchX();
                                       endTripE();
                                   }else{
                                       endTripX();
                                       dispatchE();
                                   }



                                   employeecount.setText(String.valueOf(listfullname.size()));

                                   recyclerView.scrollToPosition(listfullname.size() - 1);


                                   if(User.ADMIN.equals("0")){
                                       dispatchEndTripX();
                                   }

                               } catch (JSONException e) {
                                   e.printStackTrace();
                                   Toast.makeText(PassengerManifest.this, "Connection Error", Toast.LENGTH_SHORT).show();
                               }
                           }else{
                               // A trimmed "[]" is read as an unknown ID, and no row is added.
                               Snackbar snackbar = Snackbar.make(pmmain,"This ID Number does not exist",Snackbar.LENGTH_SHORT);
                               snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                               snackbar.show();
                           }
                       }

                       @Override
                       protected Void doInBackground(Void... voids) {
                           // The keyboard is hidden using the main layout's window token.
                           InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                           imm.hideSoftInputFromWindow(pmmain.getWindowToken(), 0);
                           try {
                               // The scanned contents are URL-encoded as UTF-8, and the trip ID
                               // and in-charge are added as they are.
                               url = new URL("https://tracker.example/mobile_api/loadEmployee.php?IDNUMBER="+URLEncoder.encode(xresultcontent, "UTF-8")+"&TRIPID="+User.MAINTRIPID+"&INCHARGE="+User.EMPID);
                               HttpURLConnection http = (HttpURLConnection) url.openConnection();
                               http.setRequestMethod("GET");
                               http.setDoOutput(true);

                               http.setConnectTimeout(5000);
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
            }


        }

        // The superclass call runs for every result, whether it was handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Scan code
    private void Scancode() {

        // With no logged-in employee, this opens Login and finishes instead of starting the
        // scanner.
        if(User.EMPID == null || User.EMPID.length() == 0){
            Toast.makeText(this,"Your login session has expired",Toast.LENGTH_LONG).show();
            startActivity(new Intent(this,Login.class));
            finish();
        }else {
            // The scan uses the CaptureAct screen, orientation locked and accepting every barcode
            // format. The result comes back through onActivityResult.
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setCaptureActivity(CaptureAct.class);
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setPrompt("Scanning ID Number");
            intentIntegrator.initiateScan();
        }

    }

    /**
     * Lowers the shown passenger count by one. It only changes the label and does not touch the
     * lists.
     */
    public void anbu(){

        // The label must hold an integer. Integer.parseInt throws NumberFormatException on any
        // other text, including an empty label before the first successful load. For example, "5"
        // becomes 4.
        int co = Integer.parseInt(employeecount.getText().toString());
        int x = co - 1;
        employeecount.setText(String.valueOf(x));
    }

    /**
     * Shows the shared progress bar. The request tasks hide it again when they finish.
     */
    public void load(){
        pmload.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar with INVISIBLE, so it still keeps its space in the layout.
     */
    public void unload(){pmload.setVisibility(View.INVISIBLE);}

    // Overload for a framework Toolbar; does nothing
    private void setSupportActionBar(Toolbar toolbar) {}

}
