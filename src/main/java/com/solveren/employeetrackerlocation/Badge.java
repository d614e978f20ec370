/*
 * Shows a health badge for the signed-in employee, each part on a coloured panel: the id and short
 * name, the latest temperature, the declared-exposure checklist result and the vaccination status.
 * onCreateView finds the views, fills the id and name from APUser, wires the logout button and
 * calls ngonge. ngonge runs an AsyncTask that shows a spinner and fetches the badge reply and a
 * second reply in the background. Back on the UI thread, it parses the badge records and sets the
 * texts and panel colours. onCreate stores the instance in the static field b.
 */
package com.solveren.employeetrackerlocation;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Badge extends Fragment {
    /**
     * Most recently created instance, assigned in onCreate.
     */
    public static Badge b;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView apidnum,aptimetemp,apfname,apbadgetemp,apbadgecresult,aptimechecklist,aptxtVaccineStatus,aptxtVaccineName;
    LinearLayout aptempcolor,apchecklistcolor,aplVaccineStatus;
    ProgressBar apbadgeload;
    /**
     * Temperature from the latest parsed record, or -1 when that record has none.
     */
    Double dtemp;
    Button aplogout;

    /**
     * Packs the two strings into the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static Badge newInstance(String param1, String param2) {
        Badge fragment = new Badge();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the view fields from onCreateView, since onPreExecute runs at once on the calling
     * thread and touches them.
     */
    public void ngonge(){
        new AsyncTask<Void, Void, Void>() {
            // retval holds the badge reply and retval2 the second reply. bb holds the checklist
            // result code and pum the status code for the current record.
            String retval = "",retval2="",bb="",pum="";
            URL url = null,url2=null;
            String response = null;
            String VaccineName;
            int intVaccineStatus;
            protected void onPreExecute() {
                super.onPreExecute();

                // While loading, only the spinner shows, and the id and name stay hidden until the
                // reply is handled.
                apbadgeload.setVisibility(RelativeLayout.VISIBLE);
                apfname.setVisibility(TextView.INVISIBLE);
                apidnum.setVisibility(TextView.INVISIBLE);

            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try {
                    //Server Condition Responses
                    Log.d("retvalerror",retval);
                    // Wraps the bare array returned by the server so it parses as an object.
                    retval = "{'Records':" + retval + "}";
                    // Visibility is restored before parsing, so even a failed parse hides the
                    // spinner and shows the id and name again.
                    apbadgeload.setVisibility(RelativeLayout.INVISIBLE);
                    apidnum.setVisibility(TextView.VISIBLE);
                    apfname.setVisibility(TextView.VISIBLE);
                    JSONObject jsonResponse = new JSONObject(retval);
                    JSONArray jsonArray = jsonResponse.getJSONArray("Records");
                    // Every record writes to the same views, so with several records the last one
                    // wins. An empty array leaves the panels as the layout set them.
                    for(int i=0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        apidnum.setText(APUser.APEMPID);
                        // The name shows as the first letter of APFIRSTNAME, a dot, then
                        // APLASTNAME with no space. APFIRSTNAME must be non-empty here, or
                        // substring throws.
                        apfname.setText(APUser.APFIRSTNAME.substring(0,1) + "." + APUser.APLASTNAME );
                        apbadgetemp.setText(jsonObject.optString("fldTemp").toString());
                        bb=jsonObject.optString("fldResult").toString();
                        pum=jsonObject.optString("pumStatus").toString();

                        //color condition for every responses

                        // A missing, null or unreadable fldTemp counts as no reading (-1).
                        dtemp = jsonObject.optDouble("fldTemp", -1);
                        intVaccineStatus = jsonObject.optInt("VaccineStatus");
                        // isNull is true both for a missing key and for a JSON null, and either
                        // case shows as "-".
                        if (jsonObject.isNull("VaccineName")){
                            VaccineName = "-";
                        }else{
                            VaccineName = jsonObject.optString("VaccineName");
                        }


                        // A reading of 37.5 or above gets the fail colour, so 37.4 is green and
                        // 37.5 is not. A value of -1 also lands in the green branch here.
                        if (dtemp >= 37.5){
                            aptempcolor.setBackgroundResource(R.color.healthFail);
                        } else {
                            aptempcolor.setBackgroundResource(R.drawable.greencontent);
                        }
                        // A Double of -1 prints as "-1.0", so this is the same no-reading case
                        // that the numeric check below tests.
                        if(dtemp.toString().equals("-1.0")){
                            aptimetemp.setText("...");
                        }else {
                            aptimetemp.setText(jsonObject.optString("tempDate").toString());
                        }

                        // Checked here, after the colour above was set, so the info colour wins.
                        if (dtemp == -1){
                            aptempcolor.setBackgroundResource(R.color.colortextInfo);
                            apbadgetemp.setText("...");
                        }
                        // A checklist result of "-1" means no checklist and is shown as "...".
                        // Codes "1" and "2" set the text and colour below, and any other code
                        // leaves that panel's text and colour untouched.
                        if (bb.equals("-1")){

                            aptimechecklist.setText("...");
                        }else {
                            aptimechecklist.setText(jsonObject.optString("checklistDate").toString());
                        }

                        if (bb.equals("1")){
                            apchecklistcolor.setBackgroundResource(R.drawable.greencontent);
                            apbadgecresult.setText("No Declared Exposure");
                        }
                        if (bb.equals("2")){
                            apchecklistcolor.setBackgroundResource(R.color.healthFail);
                            apbadgecresult.setText("Likely Exposure, Consult EHS");
                        }

                        // This runs after the temperature and checklist colours, so it overrides
                        // both. optString returns "" for a missing pumStatus, which also differs
                        // from "0" and so also takes this colour.
                        if(!pum.equals("0")){
                            aptempcolor.setBackgroundResource(R.color.pum);
                            apchecklistcolor.setBackgroundResource(R.color.pum);
                        }


                        // optString turns a JSON null date into the text "null", which is swapped
                        // for "..." here.
                        if (aptimetemp.getText().toString().equals("null")){
                            aptimetemp.setText("...");
                        }

                        if (aptimechecklist.getText().toString().equals("null")){
                            aptimechecklist.setText("...");
                        }

                        // optInt gives 0 for a missing or non-numeric VaccineStatus, which matches
                        // none of 1, 2 or 3, so the vaccine panel keeps its layout state. Codes 1
                        // and 2 share a colour and differ only in text.
                        if(intVaccineStatus == 1){
                            aplVaccineStatus.setBackgroundResource(R.color.pum);
                            aptxtVaccineStatus.setText("Unvaccinated");
                            aptxtVaccineName.setText(VaccineName);
                        }

                        if(intVaccineStatus == 2){
                            aplVaccineStatus.setBackgroundResource(R.color.pum);
                            aptxtVaccineStatus.setText("Partially Vaccinated");
                            aptxtVaccineName.setText(VaccineName);
                        }

                        if(intVaccineStatus ==3){
                            aplVaccineStatus.setBackgroundResource(R.drawable.greencontent);
                            aptxtVaccineStatus.setText("Fully Vaccinated");
                            aptxtVaccineName.setText(VaccineName);
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The toast takes the spinner's context, since the task itself is not a
                    // Context.
                    Toast.makeText(apbadgeload.getContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    url = new URL("https://api.tracker.example/mobile/getBadge.php?IDNUMBER=" + APUser.APEMPID );

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoOutput(true);
                    // Both requests wait at most five seconds to connect and five to read, and a
                    // timeout lands in the IOException catch.
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.connect();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String s = "";
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        s = s + line + "\n";
                    }
                    // The badge reply is kept even if the second request, whose result
                    // (retval2) onPostExecute does not read, fails.
                    retval = s;
                    // The second request starts only after the first reply is fully read, so the
                    // two run one after the other.
                    url2 = new URL("https://api.tracker.example/mobile/getCurrentDate.php");

                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) url2.openConnection();
                    httpURLConnection2.setRequestMethod("GET");
                    httpURLConnection2.setDoOutput(true);
                    httpURLConnection2.setConnectTimeout(5000);
                    httpURLConnection2.setReadTimeout(5000);
                    httpURLConnection2.connect();

                    BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection2.getInputStream()));
                    String s2 = "";
                    line = "";
                    while ((line = bufferedReader2.readLine()) != null) {
                        s2 = s2 + line + "\n";
                    }


                    retval2= s2;

                    Log.d("ggddd",s);
                    httpURLConnection.disconnect();
                    httpURLConnection2.disconnect();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Returns nothing, and the results reach onPostExecute through the task's fields
                // retval and retval2.
                return null;
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Badge() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the view exists, so b can point to an instance whose views have not
        // been found yet.
        b = this;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_badge, container, false);
        apidnum = v.findViewById(R.id.APIdNum);
        apfname = v.findViewById(R.id.APFName);
        aptimetemp = v.findViewById(R.id.APTimeTemp);
        apbadgetemp = v.findViewById(R.id.APBadgeTemp);
        aptempcolor = v.findViewById(R.id.APTempColor);
        aptimechecklist = v.findViewById(R.id.APTimeChecklist);
        apbadgecresult = v.findViewById(R.id.APBadgeCResult);
        apchecklistcolor = v.findViewById(R.id.APChecklistColor);
        apbadgeload = v.findViewById(R.id.APBadgeLoad);
        aplogout = v.findViewById(R.id.APLogout);
        aplVaccineStatus = v.findViewById(R.id.APLVaccineStatus);
        aptxtVaccineStatus = v.findViewById(R.id.APtxtVaccineStatus);
        aptxtVaccineName = v.findViewById(R.id.APtxtVaccineName);

        // The id and name are filled here, but onPreExecute hides them straight away when ngonge
        // runs below.
        apidnum.setText(APUser.APEMPID);
        apfname.setText(APUser.APFIRSTNAME.substring(0,1) + "." + APUser.APLASTNAME);

        aplogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen and finishes the host activity, so Back does not return
                // to the badge.
                Intent logout = new Intent(getContext(), APLogin.class);
                startActivity(logout);
                getActivity().finish();
            }
        });
        // Called last, after every findViewById, because the task touches these fields right away.
        ngonge();
        return v;
    }
}
