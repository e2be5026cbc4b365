package com.fenribex.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.RequestStoragePermissionDialog;

public class PermissionsFacade {

    /**
     * <p>Checks if requestCode and grantResults that are later passed to Activity.onRequestPermissionsResult are valid
     * and initializes storage if so.</p>
     * @return true if storage permissions were granted
     */
    public static boolean isStoragePermissionsGranted(final int requestCode, final int[] grantResults) {
        // Code 100 must match the request code in requestStoragePermissions. Only the first result
        // is checked, and that is READ_EXTERNAL_STORAGE in the array requested there.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Storage is initialized as soon as access is confirmed.
            Storage.INSTANCE.initialize();
            return true;
        }
        return false;
    }

    /**
     * <p>Asks the user for storage permissions on android M+ devices</p>
     * <p>User can choose to not show storage permission request next time</p>
     * @return true if storage permissions are granted already
     */
    public static boolean isStoragePermissionsGranted(Activity caller) {
        // Below API 23, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(caller, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // After an earlier denial, a dialog explains the need first; otherwise the system prompt
        // is shown directly. Either way false is returned, and the outcome arrives through
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(caller, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            RequestStoragePermissionDialog.newInstance().showDialog((FragmentActivity) caller);
        } else {
            requestStoragePermissions(caller);
        }
        return false;
    }

    public static void requestStoragePermissions(Activity caller) {
        // Does nothing below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("mg", "Requesting storage permissions");
            ActivityCompat.requestPermissions(caller,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }
    }

}
