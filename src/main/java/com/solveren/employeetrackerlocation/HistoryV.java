/*
 * Activity showing today's records for the id in User.EMPID, with pull-to-refresh. loadHistory
 * runs once on create and again on every swipe. Each run swaps in new empty lists and a fresh
 * HistoryAdapterV, fetches the records endpoint in the background, and parses the reply on the
 * main thread into parallel date, location and temperature lists. A record whose temperature is
 * exactly "0" keeps its row but shows a blank temperature. The refresh spinner stays on from the
 * start of a load until its reply has been handled.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryV extends AppCompatActivity {

    /**
     * Each load replaces these lists, and index i of each one belongs to the same record.
     */
    List<String> listdate;
    List<String> listlocation;
    List<String> listtemp;
    HistoryAdapterV historyAdapterV;
    LinearLayoutManager linearLayoutManagerV;
    RecyclerView recyclerViewV;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_v);

        recyclerViewV = findViewById(R.id.RVHistory);
        linearLayoutManagerV = new LinearLayoutManager(this);
        linearLayoutManagerV.setOrientation(RecyclerView.VERTICAL);
        recyclerViewV.setLayoutManager(linearLayoutManagerV);
        swipeRefreshLayout = findViewById(R.id.HistorySwipe);


        // The first load runs immediately, and the swipe listener reruns the same load on demand.
        loadHistory();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });

    }
    /**
     * Must be called on the main thread: execute runs onPreExecute on the calling thread, and that
     * step touches views.
     */
    public void loadHistory(){
        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;
            String response = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // New lists make a refresh start from empty instead of adding to the rows already
                // shown.
                listdate = new ArrayList<>();
                listlocation = new ArrayList<>();
                listtemp = new ArrayList<>();
                historyAdapterV = new HistoryAdapterV(listlocation,listdate,listtemp);
                recyclerViewV.setAdapter(historyAdapterV);
                // The spinner is shown for the initial load as well as for swipes, and
                // onPostExecute turns it off.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The spinner stops before the try block, so it is turned off whether or not
                // parsing succeeds.
                swipeRefreshLayout.setRefreshing(false);
                historyAdapterV = new HistoryAdapterV(listlocation,listdate,listtemp);
                recyclerViewV.setAdapter(historyAdapterV);

                try {
                    // wrap the returned array in an object so it can be parsed
                    retval = "{'Records':" + retval + "}";
                    // An empty reply after a network error becomes {'Records':}. That throws
                    // JSONException and leads to the "Connection Error" toast.
                    JSONObject json = new JSONObject(retval);

                    JSONArray jsonArray = json.getJSONArray("Records");
                    for(int i =0; i< jsonArray.length(); i++ ){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d("listtemp",listtemp.toString());
                        // Only the exact text "0" is blanked, so "0.0" is shown as it is. The
                        // blank " " later fails to parse in HistoryAdapterV and is drawn black
                        // without a border.
                        if(jsonObject.optString("fldTemperature").toString().equals("0")){
                            listlocation.add(jsonObject.optString("fldLocation").toString());
                            listdate.add(jsonObject.optString("fldDateTime").toString());
                            // The two branches add in different orders, but each adds one value to
                            // every list, so the indexes stay aligned.
                            listtemp.add(" ");

                        }else{
                            listdate.add(jsonObject.optString("fldDateTime").toString());
                            listlocation.add(jsonObject.optString("fldLocation").toString());
                            listtemp.add(jsonObject.optString("fldTemperature").toString());
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HistoryV.this, "Connection Error", Toast.LENGTH_SHORT).show();

                }


            }
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Runs off the main thread with User.EMPID and today's date. Errors are only
                    // printed, which leaves retval as "".
                    url = new URL("https://tracker.example/android/api/getRecords.php?idnumber=" + User.EMPID + "&date=" + format.format(new Date()) + "");
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line = "";

                    // Lines are joined with "\n" because readLine drops the terminators.
                    while ((line= reader.readLine()) != null){
                        stringBuffer.append(line + "\n");
                    }
                    retval = stringBuffer.toString();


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
        }.execute();
    }
}
