/*
 * Subclasses the barcode scanner library's CaptureActivity unchanged, under this app's package.
 */
package com.solveren.employeetrackerlocation;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureAct extends CaptureActivity {
}
