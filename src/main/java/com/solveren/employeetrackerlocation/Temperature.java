/*
 * Fragment that takes a typed body temperature, checks it locally, and sends it with the employee
 * ID and location from APUser to a server endpoint by HTTP GET. A tap on the submit button
 * validates the text, stores it in APUser.APTEMP and the two Double fields, then runs an
 * AsyncTask. Its onPreExecute does the session and range checks on the main thread, doInBackground
 * reads the server reply into retval, and onPostExecute turns that reply into a message, a
 * ViewPager page and a background color. Readings of 40 or more are rejected before sending, and
 * accepted readings of 37.5 or more are colored with healthFail.
 */
package com.solveren.employeetrackerlocation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Temperature#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Temperature extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Both hold the same parsed reading: xtemperature drives the 40-degree cutoff before sending,
     * and xapttempbot drives the 37.5 color choice after the reply.
     */
    Double xapttempbot;
    Double xtemperature;

    private String mParam1;
    private String mParam2;
    /**
     * Looked up in the host activity rather than in this fragment's layout; onPostExecute switches
     * its page after a reply.
     */
    ViewPager viewPager;
    TextView apttemptop;
    TextView texttemperature;
    Button apttempsubmit;
    ProgressBar apttempload;
    EditText apttempbot;
    LinearLayout apttempcolor;
    LinearLayout aptmaintemmp;
    /**
     * The framework recreates fragments through this no-argument constructor, so arguments have to
     * travel in the bundle set by newInstance.
     */
    public Temperature() {
        // Required empty public constructor

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Temperature.
     */
    public static Temperature newInstance(String param1, String param2) {
        // Puts both strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2, where
        // onCreate reads them back after creation or recreation.
        Temperature fragment = new Temperature();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, and then both
        // strings stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_temperature, container, false);
        // findViewById here searches the activity's view tree, so the host layout must contain
        // view_pager for the page switch in onPostExecute to work.
        viewPager = getActivity().findViewById(R.id.view_pager);
        apttempcolor = view.findViewById(R.id.APTTempColor);
        texttemperature = view.findViewById(R.id.TextTemperature);
        apttemptop = view.findViewById(R.id.APTTempTop);
        // The result area stays hidden until onPreExecute accepts a reading.
        apttempcolor.setVisibility(View.INVISIBLE);
        texttemperature.setVisibility(View.INVISIBLE);
        apttemptop.setVisibility(View.INVISIBLE);
        aptmaintemmp = view.findViewById(R.id.APTMainTemp);
        apttempsubmit =view.findViewById(R.id.APTTempSubmit);
        apttempbot=view.findViewById(R.id.APTTempBot);
        apttempload = view.findViewById(R.id.APTTempLoad);
        apttempsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw text is stored before validation, so the top label and the request URL
                // use exactly this string, and a rejected entry is still left in APUser.APTEMP.
                APUser.APTEMP = apttempbot.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard before any message is shown.
                imm.hideSoftInputFromWindow(aptmaintemmp.getWindowToken(), 0);
                // Accepts one or more digits with an optional dot and more digits. "36", "36." and
                // "36.5" pass, while "", ".5", "-1" and "36,5" fail. Passing this check is what
                // keeps the parseDouble calls below from throwing.
                if (!apttempbot.getText().toString().matches("\\d+(\\.\\d*)?")) {
                    Snackbar snackBar = Snackbar.make(aptmaintemmp, "Failed, please input your temperature", Snackbar.LENGTH_SHORT);
                    View snackView = snackBar.getView();
                    ViewGroup.LayoutParams params = snackView.getLayoutParams();
                    // Stretches the snackbar to the full width of its parent; the same lines recur
                    // before each snackbar below.
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // A rejected entry also hides any result left from an earlier submit.
                    apttempcolor.setVisibility(View.INVISIBLE);
                    texttemperature.setVisibility(View.INVISIBLE);
                    apttemptop.setVisibility(View.INVISIBLE);
                    apttempload.setVisibility(View.INVISIBLE);
                    snackBar.show();
                    return;
                }

                apttemptop.setText(APUser.APTEMP);
                xapttempbot = Double.parseDouble(apttempbot.getText().toString());
                xtemperature = Double.parseDouble(apttempbot.getText().toString());
                Log.d("APTEMpppp", APUser.APTEMP);
                // A new task is built on each tap because an AsyncTask instance can be executed
                // only once.
                AsyncTask<Void, Void, Void> execute = new AsyncTask<Void, Void, Void>(){

                    // Stays empty when the request throws, which sends onPostExecute to its Failed
                    // branch.
                    String retval="";
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // A null or empty employee ID counts as an expired session. The user is
                        // sent to Login, the activity finishes and the task is cancelled, so no
                        // request is made and onPostExecute is not called.
                        if (APUser.APEMPID == null || APUser.APEMPID.length()==0) {
                            Toast.makeText(getContext(), "Your login session has expired", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(getContext(), Login.class);
                            startActivity(i);
                            getActivity().finish();
                            cancel(true);
                            return;
                        }

                        // Example: 40.0 is rejected here, while 39.9 goes on to the request;
                        // xtemperature was set just before execute().
                        if (xtemperature >= 40){
                            Snackbar snackBar = Snackbar.make(aptmaintemmp, "Failed, Temperature out of range", Snackbar.LENGTH_SHORT);
                            snackBar.show();
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            cancel(true);
                            return;
                        }

                        // Shows the result area and the loader and blocks repeat taps until
                        // onPostExecute re-enables the button.
                        apttempcolor.setVisibility(View.VISIBLE);
                        texttemperature.setVisibility(View.VISIBLE);
                        apttemptop.setVisibility(View.VISIBLE);
                        apttempsubmit.setEnabled(false);
                        apttempload.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        apttempsubmit.setEnabled(true);

                            // trim() removes the newline that doInBackground adds after each line,
                            // so a reply of "1\n" matches. Reply "1" moves the pager to page 0 and
                            // calls Badge.b.ngonge(), while reply "0" moves it to page 2 instead.
                            if (retval.trim().equals("1")){
                                Snackbar snackBar = Snackbar.make(aptmaintemmp, "Temperature Submitted", Snackbar.LENGTH_SHORT);
                                View snackView = snackBar.getView();
                                ViewGroup.LayoutParams params = snackView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                snackBar.show();
                                viewPager.setCurrentItem(0);
                                Badge.b.ngonge();
                                // Example: 37.5 gets healthFail and 37.4 gets greencontent.
                                if (xapttempbot >= 37.5) {
                                    apttempcolor.setBackgroundResource(R.color.healthFail);
                                }
                                else if (xapttempbot < 37.5) {
                                    apttempcolor.setBackgroundResource(R.drawable.greencontent);

                                }
                            }
                        else if (retval.trim().equals("0")){
                                Snackbar snackBar = Snackbar.make(aptmaintemmp, "Temperature Submitted", Snackbar.LENGTH_SHORT);
                                View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                                viewPager.setCurrentItem(2);

                            if (xapttempbot >= 37.5) {
                                apttempcolor.setBackgroundResource(R.color.healthFail);
                            }
                            else if (xapttempbot < 37.5) {
                                apttempcolor.setBackgroundResource(R.drawable.greencontent);

                            }
                        }
                        else{
                            // Any other reply, including the empty string left by a failed
                            // request, shows Failed and leaves the color unchanged.
                            Snackbar snackBar = Snackbar.make(aptmaintemmp, "Failed", Snackbar.LENGTH_SHORT);
                            View snackView = snackBar.getView();
                            ViewGroup.LayoutParams params = snackView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            snackBar.show();
                            }

                        // The loader is hidden after every reply branch.
                        apttempload.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        URL url = null;
                        try {
                            // IDNUMBER goes in as is, while location and temperature are
                            // URL-encoded as UTF-8. String.valueOf turns a null APLOCATION into
                            // the text "null" before encoding.
                            url = new URL("https://www.service.example/android/api/setAPTemp.php?" +
                                    "IDNUMBER=" + APUser.APEMPID +
                                    "&EMPLOCATION=" + URLEncoder.encode(String.valueOf(APUser.APLOCATION), "UTF-8") +
                                    "&EMPTEMP=" + URLEncoder.encode(APUser.APTEMP, "UTF-8"));

                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(true);

                            // Five-second connect and read limits apply. A timeout raises an
                            // IOException subclass, which is caught below and leaves retval empty.
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(5000);

                            urlConnection.connect();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line = null;
                            String r = "";
                            // Each line is kept with a trailing newline, so a one-line reply "1"
                            // becomes "1\n".
                            while ((line = reader.readLine()) != null) {
                                r += (line + "\n");
                            }
                            Log.d("ssss", url.toString());
                            retval = r;
                            urlConnection.disconnect();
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
                execute.execute();
            }

        });
        return view;
    }
}
