/*
 * Base activity for asking runtime permissions. A subclass calls requestAppPermissions and then
 * gets onPermissionsGranted with the same request code, either at once if everything is already
 * held or after the system dialog reports every permission granted. The activity finishes instead
 * when any permission is refused.
 */
package com.talvovik.netutils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * Maps each request code to the string resource id passed with it. It is created in onCreate,
     * so requests must come after super.onCreate has run.
     */
    private SparseIntArray mErrorString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorString = new SparseIntArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionCheck = 0;

        // Any denied permission makes the sum non-zero
        for (int grantResult : grantResults) {
            permissionCheck = permissionCheck + grantResult;
        }

        // An empty grantResults, which the framework can deliver when the request is interrupted,
        // is treated as a refusal and also finishes the activity.
        if ((grantResults.length > 0) && (permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            onPermissionsGranted(requestCode);
        } else {
            finish();
        }
    }

    public void requestAppPermissions(final String[] requestedPermissions,
                                      final int stringId, final int requestCode) {
        mErrorString.put(requestCode, stringId);

        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        for (String permission : requestedPermissions) {
            // checkSelfPermission returns 0 for granted and -1 for denied. With three permissions
            // of which one is missing, the sum is 0+0-1 = -1 and the dialog is shown.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, requestedPermissions, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    public abstract void onPermissionsGranted(int requestCode);
}
