/*
 * Shows a health checklist fetched from the server and sends the employee's answers back.
 * onCreateView wires the views, then starts a background task that downloads the questions as a
 * JSON array and fills four parallel lists shown through ChecklistAdapter. The submit button reads
 * the answers that the rows write into those lists via the static ChecklistAdapter.vv. It encodes
 * them with the question IDs as comma-separated strings in APUser and sends them in a GET request.
 * A rejecting answer first needs confirmation, and the server's reply decides which page of the
 * host activity's ViewPager is shown next.
 */
package com.solveren.employeetrackerlocation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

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

public class Checklist extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerView;
    ChecklistAdapter checklistAdapter;
    LinearLayoutManager linearLayoutManager;
    Button apsubmit;
    /**
     * Parallel lists: index i of each holds the number, ID, text and answer of one question. The
     * loading task in onCreateView rebuilds and fills them and hands them to ChecklistAdapter,
     * whose switches write answers back into aplistanswer.
     */
    List<String> aplistnumber, aplistquestionid, aplistquestion, aplistanswer;
    ProgressBar apchecklistload;
    LinearLayout apcmainchecklist;
    ViewPager viewPager;

    public Checklist() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the argument Bundle, which the fragment keeps across re-creation;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static Checklist newInstance(String param1, String param2) {
        Checklist fragment = new Checklist();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the public constructor instead of
        // newInstance, and the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private String mParam1;
    private String mParam2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checklist, container, false);
        // The pager is in the host activity's layout, not in this fragment's view, so it is looked
        // up through getActivity(); the submit tasks switch its page after a reply.
        viewPager = getActivity().findViewById(R.id.view_pager);
        recyclerView = view.findViewById(R.id.APRVChecklist);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        apsubmit = view.findViewById(R.id.APCSubmit);
        apcmainchecklist = view.findViewById(R.id.APCMainChecklist);
        apchecklistload = view.findViewById(R.id.APChecklistLoad);
        // Validates, encodes and submits the answers; no request is sent while any answer still
        // reads "0".
        apsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-element arrays let the dialog listener below replace the strings, because
                // anonymous classes can only capture effectively final locals.
                String[] sirjack = {""};
                String[] sirjack2 = {""};
                Boolean allhasselected = true;
                Boolean isreject = false;
                // "-1" is sent as 1 (reject), "0" means unanswered, anything else is sent as 0
                for (String ans : ChecklistAdapter.vv.aplistAnswer) {
                    if (ans.equals("-1")) {
                        sirjack[0] += "1,";
                        isreject = true;
                    } else if (ans.equals("0")) {
                        allhasselected = false;
                    } else {
                        sirjack[0] += "0,";
                    }
                }

                // IDs are appended in list order, so the k-th entry of both strings refers to the
                // same question; for example, IDs 7, 8, 9 with answers "1", "-1", "1" give
                // "7,8,9," and "0,1,0,".
                for (String asd : ChecklistAdapter.vv.aplistQuestionID) {
                    sirjack2[0] += asd + ",";
                }
                // Blocks submission when any answer is "0" or when there were no answers at all;
                // the second check also guarantees that the answer string has the trailing comma
                // the substring calls below remove.
                if (allhasselected == false || sirjack[0].isEmpty()) {
                    Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Please answer all the questions", Snackbar.LENGTH_SHORT);
                    View viewsnackbar = aplesgo.getView();
                    // Widening the snackbar's layout params before show() makes it span the full
                    // width.
                    ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                    layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    aplesgo.show();
                } else if (isreject == true) {
                    AlertDialog.Builder aliali = new AlertDialog.Builder(getContext());
                    aliali.setMessage("Submitting will place you under monitoring, Continue?");
                    aliali.setTitle("Confirmation");
                    // Not cancelable, so Back or a tap outside cannot dismiss it; the user must
                    // pick Yes or Cancel.
                    aliali.setCancelable(false);
                    aliali.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Drops the final comma, so "0,1,0," becomes "0,1,0" and
                                    // "7,8,9," becomes "7,8,9".
                                    sirjack[0] = sirjack[0].substring(0, sirjack[0].length() - 1);
                                    sirjack2[0] = sirjack2[0].substring(0, sirjack2[0].length() - 1);
                                    // The encoded strings reach the background task through the
                                    // static APUser fields, which doInBackground reads when it
                                    // builds the request URL.
                                    APUser.APANSWER = sirjack[0];
                                    APUser.APQUESTIONID = sirjack2[0];

                                    Log.d("maylamanba", APUser.APANSWER);
                                    Log.d("maylamanba", APUser.APQUESTIONID);

                                    // onPreExecute and onPostExecute run on the UI thread and
                                    // doInBackground on a worker thread; retval carries the reply
                                    // from the worker to onPostExecute.
                                    @SuppressLint("StaticFieldLeak")
                                    AsyncTask<Void, Void, Void> aptest = new AsyncTask<Void, Void, Void>() {

                                        // Stays empty when the request throws, which makes
                                        // onPostExecute report Failed.
                                        String retval = "";

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();

                                            // The spinner shows and submit is disabled, so a
                                            // second tap cannot start another request while this
                                            // one runs.
                                            apchecklistload.setVisibility(View.VISIBLE);
                                            apsubmit.setEnabled(false);
                                            // Without an employee ID the user is sent to Login and
                                            // this activity is finished; cancel(true) makes
                                            // AsyncTask call onCancelled instead of onPostExecute,
                                            // so no reply is handled.
                                            if ( APUser.APEMPID == null || APUser.APEMPID.length() == 0) {
                                                Toast.makeText(getContext(),"Your login session has expired",Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(getContext(), Login.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                                cancel(true);
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(Void v) {
                                            super.onPostExecute(v);
                                            // trim() removes the newline the read loop appends, so
                                            // a reply of "1\n" matches; "1" and "0" both report
                                            // success and differ only in the pager page shown and
                                            // the Badge call.
                                            if (retval.trim().equals("1")) {
                                                Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Checklist Submitted", Snackbar.LENGTH_SHORT);
                                                View viewsnackbar = aplesgo.getView();
                                                ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                                                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                aplesgo.show();

                                                viewPager.setCurrentItem(0);
                                                Badge.b.ngonge();
                                            } else if (retval.trim().equals("0")) {
                                                Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Checklist Submitted", Snackbar.LENGTH_SHORT);
                                                View viewsnackbar = aplesgo.getView();
                                                ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                                                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                aplesgo.show();
                                                viewPager.setCurrentItem(1);
                                            } else {
                                                // Any other reply, including the empty retval left
                                                // by a failed request.
                                                Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Failed", Snackbar.LENGTH_SHORT);
                                                View viewsnackbar = aplesgo.getView();
                                                ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                                                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                aplesgo.show();
                                            }

                                            // Runs after every branch, restoring the button and
                                            // hiding the spinner.
                                            apsubmit.setEnabled(true);

                                            apchecklistload.setVisibility(View.INVISIBLE);

                                        }

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            // Sends the employee ID, the comma-separated question
                                            // IDs and the encoded answers as the IDNUMBER,
                                            // HEALTHCHECK and HEALTHRESULT query parameters of a
                                            // GET request; the reply body is read below as the
                                            // status.
                                            try {

                                                //Make our connection object
                                                URL targetUrl = new URL("https://www.tracker-portal.example/android/api/setAPChecklist.php?IDNUMBER="+ APUser.APEMPID + "&HEALTHCHECK="+ APUser.APQUESTIONID + "&HEALTHRESULT=" + APUser.APANSWER);
                                                HttpURLConnection connection = (HttpURLConnection) targetUrl.openConnection();

                                                //Set our HTTP Request Type and enable output

                                                connection.setRequestMethod("GET");
                                                connection.setDoOutput(true);
                                                // Connect and read each time out after 5000 ms; a
                                                // timeout is an IOException and lands in the last
                                                // catch.
                                                connection.setConnectTimeout(5000);
                                                connection.setReadTimeout(5000);
                                                connection.connect();
                                                //This will hold all server response
                                                String result = "";

                                                BufferedReader input = new BufferedReader(
                                                        new InputStreamReader(connection.getInputStream()));
                                                String aphlthchknqry;
                                                //Run a loop through server response and add to result
                                                while ((aphlthchknqry = input.readLine()) != null) {
                                                    // readLine strips line breaks, so each one is put
                                                    // back; a one-line reply "1" becomes "1\n".
                                                    result += aphlthchknqry + "\n";
                                                }
                                                Log.d("ssss", targetUrl.toString());
                                                retval = result;
                                                //We're done so disconnect
                                                connection.disconnect();
                                                connection = null;
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            } catch (ProtocolException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }

                                    };
                                    aptest.execute();


                                }
                            });

                    // Cancel closes the dialog without sending anything; the next tap on submit
                    // rebuilds both strings from the current answers.
                    aliali.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    //Action for "Cancel".
                                }
                            });

                    final AlertDialog alert = aliali.create();
                    alert.show();


                } else {
                    // No rejecting answer: the answers are sent at once, without a dialog, using
                    // the same trimming and APUser hand-off as the confirmed path.
                    sirjack[0] = sirjack[0].substring(0, sirjack[0].length() - 1);
                    sirjack2[0] = sirjack2[0].substring(0, sirjack2[0].length() - 1);
                    APUser.APANSWER = sirjack[0];
                    APUser.APQUESTIONID = sirjack2[0];

                    Log.d("maylamanba",APUser.APQUESTIONID);
                    Log.d("maylamanba2", APUser.APANSWER);

                    // Same request and reply handling as the task started from the Yes handler.
                    @SuppressLint("StaticFieldLeak")
                    AsyncTask<Void, Void, Void> aptest = new AsyncTask<Void, Void, Void>() {

                        String retval="";

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            apsubmit.setEnabled(false);
                            apchecklistload.setVisibility(View.VISIBLE);
                            // An empty or null APEMPID sends the user to Login and cancels the
                            // task before it starts, so no request is made.
                            if ( APUser.APEMPID == null || APUser.APEMPID.length() == 0) {
                                Toast.makeText(getContext(),"Your login session has expired",Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getContext(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                                cancel(true);
                            }
                        }
                        @Override
                        protected void onPostExecute(Void v) {
                            super.onPostExecute(v);
                            if (retval.trim().equals("1")){
                                Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Checklist Submitted", Snackbar.LENGTH_SHORT);
                                View viewsnackbar = aplesgo.getView();
                                ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                aplesgo.show();

                                viewPager.setCurrentItem(0);
                                Badge.b.ngonge();
                            }
                            else if (retval.trim().equals("0")){
                                Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Checklist Submitted", Snackbar.LENGTH_SHORT);
                                View viewsnackbar = aplesgo.getView();
                                ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                aplesgo.show();
                                viewPager.setCurrentItem(1);
                            }
                            else
                            {
                                // Empty or unexpected reply.
                                Snackbar aplesgo = Snackbar.make(apcmainchecklist, "Failed", Snackbar.LENGTH_SHORT);
                                View viewsnackbar = aplesgo.getView();
                                ViewGroup.LayoutParams layout = viewsnackbar.getLayoutParams();
                                layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                aplesgo.show();
                            }

                            apsubmit.setEnabled(true);
                            apchecklistload.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Same GET request as in the confirmed path, built from the APUser
                            // values assigned just before execute().
                            try {

                                //Make our connection object
                                URL targetUrl = new URL("https://www.tracker-portal.example/android/api/setAPChecklist.php?IDNUMBER="+ APUser.APEMPID + "&HEALTHCHECK="+ APUser.APQUESTIONID + "&HEALTHRESULT=" + APUser.APANSWER);
                                HttpURLConnection connection = (HttpURLConnection) targetUrl.openConnection();

                                //Set our HTTP Request Type and enable output

                                connection.setRequestMethod("GET");
                                connection.setDoOutput(true);
                                connection.setConnectTimeout(5000);
                                connection.setReadTimeout(5000);
                                connection.connect();
                                //This will hold all server response
                                String result = "";

                                BufferedReader input = new BufferedReader(
                                        new InputStreamReader(connection.getInputStream()));
                                String aphlthchknqry;
                                //Run a loop through server response and add to result
                                while ((aphlthchknqry = input.readLine()) != null) {
                                    result += aphlthchknqry + "\n";
                                }
                                Log.d("ssss", targetUrl.toString());
                                retval = result;
                                //We're done so disconnect
                                connection.disconnect();
                                connection = null;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                    };
                    aptest.execute();
                }
            }
        });




        // Loads the question list each time the view is created; it fills the lists and the
        // adapter that the submit handler later reads through ChecklistAdapter.vv.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> aptest = new AsyncTask<Void, Void, Void>() {

            String retval = "";
            URL righturl = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // New lists on each load, so re-creating the view does not append the questions a
                // second time.
                aplistnumber = new ArrayList<>();
                aplistanswer = new ArrayList<>();
                aplistquestionid = new ArrayList<>();
                aplistquestion = new ArrayList<>();
                // An empty adapter is attached at once, so the RecyclerView has one and
                // ChecklistAdapter.vv already points at these lists before any data arrives.
                checklistAdapter = new ChecklistAdapter(aplistnumber, aplistquestion, aplistquestionid, aplistanswer);
                recyclerView.setAdapter(checklistAdapter);
                // Submit stays disabled until the download finishes.
                apsubmit.setEnabled(false);
                apchecklistload.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // A new adapter over the same four list objects replaces the empty one and becomes
                // ChecklistAdapter.vv; the records parsed below are added to these shared lists.
                checklistAdapter = new ChecklistAdapter(aplistnumber, aplistquestion, aplistquestionid, aplistanswer);
                recyclerView.setAdapter(checklistAdapter);
                // This runs before parsing, so the button is enabled whether or not the JSON below
                // is valid.
                apsubmit.setEnabled(true);
                apchecklistload.setVisibility(View.INVISIBLE);
                String asd = retval;
                try {
                    // Wrap the bare JSON array in an object so it can be read as "Records"
                    asd = "{'Records':" + asd + "}";
                    // org.json accepts the single-quoted key. A failed download leaves no array to
                    // wrap, so parsing throws JSONException and the catch shows Connection Error.
                    JSONObject json = new JSONObject(asd.toString());
                    JSONArray jArray = json.getJSONArray("Records");
                    // Each array element becomes one row; for example,
                    // [{"fldNumber":"1","fldQuestion":"Q1","fldID":"7"}] adds "1", "Q1", "7" and
                    // an empty answer.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject Records = jArray.getJSONObject(i);
                        // optString yields an empty string for a missing key, so a record without
                        // a field still adds one entry to every list and keeps the lists aligned.
                        aplistnumber.add(Records.optString("fldNumber").toString());
                        aplistquestion.add(Records.optString("fldQuestion").toString());
                        aplistquestionid.add(Records.optString("fldID").toString());
                        // Answers start empty; ChecklistAdapter cannot parse them as a number and
                        // shows the switch in state 0.
                        aplistanswer.add("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for malformed or unexpected data as well as for a failed download.
                    Toast.makeText(apchecklistload.getContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected Void doInBackground(Void... params) {
                // Downloads the question list as a JSON array with 5000 ms connect and read
                // timeouts; the full body, with "\n" after each line, is stored in retval.
                try {

                    //Make our connection object
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://www.tracker-portal.example/android/api/getHealthChecklist.php").openConnection();

                    //Set our HTTP Request Type and enable output

                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    //This will hold all server response
                    String result = "";

                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    String aphlthchknqry;
                    //Run a loop through server response and add to result
                    while ((aphlthchknqry = input.readLine()) != null) {
                        result += aphlthchknqry + "\n";
                    }
                    // Assigned only after the whole body has been read, so a failure partway
                    // through leaves retval empty.
                    retval = result;
                    //We're done so disconnect
                    connection.disconnect();
                    connection = null;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Errors are only printed, and onPostExecute then works with an empty retval.
                    e.printStackTrace();
                }
                return null;
            }

        };
        aptest.execute();

        // Returned while the download may still be running; the lists are filled later in
        // onPostExecute.
        return view;
    }
}
