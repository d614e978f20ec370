/*
 * Shows a refreshable list of monitoring records fetched from a web endpoint. loadMonitor runs
 * once from onCreate and again on each swipe-to-refresh. Each run replaces the ten activity-level
 * lists with new empty ones and reads the whole response body off the main thread. It then parses
 * that body into the lists on the main thread. The ten lists are parallel: index i in each belongs
 * to the same record, and MonitoringAdapter reads them by that shared index, so every list must
 * grow by exactly one entry per record.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class Monitoring extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ProgressBar monitorload;
    SwipeRefreshLayout swipeRefreshLayout;

    MonitoringAdapter monitoringAdapter;
    /**
     * Parallel column lists. All ten are recreated together in onPreExecute and appended together
     * per JSON record, which keeps their sizes equal.
     */
    List<String> listidnumber;
    List<String> listfullname;
    List<String> listdept;
    List<String> listsection;
    List<String> listcontactnumber;
    List<String> listaddress;
    List<String> listrecommendation;
    List<String> listremarks;
    List<String> listdatetime;
    List<String> listupdatedatetime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);

        recyclerView = findViewById(R.id.RVMonitoring);
        linearLayoutManager = new LinearLayoutManager(Monitoring.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        monitorload = findViewById(R.id.MonitorLoad);
        swipeRefreshLayout = findViewById(R.id.MonitorSwipe);

        // The first load happens before the refresh listener is attached; later loads come only
        // from the swipe gesture below.
        loadMonitor();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMonitor();
            }
        });


    }

    public void loadMonitor() {
        new AsyncTask<Void, Void, Void>() {
            // Per-run state of the task. retval starts empty and stays empty if the request fails,
            // which later makes parsing fail and shows the error toast. The x-prefixed strings
            // hold one record's fields while it is copied into the lists.
            String retval = "", xidnumber, xfullname, xdept, xsection, xcontactnumber, xaddress, xrecommendation,xremarks, xdatetime, xupdatedatetime; //The retrieved data
            URL url = null; //The connection variable
            String response = null; //The connection response

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner is switched on here and off in onPostExecute, so it shows for the
                // whole request whether the run came from a swipe or from onCreate.
                swipeRefreshLayout.setRefreshing(true);
                // Fresh lists are made on each run, so rows from a previous load are dropped and
                // the adapter built below starts with zero items.
                listidnumber = new ArrayList<String>();
                listfullname = new ArrayList<String>();
                listdept = new ArrayList<String>();
                listsection = new ArrayList<String>();
                listcontactnumber = new ArrayList<String>();
                listaddress = new ArrayList<String>();
                listrecommendation = new ArrayList<String>();
                listremarks = new ArrayList<String>();
                listdatetime = new ArrayList<String>();
                listupdatedatetime = new ArrayList<String>();

                monitoringAdapter = new MonitoringAdapter(listidnumber, listfullname, listdept, listsection, listcontactnumber, listaddress, listrecommendation, listremarks, listdatetime, listupdatedatetime);
                recyclerView.setAdapter(monitoringAdapter);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Stops the refresh indicator before parsing, so it also stops when the response
                // cannot be parsed.
                swipeRefreshLayout.setRefreshing(false);
                // The adapter stores references to these lists rather than copies, so the rows
                // appended to them below reach it through the same list objects.
                monitoringAdapter = new MonitoringAdapter(listidnumber, listfullname, listdept, listsection, listcontactnumber, listaddress, listrecommendation, listremarks, listdatetime, listupdatedatetime);
                recyclerView.setAdapter(monitoringAdapter);


                try {
                    // The response is expected to be a bare JSON array, so it is wrapped as the
                    // value of a Records key to be read as an object; org.json accepts the
                    // single-quoted key. A body of [{...},{...}] becomes
                    // {'Records':[{...},{...}]}. An empty retval from a failed request gives
                    // {'Records':}, which throws JSONException and leads to the toast below.
                    retval = "{'Records':" + retval + "}";
                    //Load data into JSON array from records list

                    JSONObject jsonObj = new JSONObject(retval);
                    JSONArray jsonArray = jsonObj.getJSONArray("Records");
                    // Each array element becomes one row. With an empty array the lists stay empty
                    // and the screen shows nothing, with no toast.
                    for(int i = 0; i< jsonArray.length(); i++){
                        JSONObject json_data = jsonArray.getJSONObject(i);

                        // optString yields an empty string for a missing key, so a record lacking
                        // a field still adds an entry to every list and the lists stay aligned.
                        xidnumber = json_data.optString("fldIDNumber").toString();
                        xfullname = json_data.optString("empName").toString();
                        xdept = json_data.optString("departmentName").toString();
                        xsection = json_data.optString("sectionName").toString();
                        xcontactnumber = json_data.optString("empContact").toString();
                        // The address column is filled from the cityName field.
                        xaddress = json_data.optString("cityName").toString();
                        xrecommendation = json_data.optString("fldRecommendation").toString();
                        xremarks = json_data.optString("fldRemarks").toString();
                        xdatetime = json_data.optString("fldDateRegistered").toString();
                        xupdatedatetime = json_data.optString("fldDateUpdated").toString();

                        // All ten adds happen together for each record; skipping one would shift
                        // every later row in that column.
                        listidnumber.add(xidnumber);
                        listfullname.add(xfullname);
                        listdept.add(xdept);
                        listsection.add(xsection);
                        listcontactnumber.add(xcontactnumber);
                        listaddress.add(xaddress);
                        listrecommendation.add(xrecommendation);
                        listremarks.add(xremarks);
                        listdatetime.add(xdatetime);
                        listupdatedatetime.add(xupdatedatetime);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body and a failed connection both end here, so both show the
                    // same message.
                    Toast.makeText(Monitoring.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    // A plain GET with no parameters; the whole body is read as text.
                    url = new URL("https://www.tracker-api.example/TRACKER_ANDROID/PE_PI_API/getPUM.php");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");

                    conn.setDoOutput(true);

                    // Connect and read each give up after 5000 ms. A timeout is an IOException,
                    // caught below, and it leaves retval empty.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    conn.connect();

                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;



                    // readLine strips line endings, so a newline is appended to each line; JSON
                    // parsing treats these as whitespace.
                    while ((line = br.readLine()) != null) {
                        sb.append(line+"\n");
                    }
                    // Append Server Response To Content String
                    retval = sb.toString();
                    conn.disconnect();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The result travels in the retval field, not in the return value. onPostExecute
                // still runs after an exception caught above and judges the outcome from retval
                // alone.
                return null;
            }

        }.execute();
    }
}
