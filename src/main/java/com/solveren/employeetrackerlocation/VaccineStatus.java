/*
 * Lets the user pick a vaccination status with three radio buttons, choose a vaccine from a
 * spinner filled from the server, and send both to the server. When the view is created,
 * loadVaccineNames fetches a JSON array in the background and builds two matching lists of ids and
 * names, with a placeholder name first; vaccineSpinLoad then binds them to the spinner. The radio
 * handlers set intVaccine and show or hide the spinner, and the spinner listener stores the chosen
 * vaccine's server id in VaccinePosition. Submit checks those two fields, sends them as query
 * parameters, and on a "1" reply moves the pager to page 0. While either request runs, the
 * progress bar shows and Submit is disabled.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VaccineStatus#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VaccineStatus extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1, mParam2;
    /**
     * Each button's click handler sets intVaccine, so the status sent on submit follows the last
     * button checked.
     */
    RadioButton Unvaccinated, PartialVaccine, FullyVaccine;
    Spinner VaccineSpinner;
    /**
     * VaccinePosition holds the server ID of the chosen vaccine, or 0 when none is chosen;
     * intVaccine is 0 until a radio button is checked, then 1, 2 or 3 for Unvaccinated,
     * PartialVaccine or FullyVaccine.
     */
    int VaccinePosition,intVaccine=0;
    /**
     * Names have the placeholder at index 0 and ids do not, so spinner row i maps to ids index
     * i-1; e.g. a reply of two records with ID 7 and 9 gives names [placeholder, A, B] and ids [7,
     * 9], and row 2 yields 9.
     */
    List<String> listvaccinelist;
    List<Integer> listvaccineid;
    /**
     * VaccineDropDown is overwritten by every getDropDownView call, so it only ever refers to the
     * last row built.
     */
    TextView VaccineDropDown,Warning;
    Button Submit;
    ProgressBar progressBar;
    /**
     * Looked up in the host activity's views, not in this fragment's layout.
     */
    ViewPager viewPager;
    LinearLayout linearLayout;

    public VaccineStatus() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle, which onCreate reads back.
     */
    public static VaccineStatus newInstance(String param1, String param2) {
        VaccineStatus fragment = new VaccineStatus();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_vaccine_status, container, false);
        // Requires the host activity's layout to contain view_pager; submit success uses it.
        viewPager=getActivity().findViewById(R.id.view_pager);
        progressBar = view.findViewById(R.id.Progressbar);
        linearLayout=view.findViewById(R.id.LLVaccineStatus);
        VaccineSpinner=view.findViewById(R.id.SpinVaccineList);
        Unvaccinated=view.findViewById(R.id.Unvaccinated);
        PartialVaccine =view.findViewById(R.id.PartialVaccine);
        FullyVaccine =view.findViewById(R.id.FullyVaccine);
        Submit=view.findViewById(R.id.btnSubmit);
        Warning=view.findViewById(R.id.xxWarning);
        // Lets the warning text scroll inside its box when it is longer than the box.
        Warning.setMovementMethod(new ScrollingMovementMethod());
        // The spinner stays hidden until a partial or full status is picked, while the list is
        // already being fetched so it is ready when shown.
        hideVaccineList();
        loadVaccineNames();
        Unvaccinated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs after the click has toggled the button, so the handler acts only
                // when it ends up checked.
                if(Unvaccinated.isChecked()){
                    intVaccine=1;
                    // Clearing the vaccine keeps an earlier choice from being sent with an
                    // unvaccinated status; selecting row 0 shows the placeholder again.
                    VaccinePosition=0;
                    VaccineSpinner.setSelection(0);
                    hideVaccineList();
                    Log.d("apVaccineInt", String.valueOf(intVaccine));
                }
            }
        });
        PartialVaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vaccine choice is kept, so switching between partial and full keeps the
                // picked vaccine.
                if(PartialVaccine.isChecked()){
                    intVaccine=2;
                    showVaccineList();
                    Log.d("apVaccineInt", String.valueOf(intVaccine));
                }
            }
        });
        FullyVaccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FullyVaccine.isChecked()){
                    intVaccine=3;
                    showVaccineList();
                    Log.d("apVaccineInt", String.valueOf(intVaccine));
                }
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made per click, so url, retval and CONN start fresh for each
                // submit.
                new AsyncTask<Void,Void,Void>(){
                    URL url=null;
                    String retval="";
                    boolean CONN;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // With no employee id the user is sent to Login and the host activity
                        // ends; cancel(true) here cancels before the background work starts, so no
                        // request is sent and onPostExecute does not run.
                        if(User.EMPID==null || User.EMPID.length()==0) {
                            Toast.makeText(getContext(), "Your login session has expired", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getContext(), Login.class);
                            startActivity(intent);
                            getActivity().finish();
                            cancel(true);
                        }else {
                            if (intVaccine == 0) {
                                Snackbar snackbar = Snackbar.make( linearLayout, "Please select vaccine status", Snackbar.LENGTH_SHORT);
                                snackbar.getView().getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                                cancel(true);
                            } else {
                                // Partial or full status needs a real vaccine; the return stops
                                // the progress bar and button changes below, and an unvaccinated
                                // status passes with VaccinePosition 0.
                                if ((PartialVaccine.isChecked() && VaccinePosition == 0) || (FullyVaccine.isChecked() && VaccinePosition == 0)) {
                                    Snackbar snackbar = Snackbar.make(linearLayout, "Please select vaccine", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    snackbar.show();
                                    cancel(true);
                                    return;
                                }
                                    // CONN stays false unless doInBackground reads the whole
                                    // reply.
                                    CONN = false;
                                    progressBar.setVisibility(View.VISIBLE);
                                    Submit.setEnabled(false);

                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The screen was left while the request ran
                        if(!isAdded()){
                            return;
                        }
                        // Submit is re-enabled for every outcome so the user can retry.
                        progressBar.setVisibility(View.INVISIBLE);
                        Submit.setEnabled(true);
                        if(CONN){
                            // Replies are trimmed because doInBackground adds a newline after
                            // every line, e.g. "1\n" becomes "1"; "-1" means Query Error, "2" and
                            // any unknown reply mean Connection Error.
                            if(retval.trim().equals("-1")){
                                Snackbar snackbar = Snackbar.make( linearLayout, "Query Error", Snackbar.LENGTH_SHORT);
                                snackbar.getView().getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                            }else if(retval.trim().equals("2")){
                                Snackbar snackbar = Snackbar.make( linearLayout, "Connection Error", Snackbar.LENGTH_SHORT);
                                snackbar.getView().getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                            }
                            else if(retval.trim().equals("1")){
                                        // On success the pager switches to its first page, then
                                        // ngonge is called on Badge.b.
                                        viewPager.setCurrentItem(0);
                                        Badge.b.ngonge();
                            }else{
                                Snackbar snackbar = Snackbar.make( linearLayout, "Connection Error", Snackbar.LENGTH_SHORT);
                                snackbar.getView().getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
                                snackbar.show();
                            }
                        }else{
                            // CONN is false when any exception was caught in the background,
                            // including a connect or read timeout.
                            Snackbar snackbar = Snackbar.make( linearLayout, "Network Error", Snackbar.LENGTH_SHORT);
                            snackbar.getView().getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
                            snackbar.show();
                        }
                    }
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // The employee id is URL-encoded; status and vaccine id are numbers
                            // appended as is, e.g. partial with vaccine 9 sends
                            // VACCINESTATUS=2&VACCINENAME=9.
                            String link="https://api.example/app_api/updateVaccineStatus.php?IDNUMBER="+URLEncoder.encode(String.valueOf(APUser.APEMPID), "UTF-8")+
                                    "&VACCINESTATUS="+intVaccine+"&VACCINENAME="+VaccinePosition;
                            url=new URL(link);
                            HttpURLConnection con=(HttpURLConnection)url.openConnection();
                            con.setRequestMethod("GET");
                            con.setDoOutput(true);
                            // A 5000 ms limit on connect and read; a timeout throws an
                            // IOException, which leaves CONN false.
                            con.setConnectTimeout(5000);
                            con.setReadTimeout(5000);
                            con.connect();
                            //DISPLAY RESULT
                            BufferedReader br= new BufferedReader(new InputStreamReader(con.getInputStream()));
                            StringBuilder sb= new StringBuilder();
                            String line=null;
                            // Every line gets a trailing newline, which the reply checks remove
                            // with trim.
                            while((line=br.readLine())!=null){
                                sb.append(line+"\n");
                            }
                            retval=sb.toString();
                            con.disconnect();
                            CONN=true;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Results travel through retval and CONN, which onPostExecute reads on the
                        // main thread.
                        return null;
                    }
                }.execute();
            }
        });
        return view;
    }

    public void showVaccineList(){
        VaccineSpinner.setVisibility(View.VISIBLE);
    }
    public void hideVaccineList(){
        // INVISIBLE keeps the spinner's space in the layout, unlike GONE.
        VaccineSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Called only after loadVaccineNames has filled both lists; sets the selection listener, then
     * the adapter built on listvaccinelist.
     */
    public void vaccineSpinLoad(){
        VaccineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Child 0 is the view shown in the closed spinner; it is greyed for the
                // placeholder and black for a real vaccine.
                View v = adapterView.getChildAt(0);
                // The placeholder is found by its text, which must match the string
                // loadVaccineNames puts first in the list.
                if(VaccineSpinner.getSelectedItem().toString().equals("Select vaccine...")){
                    ((TextView) v).setTextColor(getResources().getColor(R.color.colortextInfo));
                    VaccinePosition=0;
                }else{
                    ((TextView) v).setTextColor(getResources().getColor(R.color.colorBlack));
                    // The i-1 offset skips the placeholder, which has no id.
                    VaccinePosition = listvaccineid.get(i-1);
                }
                Log.d("apVaccinePos", String.valueOf(VaccinePosition));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, listvaccinelist) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View vaccinelist = super.getDropDownView(position, convertView, parent);
                VaccineDropDown = (TextView) vaccinelist;
                // Row 0 is the placeholder, so its drop-down view is greyed and disabled; other
                // rows are black and enabled.
                if (position == 0) {
                    VaccineDropDown.setTextColor(Color.GRAY);
                    VaccineDropDown.setEnabled(false);
                } else {
                    VaccineDropDown.setTextColor(Color.BLACK);
                    VaccineDropDown.setEnabled(true);
                }
                return vaccinelist;
            }
        };

        //Set the vaccine list in the spinner
        spinner_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // Setting the adapter normally selects row 0, so the listener first sees the placeholder
        // and sets VaccinePosition to 0.
        VaccineSpinner.setAdapter(spinner_adapter);
    }

    public void loadVaccineNames() {
        new AsyncTask<Void,Void,Void>(){
            URL url=null;
            String retval="";
            boolean OK;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Same session check as submit: with no employee id, go to Login and cancel before
                // any request.
                if(User.EMPID==null || User.EMPID.length()==0) {
                    Toast.makeText(getContext(), "Your login session has expired", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getContext(), Login.class);
                    startActivity(intent);
                    getActivity().finish();
                    cancel(true);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    Submit.setEnabled(false);
                    OK=false;
                    // New lists replace any from an earlier load, so entries never pile up across
                    // loads.
                    listvaccineid=new ArrayList<>();
                    listvaccinelist=new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The screen was left while the request ran
                if(!isAdded()){
                    return;
                }
                if(OK){
                    // "-1" means Query Error; an empty array "[]" shows Connection Error and
                    // leaves the spinner without an adapter.
                    if(retval.trim().equals("-1")){
                        Toast.makeText(getContext(),"Query Error",Toast.LENGTH_SHORT).show();
                    }else if(!retval.trim().equals("[]")){
                        try {
                            listvaccinelist.add("Select vaccine...");
                            // The bare array is wrapped in an object under Records so JSONObject
                            // can parse it; e.g. "[{...}]" becomes "{'Records':[{...}]}", and the
                            // org.json parser accepts the single-quoted key.
                            retval="{'Records':"+retval+"}";
                            JSONObject jsonObject = new JSONObject(retval);
                            JSONArray jsonArray = jsonObject.getJSONArray("Records");
                            for(int i=0; i<jsonArray.length(); i++)
                            {jsonObject = jsonArray.getJSONObject(i);
                                // optInt gives 0 and optString gives "" when a field is missing,
                                // so ids and names stay the same length.
                                listvaccineid.add(jsonObject.optInt("ID"));
                                listvaccinelist.add(jsonObject.optString("fldVaccineName"));
                            }
                            vaccineSpinLoad();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(),"Connection Error", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(),"Network Error", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch above, so the progress bar hides and Submit is enabled
                // again whatever the reply.
                progressBar.setVisibility(View.INVISIBLE);
                Submit.setEnabled(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Same GET, read and 5000 ms timeouts as the submit request; OK is set only after
                // the whole reply is read.
                String link="https://api.example/app_api/getVaccineList.php";
                try {
                    url=new URL(link);
                    HttpURLConnection con=(HttpURLConnection)url.openConnection();
                    con.setRequestMethod("GET");
                    con.setDoOutput(true);
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.connect();
                    //DISPLAY RESULT
                    BufferedReader br= new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb= new StringBuilder();
                    String line=null;
                    while((line=br.readLine())!=null){
                        sb.append(line+"\n");
                    }
                    retval=sb.toString();
                    con.disconnect();
                    OK=true;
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
