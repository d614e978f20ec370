/*
 * Shows a health checklist fetched from the server, lets the user answer each question with a
 * three-state switch, and sends the answers back in a GET request. onCreate picks one of two
 * loaders by User.JAV. Each loader fills four parallel lists (number, question, ID, answer) that
 * HealthChecklistAdapter holds by reference, and sets maychecklistnaba once a response has been
 * read. The submit handler reads the answers through the adapter's static hhh field, checks that a
 * checklist was loaded and every question answered, and builds comma-joined ID and answer strings.
 * Any "-1" answer requires a confirmation dialog first, and a second task then repeats the
 * encoding and sends it.
 */
package com.solveren.employeetrackerlocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class HealthChecklist extends AppCompatActivity {

    /**
     * Replaced by each loader; the submit path reads the adapter through
     * HealthChecklistAdapter.hhh rather than through this field.
     */
    HealthChecklistAdapter healthChecklistAdapter;
    RecyclerView recyclerView;
    /**
     * Parallel lists indexed by question position; the loaders append to all four in the same loop
     * iteration, so they stay equal in length.
     */
    List<String> listquestion;
    List<String> listquestionid;
    List<String> listnumber;
    /**
     * Holds one switch state per question as "-1", "0" or "1" once the adapter's listener writes
     * it; the loaders seed each entry with an empty string.
     */
    List<String> listanswer;
    LinearLayoutManager linearLayoutManager;
    Button btnSubmit;
    LinearLayout sck;
    TextView remarks, remarks2;
    ProgressBar submitload;
    /**
     * Set to true on the background thread only after a checklist response has been read in full;
     * the submit handler refuses to send while it is false.
     */
    Boolean maychecklistnaba;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_checklist);

        recyclerView = findViewById(R.id.RVChecklist);
        linearLayoutManager = new LinearLayoutManager(HealthChecklist.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);


        btnSubmit = findViewById(R.id.btnSubmitHC);
        sck = findViewById(R.id.sCK);
        remarks = findViewById(R.id.Remarks);
        remarks2 = findViewById(R.id.Remarks2);
        submitload = findViewById(R.id.SubmitLoad);

        // Starts false so that submission stays blocked until a loader succeeds.
        maychecklistnaba = false;

        // Any value other than "0" uses the JV endpoint and the Japanese consent text, while the
        // adapter uses its alternate row layout only when the value is exactly "1".
        if (!User.JAV.equals("0")) {
            loadChecklistJAV();
            remarks2.setText("私は、接触者追跡がCOVID-19トランスミッションのコントロールを実行する目的のために" +
                    "ここに示されたデータを集めて、処理するためにこれによりサンプル株式会社.を認可します。 " +
                    "私は、私の個人情報が2012年のRA10173かData Privacy条例によって保護されて、フィリピン国立公文書館プロトコルに従ってこのフォームが達成の日付から30日後に破壊されるのを理解しています。");
        } else {
            loadChecklist();
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs in onPreExecute on the UI thread. Calling cancel(true) there
                // keeps doInBackground from sending and onPostExecute from running, so each
                // rejection path hides the progress bar itself.
                new AsyncTask<Void, Void, Void>() {
                    String retval = "";
                    String xidquestion = "";
                    String xanswer = "";
                    // Each tap builds a new task, so these accumulators start empty every time;
                    // kumpleto turns false on any unanswered question and maywan turns true on any
                    // "-1" answer.
                    Boolean submit,kumpleto = true, maywan = false;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        submitload.setVisibility(View.VISIBLE);

                        HealthChecklistAdapter hhh = HealthChecklistAdapter.hhh;
                        // An empty employee ID means the session is gone, so the user is sent to
                        // Login and this activity finishes without sending anything.
                        if (User.EMPID == null || User.EMPID.length() == 0) {
                            Toast.makeText(HealthChecklist.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                            Intent in = new Intent(HealthChecklist.this, Login.class);
                            startActivity(in);
                            finish();
                            cancel(true);
                        }
                        else
                            {
                            // Blocks submission when neither loader managed to read a response,
                            // for example after a timeout.
                            if (!maychecklistnaba) {
                                submitload.setVisibility(View.INVISIBLE);
                                Snackbar ste = Snackbar.make(sck, "Network Error", Snackbar.LENGTH_SHORT);
                                // Widens the snackbar to the full width of its parent; the same
                                // step comes before every snackbar shown in this file.
                                ste.getView().getLayoutParams().width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                                ste.show();
                                cancel(true);
                            }
                            else {
                                // "-1" is sent as 1, "0" means unanswered, anything else is sent as 0
                                for (String s : hhh.listAnswer) {
                                    if (s.equals("-1")) {
                                        xanswer += "1,";
                                        maywan = true;
                                    } else {
                                        if (s.equals("0")) {
                                            kumpleto = false;
                                        } else {
                                            xanswer += "0,";
                                        }
                                    }
                                    Log.d("ThreestateResult", xanswer);
                                }

                                // Only a complete set of answers reaches the else branch, so
                                // xanswer then has exactly one entry per question ID. The isEmpty
                                // test also keeps the trailing-comma trim below from running on an
                                // empty string.
                                if (kumpleto == false || xanswer.isEmpty()) {
                                    Snackbar ste = Snackbar.make(sck, "Please answer all the questions", Snackbar.LENGTH_SHORT);
                                    ste.getView().getLayoutParams().width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                                    ste.show();
                                    submitload.setVisibility(View.INVISIBLE);
                                    cancel(true);
                                } else {
                                    // A "-1" answer needs explicit confirmation. This task only
                                    // shows the dialog and then cancels itself, and the Yes button
                                    // starts a separate task that does the sending.
                                    if (maywan) {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                HealthChecklist.this);

                                        if (!User.JAV.equals("0")) {
                                            // The prompt language follows the same User.JAV test
                                            // that chose the checklist endpoint.
                                            alertDialogBuilder.setMessage("送信すると監視下に置かれます、続行しますか？");
                                        } else {
                                            alertDialogBuilder.setMessage("Submitting will place you under monitoring, Continue?");
                                        }
                                        alertDialogBuilder.setTitle("Confirmation");
                                        // The user cannot dismiss the dialog by touching outside
                                        // it or pressing back, so they must pick Yes or Cancel.
                                        alertDialogBuilder.setCancelable(false);
                                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // This task re-reads the answers from the adapter
                                                // because the outer task's strings belong to a
                                                // cancelled task. It skips the loaded-checklist and
                                                // completeness checks, which the outer task made
                                                // before showing the dialog.
                                                new AsyncTask<Void, Void, Void>() {
                                                    String retval = "";
                                                    String xidquestion = "";
                                                    String xanswer = "";
                                                    Boolean submit,kumpleto = true, maywan = false;

                                                    @Override
                                                    protected void onPreExecute() {
                                                        super.onPreExecute();
                                                        submitload.setVisibility(View.VISIBLE);
                                                        HealthChecklistAdapter hhh = HealthChecklistAdapter.hhh;
                                                        if (User.EMPID == null || User.EMPID.length() == 0) {
                                                            Toast.makeText(HealthChecklist.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                                                            Intent in = new Intent(HealthChecklist.this, Login.class);
                                                            startActivity(in);
                                                            finish();
                                                            cancel(true);
                                                        }
                                                        else
                                                            {
                                                            for (String s : hhh.listAnswer) {
                                                                if (s.equals("-1")) {
                                                                    xanswer += "1,";
                                                                    maywan = true;
                                                                } else {
                                                                    if (s.equals("0")) {
                                                                        kumpleto = false;
                                                                    } else {
                                                                        xanswer += "0,";
                                                                    }
                                                                }
                                                                Log.d("xanswers", xanswer);
                                                            }

                                                            for (String s2 : hhh.listQuestionID) {
                                                                xidquestion += s2 + ",";
                                                            }
                                                            // Strips the trailing comma. For example, answers
                                                            // ["-1","1"] build "1,0," and become "1,0", and IDs
                                                            // ["7","8"] build "7,8," and become "7,8".
                                                            xanswer = xanswer.substring(0, xanswer.length() - 1);
                                                            xidquestion = xidquestion.substring(0, xidquestion.length() - 1);
                                                            // Disabled so the request cannot be sent twice while
                                                            // it is in flight; onPostExecute enables it again.
                                                            btnSubmit.setEnabled(false);
                                                        }
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Void aVoid) {
                                                        super.onPostExecute(aVoid);
                                                        submitload.setVisibility(View.INVISIBLE);
                                                        btnSubmit.setEnabled(true);
                                                        // The body was read line by line with a newline
                                                        // appended to each line, so it is trimmed before it
                                                        // is compared with the success value "1".
                                                        if (retval.trim().equals("1"))
                                                        {
                                                            Snackbar ste = Snackbar.make(sck, "Checklist Submitted", Snackbar.LENGTH_SHORT);
                                                            ste.getView().getLayoutParams().width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                                                            ste.show();
                                                        }
                                                        else
                                                        {
                                                            Snackbar ste = Snackbar.make(sck, "Failed", Snackbar.LENGTH_SHORT);
                                                            ste.getView().getLayoutParams().width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                                                            ste.show();
                                                        }
                                                    }

                                                    @Override
                                                    protected Void doInBackground(Void... voids) {
                                                        URL url = null;
                                                        try {
                                                            // The IDs and answers travel as query parameters,
                                                            // with the comma-separated strings concatenated into
                                                            // the URL as they are.
                                                            url = new URL("https://www.tracker.example/ANDROID_API/API/setLocation.php?IDNUMBER=" + User.EMPID + "&MODE=MOBILE"
                                                                    + "&HEALTHCHECK=" + xidquestion + "&HEALTHRESULT=" + xanswer);
                                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                            conn.setRequestMethod("GET");
                                                            conn.setDoOutput(true);
                                                            // Connecting and reading each time out after 5000
                                                            // ms. An IOException then leaves retval empty, which
                                                            // onPostExecute reports as Failed.
                                                            conn.setConnectTimeout(5000);
                                                            conn.setReadTimeout(5000);
                                                            conn.connect();
                                                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                            String zline = "";
                                                            String retValue = "";

                                                            while ((zline = br.readLine()) != null) {
                                                                retValue += zline + "\n";
                                                            }
                                                            Log.d("ssss", url.toString());
                                                            // Written on the background thread and read in
                                                            // onPostExecute, which AsyncTask runs after
                                                            // doInBackground returns.
                                                            retval = retValue;
                                                            conn.disconnect();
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
                                        });
                                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                        // Hidden here because show() does not block, so the outer
                                        // task ends while the dialog is still on screen.
                                        submitload.setVisibility(View.INVISIBLE);
                                        cancel(true);
                                    } else {
                                        // No "-1" answer, so this task sends the request itself.
                                        // Worked example: answers ["1","1"] encode to "0,0," and
                                        // trim to "0,0", and IDs ["4","5"] give "4,5".
                                        for (String s2 : hhh.listQuestionID) {
                                            xidquestion += s2 + ",";
                                        }
                                        xanswer = xanswer.substring(0, xanswer.length() - 1);
                                        xidquestion = xidquestion.substring(0, xidquestion.length() - 1);
                                        // Disabled until onPostExecute, so the request is sent
                                        // only once.
                                        btnSubmit.setEnabled(false);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        submitload.setVisibility(View.INVISIBLE);
                        btnSubmit.setEnabled(true);
                        // Same success test as the confirmed path. Any trimmed response other than
                        // "1", including the empty one left by a failed request, shows Failed.
                        if (retval.trim().equals("1"))
                        {
                            Snackbar ste = Snackbar.make(sck, "Checklist Submitted", Snackbar.LENGTH_SHORT);
                            ste.getView().getLayoutParams().width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                            ste.show();
                        }
                        else
                        {
                            Snackbar ste = Snackbar.make(sck, "Failed", Snackbar.LENGTH_SHORT);
                            ste.getView().getLayoutParams().width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                            ste.show();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        URL url = null;
                        try {
                            // Builds the same request as the confirmed path, using the strings
                            // prepared in onPreExecute.
                            url = new URL("https://www.tracker.example/ANDROID_API/API/setLocation.php?IDNUMBER=" + User.EMPID + "&MODE=MOBILE"
                                    + "&HEALTHCHECK=" + xidquestion + "&HEALTHRESULT=" + xanswer);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setDoOutput(true);
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.connect();
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String zline = "";
                            String retValue = "";

                            while ((zline = br.readLine()) != null) {
                                retValue += zline + "\n";
                            }
                            Log.d("ssss", url.toString());
                            retval = retValue;
                            conn.disconnect();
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
        });

    }

    /**
     * Loads the standard checklist. onPreExecute installs an empty adapter and disables submit,
     * doInBackground fetches the raw JSON, and onPostExecute installs a new adapter over the same
     * list objects before filling them from the response.
     */
    private void loadChecklist() {
        new AsyncTask<Void, Void, Void>() {
            URL url = null;
            String retval = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                submitload.setVisibility(View.VISIBLE);
                // Fresh lists on every load, so a reload starts from empty instead of appending to
                // the previous checklist.
                listquestion = new ArrayList<>();
                listanswer = new ArrayList<>();
                listquestionid = new ArrayList<>();
                listnumber = new ArrayList<>();
                // Constructing the adapter also makes it the static hhh instance that the submit
                // handler reads.
                healthChecklistAdapter = new HealthChecklistAdapter(listnumber, listquestion, listquestionid,listanswer);
                recyclerView.setAdapter(healthChecklistAdapter);
                btnSubmit.setEnabled(false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is built before the lists are filled. It keeps the same list
                // references, so the rows appended below are what it shows and what the switches
                // write into.
                healthChecklistAdapter = new HealthChecklistAdapter(listnumber, listquestion, listquestionid,listanswer);
                recyclerView.setAdapter(healthChecklistAdapter);
                submitload.setVisibility(View.INVISIBLE);
                // Submit is enabled even if loading failed; the maychecklistnaba check in the
                // submit handler covers that case.
                btnSubmit.setEnabled(true);
                try {
                    JSONObject jsonObj = null;
                    String json_string = retval;
                    String json = json_string;
                    // The server returns a bare array; wrap it in an object
                    json = "{'Records':" + json + "}";
                    final String TAG_USER = "Records";
                    // If the request failed, retval is empty and the text becomes {'Records':},
                    // which fails to parse and ends in the catch with a Connection Error toast.
                    // org.json accepts the single-quoted key.
                    jsonObj = new JSONObject(json);
                    JSONArray ja_data = null;
                    ja_data = jsonObj.getJSONArray(TAG_USER);
                    for (int i = 0; i < ja_data.length(); i++) {
                        JSONObject c = null;
                        c = ja_data.getJSONObject(i);
                        // optString returns an empty string for a missing field, so a record
                        // without fldID still adds a row and contributes an empty ID to the
                        // submitted list.
                        listnumber.add(c.optString("fldNumber").toString());
                        listquestion.add(c.optString("fldQuestion").toString());
                        listquestionid.add(c.optString("fldID").toString());
                        // Each answer starts as an empty string, which the adapter binds as switch
                        // state 0 because parsing it fails.
                        listanswer.add("");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for any unparseable body, whether the request failed or the server
                    // returned something other than a JSON array.
                    Toast.makeText(HealthChecklist.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    url = new URL("https://www.tracker.example/ANDROID_API/API/getHealthChecklist.php");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String zline = "";
                    String retValue = "";

                    // Keeps line breaks between lines, so the JSON parser receives the body as the
                    // server sent it.
                    while ((zline = br.readLine()) != null) {
                        retValue += zline + "\n";
                    }
                    retval = retValue;
                    // Set only after the whole body was read; an exception before this point
                    // leaves the flag false and keeps submission blocked.
                    maychecklistnaba = true;
                    conn.disconnect();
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

    /**
     * Same flow as loadChecklist but against the JV checklist endpoint; the list handling, parsing
     * and error toast are identical.
     */
    private void loadChecklistJAV() {
        new AsyncTask<Void, Void, Void>() {
            URL url = null;
            String retval = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                submitload.setVisibility(View.VISIBLE);
                listquestion = new ArrayList<>();
                listanswer = new ArrayList<>();
                listquestionid = new ArrayList<>();
                listnumber = new ArrayList<>();
                healthChecklistAdapter = new HealthChecklistAdapter(listnumber, listquestion, listquestionid,listanswer);
                recyclerView.setAdapter(healthChecklistAdapter);
                btnSubmit.setEnabled(false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                healthChecklistAdapter = new HealthChecklistAdapter(listnumber, listquestion, listquestionid,listanswer);
                recyclerView.setAdapter(healthChecklistAdapter);
                submitload.setVisibility(View.INVISIBLE);
                btnSubmit.setEnabled(true);
                try {
                    JSONObject jsonObj = null;
                    String json_string = retval;
                    String json = json_string;
                    // The server returns a bare array; wrap it in an object
                    json = "{'Records':" + json + "}";
                    final String TAG_USER = "Records";
                    jsonObj = new JSONObject(json);
                    JSONArray ja_data = null;
                    // Unwraps the array from the wrapping object; each element yields one row in
                    // all four lists.
                    ja_data = jsonObj.getJSONArray(TAG_USER);
                    for (int i = 0; i < ja_data.length(); i++) {
                        JSONObject c = null;
                        c = ja_data.getJSONObject(i);
                        listnumber.add(c.optString("fldNumber").toString());
                        listquestion.add(c.optString("fldQuestion").toString());
                        listquestionid.add(c.optString("fldID").toString());
                        listanswer.add("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HealthChecklist.this, "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    url = new URL("https://www.tracker.example/ANDROID_API/API/getHealthChecklistJV.php");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String zline = "";
                    String retValue = "";

                    while ((zline = br.readLine()) != null) {
                        retValue += zline + "\n";
                    }
                    retval = retValue;
                    conn.disconnect();
                    // Set after disconnecting here, but still only when the body was read without
                    // an exception.
                    maychecklistnaba = true;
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
