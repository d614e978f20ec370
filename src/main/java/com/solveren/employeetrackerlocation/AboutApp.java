package com.solveren.employeetrackerlocation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name, its version and the team that made it. Opened from MainActivityV and from
 * Login.
 */
public class AboutApp extends AppCompatActivity {

    TextView aboutname, aboutversion, aboutteam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        aboutname = findViewById(R.id.AboutName);
        aboutversion = findViewById(R.id.AboutVersion);
        aboutteam = findViewById(R.id.AboutTeam);

        aboutname.setText(R.string.app_name);
        // The name comes from the app_name string resource, and the version from User.VERSION.
        aboutversion.setText("Version " + User.VERSION);
        aboutteam.setText("Production Engineering Improvement Team");
    }
}
