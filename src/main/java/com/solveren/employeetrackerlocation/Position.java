/*
 * Fetches position names from a web endpoint on a worker thread and shows them in a vertical
 * RecyclerView. One AsyncTask runs the steps in order: onPreExecute shows the spinner and binds an
 * empty list, doInBackground reads the whole HTTP body into retval, and onPostExecute rebinds the
 * adapter, hides the spinner and parses retval into listposition. The list field is shared with
 * PositionAdapter, which binds rows from the same list object that the parse fills.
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
 * Lists every position; choosing one saves its name to Company and returns to the previous screen.
 * Positions have no id, so only the names are kept.
 */
public class Position extends AppCompatActivity {

    /**
     * Made anew in onPreExecute; each adapter made afterwards holds this same list object, so
     * names added while parsing are what its rows bind.
     */
    List<String> listposition;
    LinearLayoutManager linearLayoutManager;
    PositionAdapter positionAdapter;
    RecyclerView recyclerView;
    ProgressBar poload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);

        recyclerView = findViewById(R.id.RVPosition);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        poload = findViewById(R.id.PoLoading);

        // AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
        // worker thread, so views are touched only in the first and last steps.
        new AsyncTask<Void, Void, Void>(){
            // Stays empty when the request throws, which later makes the parse fail and shows the
            // error toast.
            String retval ="";
            URL url = null;
            String response = null;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                poload.setVisibility(View.VISIBLE);

                listposition = new ArrayList<>();
                positionAdapter = new PositionAdapter(listposition);
                recyclerView.setAdapter(positionAdapter);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    url = new URL("https://www.tracker-host.example/TRACKER_ANDROID/API/getPosition.php");
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(true);
                    // Connecting and reading each give up after 5000 ms, which lands in the
                    // IOException branch below.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";
                    String s = "";
                    while ((line = br.readLine()) != null){

                        // readLine strips line breaks, so one newline is put back after each line;
                        // a body of the two lines "[" and "]" becomes "[\n]\n".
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

                positionAdapter = new PositionAdapter(listposition);
                recyclerView.setAdapter(positionAdapter);

                poload.setVisibility(View.INVISIBLE);

                try {
                    // The body is read as a JSON array and wrapped under a Records key, which
                    // org.json accepts with single quotes; a body of [{"fldPositionName":"Clerk"}]
                    // yields one record. If the request failed, retval is empty, "{'Records':}"
                    // cannot be parsed, and the catch shows the toast.
                    retval = "{'Records':" + retval + "}";
                    JSONObject jsonobject = new JSONObject(retval);
                    JSONArray jsonarray = jsonobject.getJSONArray("Records");

                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject object = jsonarray.getJSONObject(i);
                        Log.d("posisyon", listposition.toString());
                        // optString returns an empty string when a record lacks fldPositionName,
                        // so such a record still adds a blank row.
                        listposition.add(object.optString("fldPositionName").toString());
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Position.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }
}
