/*
 * Checks runtime permissions and asks for the one to read external storage. Checking answers at
 * once, while asking only starts the system dialog.
 */
package com.peldano.mutable_shell;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.peldano.util.Guard;

public class RuntimePermissionsToolbox {

    /**
     * The system hands this code back to onRequestPermissionsResult, where it tells this request
     * apart from others.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    public static boolean isPermissionGranted(Context context, String permission) {
        Guard.AssertIsNotNull(context);
        // Any state other than PERMISSION_GRANTED yields false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGrantedToReadExternalStorage(FragmentActivity activity) {
        // The activity serves as the Context, so a null activity fails the guard inside
        // isPermissionGranted.
        return isPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Asks the user; the answer arrives later in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissionToReadExternalStorage(FragmentActivity activity) {
        Guard.AssertIsNotNull(activity);
        ActivityCompat.requestPermissions(activity,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                READ_EXTERNAL_STORAGE_REQUEST_CODE);
    }
}
