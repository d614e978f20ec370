/*
 * Lists the departments of the division chosen earlier. The request URL carries
 * Company.DIVISIONID. An AsyncTask shows the progress bar and attaches an empty adapter, fetches
 * the response on a worker thread, then hides the bar and appends each record's name and ID to two
 * lists that DepartmentAdapter binds. Choosing a row is handled by DepartmentAdapter; a failed
 * request or bad body shows a "Connection Error" toast.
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

public class Department extends AppCompatActivity {

    /**
     * Each record adds one name and one ID, so index i of both lists refers to the same
     * department.
     */
    List<String> listdepartment, listdepartmentid;
    LinearLayoutManager linearLayoutManager;
    DepartmentAdapter departmentAdapter;
    RecyclerView recyclerView;
    ProgressBar deload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);

        recyclerView = findViewById(R.id.RVDepartment);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        deload = findViewById(R.id.DeLoading);

        // Steps run in order: onPreExecute and onPostExecute on the main thread, doInBackground on
        // a worker thread.
        new AsyncTask<Void, Void, Void>(){
            // Stays empty if the request throws; the later parse then fails and the toast is
            // shown.
            String retval ="";
            URL url = null;
            String respoonse = null;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // The bar is shown and empty lists are attached before the request starts.
                deload.setVisibility(View.VISIBLE);

                listdepartment = new ArrayList<>();
                listdepartmentid = new ArrayList<>();
                departmentAdapter = new DepartmentAdapter(listdepartment, listdepartmentid);
                recyclerView.setAdapter(departmentAdapter);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // Example: a DIVISIONID of "3" requests ...izanami.php?DIVISION=3. The value
                    // is concatenated as-is, so a null DIVISIONID puts the text "null" in the
                    // query.
                    url = new URL("https://www.tracker-host.example/TRACKER_ANDROID/API/izanami.php?DIVISION=" + Company.DIVISIONID);
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(true);
                    // Each timeout is 5000 ms; when one expires, the IOException catch below
                    // handles it and retval stays empty.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";
                    String s = "";
                    while ((line = br.readLine()) != null){

                        // readLine strips line endings, so "\n" is added back after each line.
                        s = s + line + "\n";
                    }
                    // Only a fully read response replaces the result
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

                departmentAdapter = new DepartmentAdapter(listdepartment, listdepartmentid);
                recyclerView.setAdapter(departmentAdapter);

                // Hidden before parsing, so the bar goes away on success and on failure alike.
                deload.setVisibility(View.INVISIBLE);
                try {
                    // Turns a bare array into {'Records':[...]}.
                    retval = "{'Records':" + retval + "}";
                    // An empty retval becomes {'Records':}, which does not parse, so control jumps
                    // to the catch.
                    JSONObject jsonobject = new JSONObject(retval);
                    // getJSONArray throws a JSONException when "Records" is not an array.
                    JSONArray jsonarray = jsonobject.getJSONArray("Records");

                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject object = jsonarray.getJSONObject(i);
                        // Logs the list before the current element is added, so the first
                        // iteration logs [].
                        Log.d("departamento", listdepartment.toString());
                        // optString gives "" for a missing key, which keeps the name and ID lists
                        // the same length.
                        listdepartment.add(object.optString("fldDepartmentName").toString());
                        listdepartmentid.add(object.optString("ID").toString());
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Covers both a failed request and a body that is not an array of objects.
                    Toast.makeText(Department.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }
}
