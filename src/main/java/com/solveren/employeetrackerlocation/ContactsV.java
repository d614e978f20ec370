/*
 * Shows a vertical list of contacts fetched from a remote endpoint. An AsyncTask runs in three
 * steps: onPreExecute builds empty lists and an adapter and shows the progress bar, doInBackground
 * reads the whole HTTP response into retval, and onPostExecute attaches a new adapter, hides the
 * bar and parses retval. Each element of the response array adds its three fields to three lists
 * that the activity and ContactsAdapterV both use. A failed request or unparsable body ends in a
 * "Connection Error" toast.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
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

public class ContactsV extends AppCompatActivity {

    /**
     * Entry i of each of these lists comes from element i of the response array, so all three
     * always grow together and stay the same length.
     */
    List<String> listContactname, listContactnumber, listLocalnumber;
    LinearLayoutManager linearLayoutManager;
    ContactsAdapterV contactsAdapterV;
    RecyclerView recyclerView;
    ProgressBar contactsload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_v);

        recyclerView = findViewById(R.id.RVContact);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        contactsload = findViewById(R.id.ContactLoad);

        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread, so views are touched only in the first and last steps.
        new AsyncTask<Void, Void, Void>(){
            // Starts empty and stays empty if the request throws, which makes the parse in
            // onPostExecute fail and show the toast.
            String retval ="";
            URL url = null;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // The lists and an adapter exist before the request starts, so the RecyclerView
                // has an adapter while the data loads.
                listContactname = new ArrayList<>();
                listContactnumber = new ArrayList<>();
                listLocalnumber = new ArrayList<>();
                contactsAdapterV = new ContactsAdapterV(listContactname, listContactnumber, listLocalnumber);
                recyclerView.setAdapter(contactsAdapterV);
                contactsload.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    url = new URL("https://www.tracker-host.example/TRACKER_ANDROID/API/getContacts.php");
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(true);
                    // Each timeout is 5000 ms; when one expires, a SocketTimeoutException (an
                    // IOException) is caught below and retval stays empty.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";
                    String s = "";
                    // readLine strips line endings, so each line is put back with "\n", which the
                    // JSON parser reads as whitespace.
                    while ((line = br.readLine()) != null){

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
                // The body travels to onPostExecute through the retval field, not through this
                // return value.
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                contactsAdapterV = new ContactsAdapterV(listContactname, listContactnumber, listLocalnumber);
                recyclerView.setAdapter(contactsAdapterV);
                // The bar is hidden before the try, so it goes away whether or not parsing
                // succeeds.
                contactsload.setVisibility(View.INVISIBLE);
                try {
                    // The top-level array is wrapped as {'Records':[...]} so it can be read as an
                    // object.
                    retval = "{'Records':" + retval + "}";
                    // Example: a body of
                    // [{"fldContactName":"A","fldContactNumber":"1","fldLocalNumber":"2"}] parses
                    // to one record and adds "A", "1" and "2". An empty retval gives {'Records':},
                    // which fails to parse.
                    JSONObject jsonobject = new JSONObject(retval);
                    // getJSONArray throws a JSONException when "Records" is not an array.
                    JSONArray jsonarray = jsonobject.getJSONArray("Records");

                    for (int i = 0; i < jsonarray.length(); i++) {

                        // getJSONObject throws if an element is not an object; rows added from
                        // earlier elements stay in the lists.
                        JSONObject object = jsonarray.getJSONObject(i);
                        // optString returns "" for a missing key, so a record without a field
                        // still adds one entry to each list.
                        listContactname.add(object.optString("fldContactName").toString());
                        listContactnumber.add(object.optString("fldContactNumber").toString());
                        listLocalnumber.add(object.optString("fldLocalNumber").toString());

                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Shown both for a failed request (empty body) and for a body that is not the
                    // expected array of objects.
                    Toast.makeText(ContactsV.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
