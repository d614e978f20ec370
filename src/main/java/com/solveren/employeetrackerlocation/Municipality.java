/*
 * Lists the municipalities of one province, fetched once when the activity is created. The query
 * passes Ph.PROVINCECODE as the PROVINCE parameter. The body is read off the main thread, then
 * parsed into two parallel lists of names and codes that MunicipalityAdapter shows. Row taps are
 * handled in that adapter, so this activity only loads and displays.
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

public class Municipality extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    LinearLayout mainmunicipality;
    ProgressBar mload;

    MunicipalityAdapter municipalityAdapter;
    /**
     * Parallel lists: index i of each holds the name and the code of the same municipality.
     */
    List<String> listmunicipality;
    List<String> listmunicipalitycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_municipality);

        recyclerView = findViewById(R.id.RVMunicipality);
        linearLayoutManager = new LinearLayoutManager(Municipality.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mload = findViewById(R.id.MLoading);


        // Runs a single time per onCreate, with no refresh path, so a failed load leaves an empty
        // list until the activity is created again.
        new AsyncTask<Void, Void, Void>() {
            // retval stays empty if the request fails, which makes the JSON parse below throw.
            String retval = "", xmunicipality, xmunicipalitycode; //The retrieved data
            URL url = null; //The connection variable
            String response = null; //The connection response

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Shown for the request and hidden in onPostExecute with INVISIBLE, which keeps
                // its layout space.
                mload.setVisibility(View.VISIBLE);
                // Fresh lists and an adapter over them, so the list is empty while the request
                // runs.
                listmunicipality = new ArrayList<String>();
                listmunicipalitycode = new ArrayList<String>();
                municipalityAdapter = new MunicipalityAdapter(listmunicipality,listmunicipalitycode);
                recyclerView.setAdapter(municipalityAdapter);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The new adapter holds references to the same lists, so the rows appended in the
                // loop below reach it through them.
                municipalityAdapter = new MunicipalityAdapter(listmunicipality, listmunicipalitycode);
                recyclerView.setAdapter(municipalityAdapter);
                // Hidden before parsing, so it also disappears when parsing fails.
                mload.setVisibility(View.INVISIBLE);

                try {


                    // Wraps the expected bare array under a Records key so it can be read as an
                    // object. An empty retval gives {'Records':}, which throws JSONException and
                    // shows the toast.
                    retval = "{'Records':" + retval + "}";
                    //Load data into JSON array from records list

                    JSONObject jsonObj = new JSONObject(retval);
                    JSONArray jsonArray = jsonObj.getJSONArray("Records");
                    // One row per array element. An empty array leaves both lists empty without a
                    // toast.
                    for(int i = 0; i< jsonArray.length(); i++){
                        JSONObject json_data = jsonArray.getJSONObject(i);


                        // optString returns an empty string for a missing key, so both lists still
                        // grow together.
                        xmunicipality = json_data.optString("fldCityName").toString();
                        xmunicipalitycode = json_data.optString("fldCityCode").toString();


                        // Logs the list before the current name is added, so it shows only the
                        // rows from earlier iterations.
                        Log.d("munisipyomo",listmunicipality.toString());

                        listmunicipality.add(xmunicipality);
                        listmunicipalitycode.add(xmunicipalitycode);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Municipality.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    // The province code is appended to the query string as it is, without
                    // encoding.
                    url = new URL("https://www.tracker-api.example/TRACKER_ANDROID/PE_PI_API/genjutsu.php?PROVINCE="+Ph.PROVINCECODE);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");

                    conn.setDoOutput(true);

                    // Connect and read each time out after 5000 ms; a timeout is an IOException
                    // and is caught below.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    conn.connect();

                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;



                    // A newline is appended because readLine strips it; JSON treats it as
                    // whitespace.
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
                // onPostExecute still runs after a caught exception, and it judges the outcome by
                // retval, not by this return value.
                return null;
            }

        }.execute();
    }
}
