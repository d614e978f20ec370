/*
 * Shows the employees logged at the gate picked on the list screen. onCreate wires the views and
 * calls getAPEmployees, whose AsyncTask first attaches an empty adapter, then runs two HTTP GETs
 * in the background: the employees for User.GATELOCATION, and the server's current date.
 * onPostExecute then parses the employee JSON into six parallel lists that back
 * GateMonitoringEmployeesAdapter, shows the date and shows the row count. The lists are recreated
 * on every call, so any earlier run's rows are dropped. Back is ignored, and the close button
 * returns to GateMonitoringList.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.json.JSONObject;

public class GateMonitoringEmployees extends AppCompatActivity {

    TextView terminalname, gatename, employeenumap, datetoday;

    Button gmclose;

    ProgressBar gmload;

    RecyclerView recyclerView;

    List<String> listfullname, listagency, listidnumber, listtemp, listcheck, listtimein;

    LinearLayoutManager linearLayoutManager;

    GateMonitoringEmployeesAdapter gateMonitoringEmployeesAdapter;

    /**
     * Left empty so the system Back button does nothing; the screen can only be left through the
     * close button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_monitoring_employees);

        terminalname = findViewById(R.id.TerminalName);
        gatename = findViewById(R.id.GateName);
        employeenumap = findViewById(R.id.EmployeeNumAP);
        datetoday = findViewById(R.id.DateToday);
        gmclose = findViewById(R.id.GMClose);
        gmload = findViewById(R.id.GMLoad);

        recyclerView = findViewById(R.id.RVGMEmpList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // execute() runs onPreExecute on the main thread before returning, so the lists and the
        // empty adapter exist before the labels below are set.
        getAPEmployees();

        // User.GATELOCATION and User.GATENAME are filled by the row click in
        // GateMonitoringListAdapter before this activity is started.
        terminalname.setText(User.GATELOCATION);
        gatename.setText(User.GATENAME);

        gmclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new list screen and finishes this one, because the list row click
                // finished the previous list screen.
                Intent getlist = new Intent(GateMonitoringEmployees.this, GateMonitoringList.class);
                startActivity(getlist);
                finish();
            }
        });
    }

    /**
     * Loads the gate's employees and today's date off the main thread, then fills the six lists,
     * the adapter and the labels on the main thread. Each call replaces the lists and the adapter.
     */
    public void getAPEmployees(){
        new AsyncTask<Void, Void, Void>() {

            // Raw employee response and date text; both stay "" unless both requests finish, which
            // makes onPostExecute show a "Connection Error" toast.
            String retval="";
            String retval2="";
            URL url = null;
            URL url2 = null;

            String response=null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                gmload.setVisibility(View.VISIBLE);

                // Fresh lists on every call, so a repeated load starts from zero rows.
                listfullname = new ArrayList<>();
                listagency = new ArrayList<>();
                listidnumber = new ArrayList<>();
                listtemp = new ArrayList<>();
                listcheck = new ArrayList<>();
                listtimein = new ArrayList<>();

                gateMonitoringEmployeesAdapter = new GateMonitoringEmployeesAdapter(listfullname, listagency,listidnumber, listtemp, listcheck, listtimein);
                recyclerView.setAdapter(gateMonitoringEmployeesAdapter);

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                gmload.setVisibility(View.INVISIBLE);

                recyclerView.setVisibility(View.VISIBLE);

                // The new adapter holds the same list objects that the loop below fills, so rows
                // added here appear through it.
                gateMonitoringEmployeesAdapter = new GateMonitoringEmployeesAdapter(listfullname, listagency,listidnumber, listtemp, listcheck, listtimein);
                recyclerView.setAdapter(gateMonitoringEmployeesAdapter);

                datetoday.setText(retval2);

                // The server's empty result "[]" (after trim removes the trailing newline) skips
                // parsing, and the count label keeps its text. A failed fetch leaves retval "",
                // which becomes "{'Records':}", fails to parse, and lands in the catch below.
                if (!retval.trim().equals("[]")) {
                    try {
                        // The server sends a bare array; it is wrapped as {'Records':[...]}.
                        retval = "{'Records':" + retval + "}";
                        // org.json accepts the single-quoted key used in the wrapper.
                        JSONObject jsonObject = new JSONObject(retval);
                        JSONArray records = jsonObject.getJSONArray("Records");
                        for(int i=0; i < records.length(); i++) {
                            jsonObject = records.getJSONObject(i);

                            Log.d("mgaemployees", listfullname.toString());

                            // optString returns "" for a missing key, so every record adds one
                            // entry to each of the six lists and they stay aligned by index, which
                            // the adapter relies on.
                            listfullname.add(jsonObject.optString("FULLNAME"));
                            listagency.add(jsonObject.optString("AgencyName"));
                            listidnumber.add(jsonObject.optString("fldIDNumber"));
                            listtemp.add(jsonObject.optString("fldTemperature"));
                            listcheck.add(jsonObject.optString("fldHealthCheck"));
                            listtimein.add(jsonObject.optString("TIME"));
                        }
                        // Shows the number of records parsed, for example 3 for a three-element
                        // array.
                        employeenumap.setText(String.valueOf(listfullname.size()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GateMonitoringEmployees.this, "Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The gate location is URL-encoded as UTF-8 so that spaces and symbols survive
                    // in the query string; for example, a space becomes "+".
                    url = new URL("https://www.gatetracker.example/TRACKER_ANDROID/PE_PI_API/getAPEmployees.php?TERMINALLOCATION="+URLEncoder.encode(String.valueOf(User.GATELOCATION), "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    // The employee request gets 15-second connect and read timeouts; the date
                    // request below gets 5 seconds.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);         // 15 seconds only
                    conn.connect();

                    // Reads the data from result
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line endings, so each line is re-appended with "\n"; this is
                    // why the "[]" check trims first.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    // The date request runs only after the employee response has been read; an
                    // exception in either request skips the assignments below.
                    url2 = new URL("https://www.gatetracker.example/TRACKER_ANDROID/PE_PI_API/getCurrentDate.php");
                    HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                    conn2.setRequestMethod("GET");
                    conn2.setDoOutput(true);
                    conn2.setConnectTimeout(5000);
                    conn2.setReadTimeout(5000);
                    conn2.connect();

                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                    StringBuilder sb2 = new StringBuilder();
                    while ((line = reader2.readLine()) != null) {
                        sb2.append(line + "\n");
                    }

                    // Results are only kept when both requests succeeded
                    retval = sb.toString();
                    retval2 = sb2.toString();
                    conn.disconnect();
                    conn2.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Results are handed to onPostExecute through the task's fields, not through the
                // return value.
                return null;
            }
        }.execute();
    }
}
