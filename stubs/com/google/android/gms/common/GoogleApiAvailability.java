// Stand-in for Google Play services availability: basement's real GoogleApiAvailabilityLight
// answers, and this adds the error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight
{
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return instance; }

    /**
     * requestCode is ignored; the real dialog's resolution reports back with it.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
    {
        return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
    }
}
