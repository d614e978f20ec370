/*
 * An AsyncTask requests the sections for the department id in Company.DEPARTMENTID, then parses
 * names and ids into two parallel lists that SectionAdapter binds. The main-thread steps show the
 * spinner and bind empty lists, the worker thread reads the full HTTP body into retval, and the
 * last step rebinds the adapter, hides the spinner and parses. The department id is read once,
 * when the worker builds the URL, so a later change to it does not refetch.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

/**
 * Lists the sections of the department in Company.DEPARTMENTID; choosing a row saves it and returns
 * to the previous screen.
 */
public class Section extends AppCompatActivity {

    /**
     * Filled together with one entry per record, so index i in both lists is the same section.
     */
    List<String> listsection, listsectionid;
    LinearLayoutManager linearLayoutManager;
    SectionAdapter sectionAdapter;
    RecyclerView recyclerView;
    ProgressBar sload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        recyclerView = findViewById(R.id.RVSection);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        sload = findViewById(R.id.SLoading);

        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread, so the lists and views change only in the main-thread steps.
        new AsyncTask<Void, Void, Void>(){
            // Remains empty if the request throws, which makes the later parse fail and shows the
            // toast.
            String retval ="";
            URL url = null;
            String response = null;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                sload.setVisibility(View.VISIBLE);

                listsection = new ArrayList<>();
                listsectionid = new ArrayList<>();
                sectionAdapter = new SectionAdapter(listsection, listsectionid);
                recyclerView.setAdapter(sectionAdapter);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // The department id is appended to the query string as it is; an id of 7
                    // requests getSection.php?DEPARTMENT=7.
                    url = new URL("https://www.tracker-host.example/TRACKER_ANDROID/API/getSection.php?DEPARTMENT=" + Company.DEPARTMENTID);
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(true);
                    // Connect and read each time out after 5000 ms, and the failure is caught as
                    // an IOException.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";
                    String s = "";
                    while ((line = br.readLine()) != null){

                        // readLine drops the line break, so one newline is added after each line
                        // before the lines are joined.
                        s = s + line + "\n";
                    }
                    retval = s;
                    urlConnection.disconnect();
                }
                catch ( MalformedURLException e){

                    e.printStackTrace();
                }
                catch (ProtocolException e){

                    e.printStackTrace();
                }
                catch (IOException e){

                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);

                sectionAdapter = new SectionAdapter(listsection, listsectionid);
                recyclerView.setAdapter(sectionAdapter);

                sload.setVisibility(View.INVISIBLE);

                try {
                    // The array body is wrapped under a single-quoted Records key, which org.json
                    // accepts; [{"fldSectionName":"Admin","ID":"3"}] adds "Admin" and "3". An
                    // empty retval gives "{'Records':}", which throws and shows the toast.
                    retval = "{'Records':" + retval + "}";
                    JSONObject jsonobject = new JSONObject(retval);
                    JSONArray jsonarray = jsonobject.getJSONArray("Records");

                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject object = jsonarray.getJSONObject(i);
                        Log.d("seksyon", listsection.toString());
                        listsection.add(object.optString("fldSectionName").toString());
                        // optString returns an empty string for a missing ID, so each record adds
                        // one entry to each list and the lengths stay equal.
                        listsectionid.add(object.optString("ID").toString());
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Section.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }
}
