/*
 * Lists the gate terminals together with the server's current date. On create, an AsyncTask
 * attaches an empty adapter, runs GETs for the terminal list and the date in the background, then
 * parses the terminal JSON into four parallel lists behind a fresh GateMonitoringListAdapter and
 * shows the date. If a request fails, the fields stay empty, and parsing raises the "Connection
 * Error" toast. Selecting a terminal is handled by the adapter's row click, which stores the gate
 * in User and opens GateMonitoringEmployees. Each time the activity is created, it fetches again
 * from scratch.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GateMonitoringList extends AppCompatActivity {

    TextView gatedate;

    LinearLayout maingatelist;

    RecyclerView recyclerView;

    List<String> listid, listlocation, listremarks, listemplogin;

    LinearLayoutManager linearLayoutManager;

    GateMonitoringListAdapter gateMonitoringListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_monitoring_list);

        recyclerView = findViewById(R.id.RVTerminalList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        gatedate = findViewById(R.id.GateDate);

        Log.d("onwhat", "onCreate");

        // The terminal list and date load once per activity creation, with no refresh afterwards.
        new AsyncTask<Void, Void, Void>() {

            // retval holds the raw terminal JSON and retval2 the date text; both stay "" unless
            // both requests finish.
            String retval = "";
            URL url = null;
            URL url2 = null;
            String retval2 = "";
            String response = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // New empty lists, so the adapter attached below starts with zero rows while
                // loading.
                listid = new ArrayList<>();
                listlocation = new ArrayList<>();
                listremarks = new ArrayList<>();
                listemplogin = new ArrayList<>();

                gateMonitoringListAdapter = new GateMonitoringListAdapter(listid, listlocation, listremarks, listemplogin);
                recyclerView.setAdapter(gateMonitoringListAdapter);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The rebuilt adapter holds the same list objects that the parse loop fills.
                gateMonitoringListAdapter = new GateMonitoringListAdapter(listid, listlocation, listremarks, listemplogin);
                recyclerView.setAdapter(gateMonitoringListAdapter);

                gatedate.setText(retval2);

                // "[]" means no terminals: parsing is skipped and the list stays empty. A failed
                // fetch leaves retval "", which becomes "{'Records':}", throws JSONException, and
                // shows the toast.
                if (!retval.trim().equals("[]")) {
                    try {
                        // The bare array is wrapped as {'Records':[...]}.
                        retval = "{'Records':" + retval + "}";
                        JSONObject jsonObject = new JSONObject(retval);
                        JSONArray records = jsonObject.getJSONArray("Records");
                        for(int i=0; i < records.length(); i++) {
                            jsonObject = records.getJSONObject(i);

                            Log.d("mgagate", listlocation.toString());

                            // Each record adds exactly one entry to each of the four lists
                            // (optString gives "" for a missing key), keeping them aligned by
                            // index; the adapter counts rows by listlocation.
                            listlocation.add(jsonObject.optString("fldLocation"));
                            listremarks.add(jsonObject.optString("remarks"));
                            listid.add(jsonObject.optString("fldID"));
                            // "cnt" is shown in the row's Emplogin view.
                            listemplogin.add(jsonObject.optString("cnt"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(GateMonitoringList.this, "Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // The terminal list request takes no query parameters.
                    String url ="https://www.gatetracker.example/TRACKER_ANDROID/PE_PI_API/getTerminalList.php" ;

                    URL firsturl = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) firsturl.openConnection();

                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    // 5-second connect and read timeouts apply to both requests here.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();

                    // Reads the data from result
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are re-joined with "\n", so the "[]" check trims the result first.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    // Sent only after the terminal response has been fully read; an exception in
                    // either request skips the assignments below.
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

                // Results travel to onPostExecute through the task's fields.
                return null;
            }
        }.execute();
    }
}
