/*
 * Shows the day's records for the id in APUser.APEMPID inside a fragment. Each time the view is
 * built, a background task sends an HTTP GET to the records endpoint with that id and today's date
 * and reads the whole reply into a string. Back on the main thread, the reply is wrapped as an
 * object and each record's date, location and temperature go into three parallel lists that a
 * HistoryAdapter reads from the recycler view. A reply that fails to parse, including an empty one
 * after a network error, shows a short "Connection Error" toast.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * The adapter, layout manager and view are set in onCreateView. Each load replaces the three
     * lists and fills them at matching indexes, so row i uses element i of each list.
     */
    HistoryAdapter historyAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    List<String> listDate;
    List<String> listLocation;
    List<String> listTemp;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so values are
     * passed through newInstance instead.
     */
    public History() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment History.
     */
    public static History newInstance(String param1, String param2) {
        // The values go in the arguments bundle rather than in fields so they survive the
        // framework recreating the fragment; onCreate reads them back.
        History fragment = new History();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        //initialize
        recyclerView = view.findViewById(R.id.rvHistory);
        // A vertical linear layout lists one record per row, top to bottom.
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Every call to onCreateView starts a new task and so a new request. The task reads and
        // replaces the fragment's list and adapter fields.
        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;
            String response = null;
            String currentDateTime = DateFormat.getDateTimeInstance().format(new Date());
            // Formats today's date in year-month-day form for the date query parameter. It is
            // created with the task and used later in doInBackground.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the request. Fresh empty lists drop any earlier
                // rows, and an adapter is attached before any data arrives.
                listDate = new ArrayList<>();
                listLocation = new ArrayList<>();
                listTemp = new ArrayList<>();
                historyAdapter = new HistoryAdapter(listLocation, listDate, listTemp);
                recyclerView.setAdapter(historyAdapter);

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The new adapter is bound to the same list objects that the loop below fills,
                // because it keeps references rather than copies.
                historyAdapter = new HistoryAdapter(listLocation, listDate, listTemp);
                recyclerView.setAdapter(historyAdapter);

                try {
                    // wrap the returned array in an object so it can be parsed
                    retval = "{'Records':" + retval + "}";
                    // org.json accepts the single-quoted key. A two-record reply [{...},{...}]
                    // becomes a Records array of length 2. An empty reply after a network error
                    // gives {'Records':}, which throws JSONException and reaches the toast below.
                    JSONObject json = new JSONObject(retval);

                    JSONArray jsonArray = json.getJSONArray("Records");
                    // Each record adds exactly one value to each list. optString returns "" for a
                    // missing key, so the three lists stay the same length.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        listDate.add(jsonObject.optString("fldDateTime").toString());
                        listLocation.add(jsonObject.optString("fldLocation").toString());
                        listTemp.add(jsonObject.optString("fldTemperature").toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The anonymous task has no context of its own, so the toast borrows the
                    // recycler view's context.
                    Toast.makeText(recyclerView.getContext(), "Connection Error", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Runs off the main thread. Any failure here is only printed, which leaves
                    // retval as "" for the parse step to reject.
                    url = new URL("https://tracker.example/android/api/getRecords.php?idnumber=" + APUser.APEMPID + "&date=" + format.format(new Date()) + "");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    // The connect and read stages each give up after 5000 ms and throw
                    // IOException, which the catch below prints.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line = "";

                    // readLine strips line terminators, so each line gets "\n" appended again; the
                    // JSON parser treats that as whitespace.
                    while ((line = reader.readLine()) != null) {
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
    // The view is returned at once, and rows are filled in later by the task's callbacks.
    return view;
    }
}
