/*
 * Lists announcements fetched from the server for the employee in User.EMPID and keeps the ids of
 * the first two records. onCreate sets up a vertical RecyclerView with pull-to-refresh, then calls
 * loadAnnounce once at start and again on every swipe. loadAnnounce runs one AsyncTask. Its
 * onPreExecute swaps in four fresh empty lists and an adapter over them, and doInBackground reads
 * the raw reply into retval. Its onPostExecute parses that reply into the lists, sets
 * User.ANNOUNCEID and User.ANNOUNCEID2, and then saves them with saveData.
 */
package com.solveren.employeetrackerlocation;

import android.content.SharedPreferences;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    List<String> listtitle,listbody,listadminname,listdatetime;
    AnnouncementAdapter announcementAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * SharedPreferences file and key names under which saveData writes the two announcement ids.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String xAnnounceId = "xannounceid";
    public static final String xAnnounceId2 = "xannounceid2";

    /**
     * Writes both ids from User into the private preferences file, and apply commits them in the
     * background. In the shown code it is called only after a successful parse, and by then both
     * ids have been set, at least to "0".
     */
    public void saveData(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(xAnnounceId, User.ANNOUNCEID.toString());
        editor.putString(xAnnounceId2, User.ANNOUNCEID2.toString());
        editor.apply();
        Log.d("announceidd", User.ANNOUNCEID.toString());
        Log.d("announceidd", User.ANNOUNCEID2.toString());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        recyclerView = findViewById(R.id.RVAnnounce);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = findViewById(R.id.AnnouncementSwipe);
        // The first load runs as soon as the views exist, because onPreExecute needs
        // swipeRefreshLayout and recyclerView already assigned.
        loadAnnounce();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a new task that replaces the lists, so records from the last
                // load are not appended twice.
                loadAnnounce();

            }
        });
    }
    public void loadAnnounce()
    {
        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefreshLayout.setRefreshing(true);
                // Fresh lists on every run keep records from an earlier load from showing again.
                listtitle = new ArrayList<>();
                listbody = new ArrayList<>();
                listadminname = new ArrayList<>();
                listdatetime = new ArrayList<>();
                announcementAdapter = new AnnouncementAdapter(listtitle,listbody,listadminname,listdatetime);
                recyclerView.setAdapter(announcementAdapter);
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                swipeRefreshLayout.setRefreshing(false);
                // The new adapter holds the same list objects that are filled below, so its row
                // count, the size of listdatetime, takes in the records added in this method.
                announcementAdapter = new AnnouncementAdapter(listtitle,listbody,listadminname,listdatetime);
                recyclerView.setAdapter(announcementAdapter);

                try {
                    // The server returns a bare JSON array; wrapping it as an object under
                    // "Records" lets it be read with JSONObject.
                    retval = "{'Records':" + retval + "}";
                    // When the request failed, retval is still empty and the wrapped text is
                    // "{'Records':}". Parsing throws, the catch shows "Connection Error", and the
                    // stored ids keep their old values.
                    JSONObject jsonResponse = new JSONObject(retval);
                    JSONArray jsonArray = jsonResponse.getJSONArray("Records");
                    // A slot with no record is "0", as MainActivityV counts it.
                    User.ANNOUNCEID = "0";
                    User.ANNOUNCEID2 = "0";
                    // For example, three records give three rows, with ANNOUNCEID from record 0
                    // and ANNOUNCEID2 from record 1. An empty array gives no rows, and both ids
                    // stay "0".
                    for(int i=0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        listtitle.add(jsonObject.optString("fldTitle").toString());
                        listbody.add(jsonObject.optString("fldBody").toString());
                        listadminname.add(jsonObject.optString("adminName").toString());
                        // The four lists grow together, one entry per record each, which keeps
                        // index i aligned across them for the adapter.
                        listdatetime.add(jsonObject.optString("fldDateTime").toString());
                        // Only the first two records set the stored ids.
                        if (i == 0){
                            User.ANNOUNCEID = jsonObject.optString("fldID").toString();
                        }
                        if (i == 1){
                            User.ANNOUNCEID2 = jsonObject.optString("fldID").toString();
                        }

                        Log.d("relaxxkalangannounce",User.ANNOUNCEID);
                        Log.d("relaxxkalangannounce",User.ANNOUNCEID2);
                    }
                    saveData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Announcement.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The employee id is appended to the query as it is.
                    url = new URL("https://api.tracker.example/mobile/getMessages.php?IDNUMBER=" + User.EMPID);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoOutput(true);
                    // Connect and read each wait at most five seconds. A timeout is an
                    // IOException, which leaves retval empty.
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.connect();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String s = "";
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine drops line breaks, so each line is joined back with a newline.
                        s = s + line + "\n";
                    }

                    retval = s;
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
