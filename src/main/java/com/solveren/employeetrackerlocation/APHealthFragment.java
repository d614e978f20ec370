/*
 * Fetches the health declaration answers for the employee logged in at the access point and fills
 * the fragment's vertical list with them. onCreateView wires the RecyclerView and starts one
 * AsyncTask. Its onPreExecute shows the spinner and binds empty lists, doInBackground reads the
 * raw reply into retval, and onPostExecute hides the spinner and parses each record into the two
 * lists. The ID comes from APUser.APEMPID, which APLogin fills.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the questions of the access point employee's latest health declaration, each coloured by
 * its answer.
 */
public class APHealthFragment extends Fragment {

    DeclarationAdapter declarationAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    ProgressBar aphealthload;
    /**
     * Questions and answers are parallel: index i in both lists belongs to the same record, so the
     * two must grow together.
     */
    List<String> listQuestion;
    List<String> listAnswer;

    public APHealthFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aphealth, container, false);

        //initialize
        recyclerView = view.findViewById(R.id.RVAPHealth);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        aphealthload = view.findViewById(R.id.APHealthLoad);

        new AsyncTask<Void, Void, Void>() {
            String retval = "";
            URL url = null;
            String response = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                aphealthload.setVisibility(View.VISIBLE);
                // New empty lists are bound here so the adapter shows nothing while the request is
                // running.
                listQuestion = new ArrayList<>();
                listAnswer = new ArrayList<>();
                declarationAdapter = new DeclarationAdapter(listQuestion, listAnswer);
                recyclerView.setAdapter(declarationAdapter);

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A new adapter is set over the same two list objects that the loop below appends
                // to.
                declarationAdapter = new DeclarationAdapter(listQuestion, listAnswer);
                recyclerView.setAdapter(declarationAdapter);
                aphealthload.setVisibility(View.INVISIBLE);

                try {
                    // wrap the returned array in an object so it can be parsed
                    retval = "{'Records':" + retval + "}";
                    // A body such as [{"fldQuestion":"Q1","fldAnswer":"Yes"}] becomes
                    // {'Records':[...]}, which org.json reads despite the single quotes. If the
                    // request failed, retval is still empty, the text is {'Records':}, and parsing
                    // throws into the catch below.
                    JSONObject json = new JSONObject(retval);

                    JSONArray jsonArray = json.getJSONArray("Records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString returns an empty string for a missing key, so each record adds
                        // exactly one entry to both lists and the pairing holds.
                        listQuestion.add(jsonObject.optString("fldQuestion").toString());
                        listAnswer.add(jsonObject.optString("fldAnswer").toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A fragment is not a Context, so the toast takes the progress bar's.
                    Toast.makeText(aphealthload.getContext(), "Connection Error", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    url = new URL("https://api.tracker.example/mobile/getAPHealth.php?IDNUMBER=" + APUser.APEMPID);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    // A connect or read longer than 5000 ms throws SocketTimeoutException, an
                    // IOException caught below, and retval stays empty.
                    connection.setReadTimeout(5000);
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line = "";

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
                // The body reaches onPostExecute through the retval field, not through the task's
                // Void result.
                return null;
            }
        }.execute();
        return view;
    }
}
