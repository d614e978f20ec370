/*
 * Loads the barangays for the municipality code in Ph.MUNICIPALITYCODE from the server and lists
 * them in a vertical RecyclerView through BarangayAdapter. The request runs in an AsyncTask.
 * onPreExecute shows a spinner and attaches an adapter over two fresh empty lists. doInBackground
 * reads the response body. onPostExecute parses it and appends each record's name and code to the
 * lists. Picking a row is handled by BarangayAdapter.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class Barangay extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    BarangayAdapter barangayAdapter;
    ProgressBar bload;
    /**
     * Names and codes are kept in parallel, with index i of both lists belonging to the same
     * record, and BarangayAdapter relies on that.
     */
    List<String> listbarangay;
    List<String> listbarangaycode;
    LinearLayout mainbarangay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barangay);
        recyclerView = findViewById(R.id.RVBarangay);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        bload = findViewById(R.id.BLoading);
        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;
            String response = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                bload.setVisibility(View.VISIBLE);
                // The lists are new and empty each time the task starts, so the adapter attached
                // here shows nothing while the request runs.
                listbarangay = new ArrayList<>();
                listbarangaycode = new ArrayList<>();
                barangayAdapter = new BarangayAdapter(listbarangay, listbarangaycode);
                recyclerView.setAdapter(barangayAdapter);
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The new adapter shares the same list objects, which are filled only after this
                // point, in the loop below.
                barangayAdapter = new BarangayAdapter(listbarangay,listbarangaycode);
                recyclerView.setAdapter(barangayAdapter);
                bload.setVisibility(View.INVISIBLE);
                // If the request failed, retval is still "", so the wrapped text has no value for
                // Records. Parsing then throws, only the toast shows, and the list stays empty.
                try {
                    // Wraps the bare array as {'Records':[...]} so it can be parsed as an object.
                    retval = "{'Records':" + retval + "}";
                    JSONObject json = new JSONObject(retval);
                    JSONArray jsonArray = json.getJSONArray("Records");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d("barangaymoboi",listbarangay.toString());
                        // optString gives "" for a missing field, so a record without a name or
                        // code still adds an entry to both lists and keeps them aligned.
                        listbarangay.add(jsonObject.optString("fldBarangayName").toString());
                        listbarangaycode.add(jsonObject.optString("fldBarangayCode").toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Barangay.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection)
                            new URL("https://tracker.example/mobile/api/taijutsu.php?CITY=" + Ph.MUNICIPALITYCODE).openConnection();
                    httpURLConnection.setRequestMethod("GET");

                    httpURLConnection.setDoOutput(true);

                    // Each timeout is 5000 ms; a timeout throws an IOException that is caught
                    // below.
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);

                    httpURLConnection.connect();

                    BufferedReader br=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String result="";
                    String line="";
                    while ((line=br.readLine()) != null) {
                        result=result+line+"\n";
                    }
                    // retval changes only when the whole body was read; on any exception it stays
                    // "".
                    retval=result;
                    httpURLConnection.disconnect();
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
