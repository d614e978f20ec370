/*
 * Lets the user fix the access point's location by QR scan or by typing, then hands off to
 * APLogin. Scancode starts the scanner. onActivityResult puts the scanned text in the location
 * label and clears the typed field. Save checks that at least one of the two has text, stores the
 * chosen one and starts APLogin.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Sets the access point's location, scanned or typed, on LocationTracker's screen. Nothing is sent
 * here: the location is kept in APUser.APLOCATION and APLogin opens next.
 */
public class APLocationTracker extends AppCompatActivity {

    Button Save;
    Button Scann;
    TextView Location;
    EditText ManualLoc;
    LinearLayout Llt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tracker);

        Scann = findViewById(R.id.btnScann);
        Location = findViewById(R.id.txtLocation);
        Save = findViewById(R.id.btnSaveLoc);
        ManualLoc = findViewById(R.id.txtManualLocation);
        Llt = findViewById(R.id.Ltracker);


        Scann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Scancode();

            }
        });

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The single & evaluates both sides, but for booleans its result equals &&: the
                // snackbar shows only when both the label and the typed field are empty.
                if(Location.getText().toString().equals("")&ManualLoc.getText().toString().equals("")){

                    Snackbar snackbar = Snackbar
                            .make(Llt, "Failed! Please scan or manually input your location", Snackbar.LENGTH_SHORT);
                    // Setting the snackbar view's width to MATCH_PARENT makes it fill its parent's
                    // width.
                    snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    snackbar.show();
                } else {
                    // a scanned location takes precedence over the manual one
                    if (Location.getText().toString().equals("")) {
                        APUser.APLOCATION = ManualLoc.getText().toString();
                    } else {
                        APUser.APLOCATION = Location.getText().toString();
                    }

                    // This screen is not finished, so pressing back from APLogin returns here to
                    // change the location.
                    Intent intent = new Intent(APLocationTracker.this, APLogin.class);
                    startActivity(intent);
                }
            }
        });

    }
    private void Scancode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(APLocationTracker.this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(true);
        // Orientation is locked and every barcode format is accepted, so any code whose text is
        // the location can be scanned.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scanning QR Location");
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);

        if(result != null){
            // getContents is null when the scan is cancelled; both fields then keep their values.
            if(result.getContents()!= null){

                Toast.makeText(APLocationTracker.this,"Please confirm your location", Toast.LENGTH_SHORT).show();
                Location.setText(result.getContents());
                // The typed location is cleared so only the scanned value is shown for
                // confirmation.
                ManualLoc.setText("");
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
