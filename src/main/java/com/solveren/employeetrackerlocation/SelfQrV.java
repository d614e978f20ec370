/*
 * Shows the signed-in employee's ID as a QR code, with the screen at full brightness so a scanner
 * can read it. onCreate first checks that the app may write system settings. Without that
 * permission it opens the system grant screen and closes. With it, it saves the current brightness
 * mode, forces manual mode and sets a full-brightness override on this window. It then draws the
 * QR code from the shared User fields, or sends the user back to Login if no employee ID is held.
 * onDestroy puts the saved brightness mode back.
 */
package com.solveren.employeetrackerlocation;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class SelfQrV extends AppCompatActivity {

    private Window window;
    private ContentResolver cResolver;
    /**
     * Fallback values. If reading the settings fails, 255 is written back as the system
     * brightness, and manual mode is the mode onDestroy restores.
     */
    private int brightness = 255;
    private int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    ImageView QRimg;
    TextView idnumber, name;
    /**
     * Below API 23 there is no runtime grant, so this returns true. Otherwise it returns whether
     * writing is allowed. When it is not, it first opens the settings screen for this package so
     * the user can grant it, and the caller then finishes.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            retVal = Settings.System.canWrite(this);
            if(!retVal)
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
        return retVal;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_qr_v);

        QRimg = findViewById(R.id.imgMyQr);
        idnumber = findViewById(R.id.txtID);
        name = findViewById(R.id.txtName);

        if(!checkSystemWritePermission()){
            finish();
            return;
        }else{
            cResolver = getContentResolver();
            window = getWindow();
            try{
                // Switches the device to manual brightness until onDestroy puts the old mode
                // back; a failed read keeps the default 255 and writes that as the system
                // brightness.
                brightnessMode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                brightness = Settings.System.getInt(cResolver,Settings.System.SCREEN_BRIGHTNESS);
            }catch (Settings.SettingNotFoundException e){
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
            // Writes back the value just read, so the system level only changes when the read
            // failed and the 255 default is used.
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            WindowManager.LayoutParams layoutpars = window.getAttributes();
            // The override applies only to this window, so it ends when the activity goes away and
            // needs no undo in onDestroy.
            layoutpars.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            window.setAttributes(layoutpars);
        }

        MultiFormatWriter mw = new MultiFormatWriter();
        try{
            if(User.EMPID == null || User.EMPID.length() == 0){
                Toast.makeText(this, "Your login session has expired", Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, Login.class));
                finish();
            }else {
                // Encodes the employee ID as a 200 by 200 pixel QR matrix, which BarcodeEncoder
                // turns into a displayable bitmap.
                BitMatrix Matrix = mw.encode(User.EMPID, BarcodeFormat.QR_CODE, 200, 200);
                BarcodeEncoder BE = new BarcodeEncoder();
                Bitmap bitmap = BE.createBitmap(Matrix);
                QRimg.setImageBitmap(bitmap);
                // Shows the first initial, a dot and the last name: first name Alex and last name
                // Lee give "A.Lee".
                name.setText(User.FIRSTNAME.substring(0, 1) + "." + User.LASTNAME);
                idnumber.setText(User.EMPID);
            }
        }catch(WriterException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cResolver is set only when the permission check passed, so an activity that finished
        // early changes no setting here.
        if (cResolver != null) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        }
    }
}
