/*
 * Shows a vaccine-status screen where the employee picks unvaccinated, partially vaccinated or
 * fully vaccinated with radio buttons, picks a vaccine from a spinner when vaccinated, and
 * submits; it also lists survey questions in a RecyclerView. Three AsyncTasks do the network work
 * over HTTP GET, and all three follow the same pattern. onPreExecute checks User.EMPID and
 * prepares state on the main thread, doInBackground reads the whole reply into a string, and
 * onPostExecute maps the reply to a message or parses it as a JSON array. The radio listeners set
 * intVaccine, the spinner listener sets VaccinePosition, and the submit task reads both.
 * loadVaccineNames fills listvaccinelist and listvaccineid before vaccineSpinLoad binds them to
 * the spinner.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaccineStatusV extends AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    LinearLayoutManager linearLayoutManager;
    VaccineStatusVAdapter vaccineStatusVAdapter;
    /**
     * Parallel lists for the survey rows: index k of each holds the k-th record's number, text, ID
     * and answer, and loadVaccineList replaces all four before each load. listvaccinelist holds
     * the spinner labels, with a placeholder at index 0.
     */
    List<String> listnumber, listquestion, listquestionid, listanswer, listvaccinelist;
    /**
     * Vaccine record IDs, one index behind listvaccinelist because of the placeholder: the label
     * at spinner position p has the ID listvaccineid.get(p - 1).
     */
    List<Integer> listvaccineid;

    Button Submit;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView Warning;
    ProgressBar submitload;

    //VARIABLES FOR CHECKING IF USER IS VACCINATED
    RadioButton Unvaccinated, PartialVaccine, FullyVaccine;
    /**
     * Status code sent as VACCINESTATUS. It is 0 until a radio button is clicked, then 1 for
     * unvaccinated, 2 for partial and 3 for fully vaccinated; 0 blocks submission.
     */
    int intVaccine = 0;
    /**
     * Holds the chosen vaccine's record ID, not its spinner index. 0 means the placeholder or no
     * vaccine, which blocks submission for partial or full status.
     */
    int VaccinePosition;
    Spinner VaccineSpinner;
    TextView VaccineDropDown;

    //THIS IS FOR HIDING THE VACCINE LIST
    public void hideVaccineList(){
        // INVISIBLE keeps the spinner's layout space, so the views below do not shift when it is
        // shown or hidden.
        VaccineSpinner.setVisibility(View.INVISIBLE);
    }

    //THIS IS FOR SHOWING THE VACCINE LIST WHEN PARTIAL OR FULLY VACCINATED IS SELECTED
    public void showVaccineList(){
        VaccineSpinner.setVisibility(View.VISIBLE);
    }

    //FUNCTION TO GET THE VALUE OF SELECTED VACCINE OR THE POSITION OF VACCINE LIST
    public void vaccineSpinLoad(){
        // Must run after listvaccinelist and listvaccineid are filled, because the adapter is
        // built from the current label list and the listener indexes listvaccineid.
        VaccineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder is matched by its label text; loadVaccineNames puts it at index
                // 0. Example: labels [placeholder, A, B] with IDs [7, 9]; choosing B at position 2
                // sets VaccinePosition to listvaccineid.get(1) = 9.
                if(VaccineSpinner.getSelectedItem().toString().equals("Select vaccine...")){
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.colortextInfo));
                    VaccinePosition = 0;
                }
                else{
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.colorBlack));
                    VaccinePosition = listvaccineid.get(position-1);
                }
                Log.d("VaccinePosition",String.valueOf(VaccinePosition));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Drop-down rows are customised so the placeholder at position 0 is grey and disabled,
        // while real vaccines are black and enabled. Row views are recycled, so both branches must
        // set colour and enabled state.
        ArrayAdapter<String> adapterVaccine = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,listvaccinelist){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                VaccineDropDown = (TextView) v;
                if(position == 0){
                    VaccineDropDown.setTextColor(Color.GRAY);
                    VaccineDropDown.setEnabled(false);
                }
                else{
                    VaccineDropDown.setTextColor(Color.BLACK);
                    VaccineDropDown.setEnabled(true);
                }
                return v;
            }
        };
        adapterVaccine.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        VaccineSpinner.setAdapter(adapterVaccine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_status_v);

        recyclerView = findViewById(R.id.RVVaccineQuestions);
        linearLayout = findViewById(R.id.LLVaccineStatus);

        //THIS LINES IS FOR GETTING THE RADIO BUTTON AND SPINNER
        Unvaccinated = findViewById(R.id.Unvaccinated);
        PartialVaccine = findViewById(R.id.PartialVaccine);
        FullyVaccine = findViewById(R.id.FullyVaccine);
        VaccineSpinner = findViewById(R.id.SpinVaccineList);

        linearLayoutManager = new LinearLayoutManager(this);
        // Vertical list for the survey questions.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayout = findViewById(R.id.LLVaccineStatus);
        recyclerView.setLayoutManager(linearLayoutManager);

        Submit = findViewById(R.id.btnSubmit);

        submitload = findViewById(R.id.SubmitLoad);
        swipeRefreshLayout = findViewById(R.id.RefreshVaccineQ);
        Warning = findViewById(R.id.xxWarning);
        // Lets a long warning text scroll inside its TextView.
        Warning.setMovementMethod(new ScrollingMovementMethod());

        //HIDE THE VACCINE LIST BY DEFAULT
        hideVaccineList();

        // Pull-to-refresh reloads only the survey questions, not the vaccine names.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVaccineList();
            }
        });

        // Both loads start here. Each shows submitload and disables Submit in onPreExecute, and
        // turns Submit back on in onPostExecute.
        loadVaccineList();

        //LOAD THE VACCINE LIST IN THE SPINNER
        loadVaccineNames();

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is built on every click, because an AsyncTask instance can be
                // executed only once.
                new AsyncTask<Void, Void, Void>() {

                    boolean CONN;
                    URL url;
                    String retval = "";

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // A missing or empty employee ID sends the user to Login and closes this
                        // screen. Calling cancel(true) before doInBackground starts means the
                        // request never runs and onPostExecute is not called.
                        if (User.EMPID == null || User.EMPID.length() == 0) {
                            Toast.makeText(VaccineStatusV.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                            Intent LoginActivity = new Intent(VaccineStatusV.this, Login.class);
                            startActivity(LoginActivity);
                            finish();
                            cancel(true);
                        }
                        else {
                            // No radio button has been clicked yet.
                            if(intVaccine == 0){
                                Snackbar snackbar = Snackbar.make(linearLayout, "Please select vaccine status", Snackbar.LENGTH_SHORT);
                                View snackBarView = snackbar.getView();
                                ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
                                params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                                cancel(true);
                            }
                            else
                            if( (PartialVaccine.isChecked() && VaccinePosition == 0) || (FullyVaccine.isChecked() && VaccinePosition == 0)){
                                Snackbar snackbar = Snackbar.make(linearLayout, "Please select vaccine", Snackbar.LENGTH_SHORT);
                                View snackBarView = snackbar.getView();
                                ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
                                params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                                cancel(true);
                            }
                            else {
                                CONN = false;
                                url = null;
                                // Shows progress and blocks repeat submits until onPostExecute
                                // restores the button.
                                submitload.setVisibility(View.VISIBLE);
                                Submit.setEnabled(false);
                            }
                        }

                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // The loader and button are restored for every finished request, before
                        // the reply is checked.
                        submitload.setVisibility(View.INVISIBLE);
                        Submit.setEnabled(true);
                        Log.d("vaccineretval",retval);
                        // CONN is true only when the reply was read in full. Each line gets a
                        // newline appended, so the reply is trimmed before comparing. Reply codes:
                        // -1 is a query error, 1 is success and closes the screen, 2 or anything
                        // else is a connection error.
                        if(CONN){
                            if(retval.trim().equals("-1")){
                                Snackbar snackbar = Snackbar.make(linearLayout, "Query Error", Snackbar.LENGTH_SHORT);
                                View snackBarView = snackbar.getView();
                                ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
                                params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                            }
                            else if(retval.trim().equals("2")){
                                Snackbar snackbar = Snackbar.make(linearLayout, "Connection Error", Snackbar.LENGTH_SHORT);
                                View snackBarView = snackbar.getView();
                                ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
                                params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                            }
                            else if(retval.trim().equals("1")){
                                Toast.makeText(VaccineStatusV.this,"Vaccine status updated successfully",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            else{
                                Snackbar snackbar = Snackbar.make(linearLayout, "Connection Error", Snackbar.LENGTH_SHORT);
                                View snackBarView = snackbar.getView();
                                ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
                                params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                            }
                        }
                        else{
                            // Reached when doInBackground threw before the reply was read, such as
                            // on a timeout or an HTTP error status, where getInputStream throws an
                            // IOException.
                            Snackbar snackbar = Snackbar.make(linearLayout, "Network Error", Snackbar.LENGTH_SHORT);
                            View snackBarView = snackbar.getView();
                            ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
                            params.width= ViewGroup.LayoutParams.MATCH_PARENT;
                            snackbar.show();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // The query string carries the URL-encoded employee ID, the status
                            // code and the vaccine record ID. The last two are ints and need no
                            // encoding.
                            url = new URL("https://records.example/MOBILE_ANDROID/PE_PI_API/updateVaccineStatus.php?IDNUMBER="+URLEncoder.encode(User.EMPID, "UTF-8")+"&VACCINESTATUS="+intVaccine+"&VACCINENAME="+VaccinePosition);
                            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setDoOutput(true);
                            // 5000 ms each for connecting and reading. Going past either limit
                            // throws an IOException and leaves CONN false.
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(5000);

                            connection.connect();

                            InputStream ins = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            // Reads every line and adds a newline back, so a one-line reply of 1
                            // becomes "1\n".
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            retval = sb.toString();
                            connection.disconnect();

                            CONN = true;

                        } catch (MalformedURLException mue) {
                            mue.printStackTrace();
                        } catch (ProtocolException pe) {
                            pe.printStackTrace();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        // The task's result type is Void, so the outcome reaches onPostExecute
                        // through the retval and CONN fields.
                        return null;
                    }
                }.execute();
            }
        });

        //THIS IS TO HIDE THE LIST IF UNVACCINATED
        Unvaccinated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the vaccine ID and resetting the spinner to the placeholder keeps an
                // earlier pick from being sent with status 1.
                if(Unvaccinated.isChecked()){
                    intVaccine = 1;
                    VaccinePosition=0;
                    VaccineSpinner.setSelection(0);
                    hideVaccineList();
                    Log.d("vaccineInt",String.valueOf(intVaccine));
                }
            }
        });

        PartialVaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps any vaccine already chosen and only shows the spinner.
                if(PartialVaccine.isChecked()){
                    intVaccine = 2;
                    showVaccineList();
                    Log.d("vaccineInt",String.valueOf(intVaccine));
                }
            }
        });

        FullyVaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FullyVaccine.isChecked()){
                    intVaccine = 3;
                    showVaccineList();
                    Log.d("vaccineInt",String.valueOf(intVaccine));
                }
            }
        });

    }

    //LOAD THE VACCINE LIST OF AVAILABLE IN DATABASE
    public void loadVaccineNames(){
        // Fetches the vaccine names into fresh lists, then binds the spinner. vaccineSpinLoad is
        // called only after a successful parse, so after an error the spinner keeps whatever
        // adapter it had.
        new AsyncTask<Void, Void, Void>() {

            boolean CONN;
            URL url;
            String retval = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (User.EMPID == null || User.EMPID.length() == 0) {
                    Toast.makeText(VaccineStatusV.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                    Intent LoginActivity = new Intent(VaccineStatusV.this, Login.class);
                    startActivity(LoginActivity);
                    finish();
                    cancel(true);
                }
                else {
                    CONN = false;
                    url = null;

                    submitload.setVisibility(View.VISIBLE);
                    Submit.setEnabled(false);

                    // The lists are replaced before the request, so vaccineSpinLoad later binds
                    // the new lists.
                    listvaccineid = new ArrayList<>();
                    listvaccinelist = new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(CONN){
                    // -1 means the server reported a query failure; an empty array means no
                    // vaccines came back.
                    if(retval.trim().equals("-1")){
                        Toast.makeText(VaccineStatusV.this,"Query Error",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if(retval.trim().equals("[]")){
                        Toast.makeText(VaccineStatusV.this,"Connection Error",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        try{
                            // The placeholder goes first, so spinner position p maps to
                            // listvaccineid index p - 1.
                            listvaccinelist.add("Select vaccine...");
                            // The reply is a bare JSON array. Wrapping it as an object under the
                            // key Records lets JSONObject parse it, and org.json accepts the
                            // single-quoted key. Example: [{"ID":4,...}] becomes
                            // {'Records':[{"ID":4,...}]}, which yields ID 4.
                            retval = "{'Records':" + retval + "}";
                            JSONArray jsonArray = new JSONObject(retval).getJSONArray("Records");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(k);
                                // optInt returns 0 when ID is missing or not a number, which is
                                // the same value as the placeholder. optString returns an empty
                                // string for a missing name.
                                listvaccineid.add(jsonObject.optInt("ID"));
                                listvaccinelist.add(jsonObject.optString("fldVaccineName"));

                            }
                            vaccineSpinLoad();
                        }catch(JSONException je){
                            // A parse error skips vaccineSpinLoad, because the call comes after
                            // the loop.
                            je.printStackTrace();
                            Toast.makeText(VaccineStatusV.this, "Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Toast.makeText(VaccineStatusV.this,"Network Error",Toast.LENGTH_SHORT).show();
                }

                Submit.setEnabled(true);
                submitload.setVisibility(View.INVISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    url = new URL("https://records.example/MOBILE_ANDROID/PE_PI_API/getVaccineList.php");
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    connection.connect();

                    InputStream ins = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    retval = sb.toString();
                    connection.disconnect();

                    CONN = true;

                } catch (MalformedURLException mue) {
                    mue.printStackTrace();
                } catch (ProtocolException pe) {
                    pe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    //LOAD THE LIST OF VACCINE SURVEY QUESTIONS
    public void loadVaccineList(){
        // Fetches the survey questions into the four parallel lists that VaccineStatusVAdapter
        // reads.
        new AsyncTask<Void, Void, Void>() {

            Boolean OK;
            String retval = "";
            URL url;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (User.EMPID == null || User.EMPID.length() == 0) {
                    Toast.makeText(VaccineStatusV.this, "Your login session has expired", Toast.LENGTH_LONG).show();
                    Intent LoginActivity = new Intent(VaccineStatusV.this, Login.class);
                    startActivity(LoginActivity);
                    finish();
                    cancel(true);
                }
                else {

                    OK = false;
                    url = null;
                    submitload.setVisibility(View.VISIBLE);
                    // Pull-to-refresh also runs this method. The refresh indicator is shown here
                    // and hidden in onPostExecute.
                    swipeRefreshLayout.setRefreshing(true);
                    listnumber = new ArrayList<>();
                    listquestion = new ArrayList<>();
                    listquestionid = new ArrayList<>();
                    listanswer = new ArrayList<>();
                    // A new adapter over the new empty lists clears the old rows straight away.
                    vaccineStatusVAdapter = new VaccineStatusVAdapter(listnumber,listquestion,listquestionid,listanswer);
                    recyclerView.setAdapter(vaccineStatusVAdapter);
                    Submit.setEnabled(false);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                submitload.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                // The adapter is built before parsing, but it holds references to the same lists
                // that the loop below fills.
                vaccineStatusVAdapter = new VaccineStatusVAdapter(listnumber, listquestion, listquestionid, listanswer);
                recyclerView.setAdapter(vaccineStatusVAdapter);
                Submit.setEnabled(true);
                if(OK) {
                    Log.d("retvalvaccine",retval);
                    if(retval.trim().equals("-1")){
                        Toast.makeText(VaccineStatusV.this,"Query Error",Toast.LENGTH_SHORT).show();
                    }
                    else if(retval.trim().equals("[]")){
                        Toast.makeText(VaccineStatusV.this,"Connection Error",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        try{
                            retval = "{'Records':" + retval + "}";
                            JSONArray jsonArray = new JSONObject(retval).getJSONArray("Records");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(k);
                                // optString never returns null and gives an empty string for a
                                // missing key. Each list therefore gets one entry per record, and
                                // the four lists stay aligned.
                                listnumber.add(jsonObject.optString("fldNumber").toString());
                                listquestion.add(jsonObject.optString("fldSurvey").toString());
                                listquestionid.add(jsonObject.optString("ID").toString());
                                // An empty answer means unanswered. The adapter's parseInt fails
                                // on it and shows the switch in state 0.
                                listanswer.add("");
                            }
                        }catch(JSONException je){
                            je.printStackTrace();
                            Toast.makeText(VaccineStatusV.this, "Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Toast.makeText(VaccineStatusV.this,"Network Error",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    url = new URL("https://records.example/MOBILE_ANDROID/PE_PI_API/getVaccineSurvey.php");
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    connection.connect();

                    InputStream ins = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    retval = sb.toString();
                    connection.disconnect();

                    // OK stays false on any exception, and onPostExecute reports that as a network
                    // error.
                    OK = true;

                } catch (MalformedURLException mue) {
                    mue.printStackTrace();
                } catch (ProtocolException pe) {
                    pe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
