/*
 * Registration form for a new employee account. Gender, the address chain (province, municipality,
 * barangay) and the company chain (division, department, section), plus position and ID type, are
 * picked in separate activities. Those activities leave their choices in the shared Ph and Company
 * fields. onResume copies those fields into the labels each time the user returns. A label still
 * showing its "Set ..." placeholder means nothing is chosen. The create button refuses to submit
 * while any placeholder remains. It then posts every value as a form-encoded body from a
 * background task and treats a response body of "1" as success.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class SignUp extends AppCompatActivity {

    ScrollView mainsignup;
    Button createacc;
    ProgressBar createload;
    EditText unitnumber,contactnumber,lastname,firstname,middlename,idnumber;
    TextView tgender,tmunicipality,tbarangay,tprovince,tdivision,tdepartment,tsection,tposition,tagency;
    LinearLayout lgender, lbarangay, lprovince, lmunicipality, ldivision, ldepartment, lsection, lposition, lagency;
    /**
     * Greys all three address labels together. The lower levels cannot be opened until the levels
     * above them are set, so a gap anywhere shows the whole chain as unset.
     */
    public void phcolor(){
        TextView[] color = new TextView[] {tprovince,tmunicipality,tbarangay};
        for(TextView searchtoochange:color){
            searchtoochange.setTextColor(Color.parseColor("#9C9C9C"));
        }
    }
    /**
     * Greys all three company-structure labels together, matching the rule that section needs
     * department and department needs division.
     */
    public void compcolor(){
        TextView[] color = new TextView[] {tdivision,tdepartment,tsection};
        for(TextView searchtoochange:color){
            searchtoochange.setTextColor(Color.parseColor("#9C9C9C"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        tgender.setText(Ph.GENDER);
        tprovince.setText(Ph.PROVINCE);
        tmunicipality.setText(Ph.MUNICIPALITY);
        tbarangay.setText(Ph.BARANGAY);


        tdivision.setText(Company.DIVISION);
        tdepartment.setText(Company.DEPARTMENT);
        tsection.setText(Company.SECTION);
        tposition.setText(Company.POSITION);
        tagency.setText(Company.AGENCY);

        if(!Company.AGENCY.equals("Set Type of ID")){
            tagency.setTextColor(Color.BLACK);
        }
        if(!Ph.GENDER.equals("Set Gender")){
            tgender.setTextColor(Color.BLACK);
        }
        if(!Company.POSITION.equals("Set Position")){
            tposition.setTextColor(Color.BLACK);
        }

        // Order matters. Any placeholder calls compcolor, which greys all three labels, including
        // one already turned black. Only the checks after it can recolour. Division is checked
        // last, so it ends black whenever it is set. Example: division and section set, department
        // unset. Section turns black, then department greys all three, then division turns black
        // again, leaving department and section grey.
        if(!Company.SECTION.equals("Set Section")){
            tsection.setTextColor(Color.BLACK);
        }else{
            compcolor();
        }
        if(!Company.DEPARTMENT.equals("Set Department")){
            tdepartment.setTextColor(Color.BLACK);
        }else{
            compcolor();
        }
        if(!Company.DIVISION.equals("Set Division")){
            tdivision.setTextColor(Color.BLACK);
        }else{
            compcolor();
        }

        // Same pattern for the address chain, with province checked last so a chosen province
        // always ends black.
        if(!Ph.BARANGAY.equals("Set Barangay")){
            tbarangay.setTextColor(Color.BLACK);
        }else{
            phcolor();
        }
        if(!Ph.MUNICIPALITY.equals("Set Municipality")){
            tmunicipality.setTextColor(Color.BLACK);
        }else{
            phcolor();
        }
        if(!Ph.PROVINCE.equals("Set Province")){
            tprovince.setTextColor(Color.BLACK);
        }else{
            phcolor();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mainsignup = findViewById(R.id.MainSignUp);
        createacc = findViewById(R.id.CreateAccount);
        createload = findViewById(R.id.CreateLoad);
        unitnumber = findViewById(R.id.UnitNumber);
        contactnumber = findViewById(R.id.ContactNumber);
        lastname = findViewById(R.id.LastName);
        firstname = findViewById(R.id.FirstName);
        middlename = findViewById(R.id.MiddleName);
        idnumber = findViewById(R.id.IDNumber);

        tgender = findViewById(R.id.tGender);
        tmunicipality = findViewById(R.id.tMunicipality);
        tbarangay = findViewById(R.id.tBarangay);
        tprovince = findViewById(R.id.tProvince);
        tdivision = findViewById(R.id.tDivision);
        tdepartment = findViewById(R.id.tDepartment);
        tsection = findViewById(R.id.tSection);
        tposition = findViewById(R.id.tPosition);
        tagency = findViewById(R.id.tAgency);

        lgender = findViewById(R.id.LGender);
        lbarangay = findViewById(R.id.LBarangay);
        lprovince = findViewById(R.id.LProvince);
        lmunicipality = findViewById(R.id.LMunicipality);

        ldivision = findViewById(R.id.LDivision);
        ldepartment = findViewById(R.id.LDepartment);
        lsection = findViewById(R.id.LSection);
        lposition = findViewById(R.id.LPosition);
        lagency = findViewById(R.id.LAgency);


        lagency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent retv = new Intent(SignUp.this,Agency.class);
                startActivity(retv);
            }
        });

        lposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent retv = new Intent(SignUp.this,Position.class);
                startActivity(retv);
            }
        });

        // Checks the higher level first, so with nothing chosen the user is asked for the division
        // before the department.
        lsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Company.DIVISION.equals("Set Division")){
                    Toast.makeText(SignUp.this,"Please provide division",Toast.LENGTH_SHORT).show();
                }else{
                    if(Company.DEPARTMENT.equals("Set Department")){
                        Toast.makeText(SignUp.this,"Please provide department",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent retv = new Intent(SignUp.this,Section.class);
                        startActivity(retv);
                    }
                }
            }
        });
        // A department can only be picked once a division is chosen.
        ldepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Company.DIVISION.equals("Set Division")){
                    Toast.makeText(SignUp.this,"Please provide division",Toast.LENGTH_SHORT).show();
                }else{
                    Intent retv = new Intent(SignUp.this,Department.class);
                    startActivity(retv);
                }
            }
        });
        ldivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent retv = new Intent(SignUp.this,Division.class);
                startActivity(retv);
            }
        });
        // A barangay needs both a province and a municipality; the province is asked for first
        // when both are missing.
        lbarangay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Ph.PROVINCE.equals("Set Province")){
                    Toast.makeText(SignUp.this,"Please provide province",Toast.LENGTH_SHORT).show();
                }else{
                    if(Ph.MUNICIPALITY.equals("Set Municipality")){
                        Toast.makeText(SignUp.this,"Please provide municipality",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent retv = new Intent(SignUp.this,Barangay.class);
                        startActivity(retv);
                    }
                }
            }
        });
        // A municipality can only be picked once a province is chosen.
        lmunicipality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Ph.PROVINCE.equals("Set Province")){
                    Toast.makeText(SignUp.this,"Please provide province",Toast.LENGTH_SHORT).show();
                }else{
                    Intent retv = new Intent(SignUp.this,Municipality.class);
                    startActivity(retv);
                }
            }
        });
        lprovince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent retv = new Intent(SignUp.this,Province.class);
                startActivity(retv);
            }
        });
        lgender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent retv = new Intent(SignUp.this,Gender.class);
                startActivity(retv);
            }
        });
        createacc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picker whose label still shows its "Set ..." placeholder has no choice yet.
                for(TextView picked : new TextView[] {tagency,tdivision,tdepartment,tsection,tposition,tprovince,tmunicipality,tbarangay,tgender}){
                    // The loop order decides which message appears first. An unset ID type label,
                    // "Set Type of ID", loses its first four characters and is lowercased to give
                    // "Please provide type of id".
                    if(picked.getText().toString().startsWith("Set ")){
                        Toast.makeText(SignUp.this,"Please provide "+picked.getText().toString().substring(4).toLowerCase(),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Runs the request off the main thread. The text fields are copied in
                // onPreExecute, which runs on the UI thread before doInBackground. retval starts
                // empty, so any failure that skips the assignments still lands in the error
                // branch.
                new AsyncTask<Void,Void,Void>() {
                    String xunitnumber,xcontactnumber,xlastname,xfirstname,xmiddlename,xidnumber;
                    String retval = "";
                    URL url = null;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        createload.setVisibility(View.VISIBLE);
                        xunitnumber = unitnumber.getText().toString();
                        xcontactnumber = contactnumber.getText().toString();
                        xlastname = lastname.getText().toString();
                        xfirstname = firstname.getText().toString();
                        xmiddlename = middlename.getText().toString();
                        xidnumber = idnumber.getText().toString();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        createload.setVisibility(View.INVISIBLE);
                        if(retval.equals("1")){
                            Toast.makeText(SignUp.this,"Account created",Toast.LENGTH_LONG).show();
                        }else{
                            Log.d("anongmali", retval);
                            Toast.makeText(SignUp.this, "Error", Toast.LENGTH_LONG).show();
                        }
                    }

                    String response = null;
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try{
                            url = new URL("https://signup.example/api/rinneRebirth.php");
                            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
                            httpconn.setRequestMethod("POST");
                            httpconn.setDoOutput(true);
                            // Each of connect and read gives up after 5000 ms; a timeout surfaces
                            // as an IOException caught below.
                            httpconn.setConnectTimeout(5000);
                            httpconn.setReadTimeout(5000);
                            DataOutputStream dos = new DataOutputStream(httpconn.getOutputStream());
                            // form values are URL-encoded so user input cannot add or override parameters
                            String beh = "IDNUMBER="+URLEncoder.encode(xidnumber, "UTF-8")+"&AGENCYID="+Company.AGENCYID+"&DIVID="+Company.DIVISIONID+"&DEPTID="+Company.DEPARTMENTID+"&SECID="+Company.SECTIONID+"&POSITION="+URLEncoder.encode(Company.POSITION, "UTF-8");
                            // The body is built in three steps: IDs and position, then the three
                            // name parts, then address, contact number and gender.
                            String beh2 = beh+"&LN="+URLEncoder.encode(xlastname, "UTF-8")+"&FN="+URLEncoder.encode(xfirstname, "UTF-8")+"&MN="+URLEncoder.encode(xmiddlename, "UTF-8");
                            String beh3 = beh2+"&PROVINCE="+URLEncoder.encode(Ph.PROVINCE, "UTF-8")+"&CITY="+URLEncoder.encode(Ph.MUNICIPALITY, "UTF-8")+"&BRGY="+URLEncoder.encode(Ph.BARANGAY, "UTF-8")+"&STREET="+URLEncoder.encode(xunitnumber, "UTF-8")+"&CONTACT="+URLEncoder.encode(xcontactnumber, "UTF-8")+"&GENDER="+URLEncoder.encode(Ph.GENDER, "UTF-8");
                            // writeBytes keeps only the low byte of each char. Percent-encoded
                            // values are plain ASCII, so they pass through unchanged.
                            dos.writeBytes(beh3);
                            dos.flush();
                            // Closing the stream finishes the request body before getResponseCode
                            // waits for the server's reply.
                            dos.close();
                            if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
                                BufferedReader reader = new BufferedReader(new InputStreamReader(httpconn.getInputStream()));
                                StringBuffer retbuff = new StringBuffer();
                                // Lines are joined without separators, so a reply of "1" followed
                                // by a newline still compares equal to "1" in onPostExecute.
                                while ((response = reader.readLine()) != null){
                                    retbuff.append(response);
                                }
                                reader.close();
                                retval = retbuff.toString();
                            }else{
                                retval = "0";
                            }
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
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
}
