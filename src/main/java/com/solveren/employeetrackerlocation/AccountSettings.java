/*
 * Changes the password only after a local check and a server confirmation, keeping the in-memory
 * and stored copies in step. The Save listener validates the two fields and then starts one
 * AsyncTask. onPreExecute disables Save, doInBackground posts the form and collects the reply into
 * retval, and onPostExecute re-enables Save and judges success from that text. Login's
 * shared-preference keys are reused so its saved credentials stay current.
 */
package com.solveren.employeetrackerlocation;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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

/**
 * Changes the signed-in user's password. MainActivityV opens it from its tile, and by itself while
 * the password is still the default "12345".
 */
public class AccountSettings extends AppCompatActivity {

    EditText asnewpassword, asconfirmpassword;
    Button assave;
    ProgressBar asload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        asnewpassword = findViewById(R.id.ASNewPassword);
        asconfirmpassword = findViewById(R.id.ASConfirmPassword);
        assave = findViewById(R.id.ASSave);
        asload = findViewById(R.id.ASLoad);

        assave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because the anonymous AsyncTask reads it in both doInBackground and
                // onPostExecute.
                final String xnewpassword = asnewpassword.getText().toString();
                String xconfirmpassword = asconfirmpassword.getText().toString();

                // Blank input in either field returns before any request; so does a mismatch
                // below, which is compared exactly and case-sensitively.
                if(xnewpassword.equals("") || xconfirmpassword.equals("")){
                    Toast.makeText(AccountSettings.this, "Please fill up blank", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!xnewpassword.equals(xconfirmpassword)){
                    Toast.makeText(AccountSettings.this, "Password does not match", Toast.LENGTH_SHORT).show();
                    return;
                }

                new AsyncTask<Void, Void, Void>() {
                    String retval = "";
                    URL url = null;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        asload.setVisibility(View.VISIBLE);
                        // Disabling Save keeps a second change request from starting while one is
                        // pending.
                        assave.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        asload.setVisibility(View.INVISIBLE);
                        assave.setEnabled(true);
                        Log.d("changepass", retval);
                        // Only the exact reply 1, after trimming the newline, counts as success;
                        // an empty retval from a failed request, or any other text, gets the
                        // failure toast.
                        if(retval.trim().equals("1")){
                            // doInBackground sends User.PASSWORD as the current password, so a
                            // second change in the same session needs the new value here.
                            User.PASSWORD = xnewpassword;
                            // Replaces the password Login saved, so the next auto login uses the
                            // new one.
                            SharedPreferences sharedPreferences = getSharedPreferences(Login.SHARED_PREFS, MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(Login.xPassword, xnewpassword);
                            // apply writes the preference in the background, so finish below does
                            // not wait on storage.
                            editor.apply();
                            Toast.makeText(AccountSettings.this, "Password changed", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; after a failure the fields stay
                            // filled for another try.
                            finish();
                        }else{
                            Toast.makeText(AccountSettings.this, "Failed to change password", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            url = new URL("https://www.app-server.example/AUTH_ANDROID/changePassword.php");
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.connect();
                            // The passwords go in the form body, not in the URL
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            // Each value is URL-encoded so & or = in a password cannot split the
                            // form; for example a&b is sent as a%26b.
                            dos.writeBytes("idnumber=" + URLEncoder.encode(User.EMPID, "UTF-8") + "&password=" + URLEncoder.encode(User.PASSWORD, "UTF-8")
                                    + "&newpassword=" + URLEncoder.encode(xnewpassword, "UTF-8"));
                            dos.close();

                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line = "";
                            String result = "";
                            while ((line = br.readLine()) != null) {
                                // Lines are joined with newlines, so a reply of 1 arrives as 1
                                // plus a newline, which is why onPostExecute trims.
                                result = result + line + "\n";
                            }
                            retval = result;
                            conn.disconnect();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The reply is handed over through retval; the task result is always null.
                        return null;
                    }
                }.execute();
            }
        });
    }
}
