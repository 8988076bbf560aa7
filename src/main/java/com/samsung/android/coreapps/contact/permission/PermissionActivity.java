/*
 * Shows no screen content of its own; it asks for the contacts and accounts permissions, and once
 * they are held it starts ContactService with the start-contact-sync action and closes. onCreate
 * checks the permissions straight away and starts the service at once if they are already granted.
 * Otherwise the answer arrives in onRequestPermissionsResult under request code 0, the same code
 * passed to checkPermissions. A denial, or any activity result, only finishes the screen.
 */
package com.samsung.android.coreapps.contact.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.samsung.android.coreapps.contact.transaction.ContactService;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.ContactPermissionUtils;

/**
 * Screen to get permission on demand
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = ContactService.class.getSimpleName();
    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used to start the service, so the start does not depend on
        // this activity, which finishes right after.
        context = getApplicationContext();
        requestPermission();
    }

    private void requestPermission() {
        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

        // Request code 0 must match the code tested in onRequestPermissionsResult, or a grant will
        // never start the sync.
        int result = ContactPermissionUtils.checkPermissions(this, PERMISSIONS, 0);
        if (result == ContactPermissionUtils.CHECK_ERROR_PERMISSION) {
            // On an error result only a toast is shown, and the activity stays open.
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
        } else if (result == ContactPermissionUtils.CHECK_ALREADY_PERMISSION) {
            // PERMISSION GRANTED
            Intent service = new Intent(context, ContactService.class);
            service.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_START_CONTACT_SYNC");
            context.startService(service);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results under any other request code are ignored and leave the activity open.
        if (requestCode == 0) {
            if (ContactPermissionUtils.verifyPermissions(grantResults)) {
                Intent service = new Intent(context, ContactService.class);
                service.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_START_CONTACT_SYNC");
                context.startService(service);
                finish();
            } else {
                CLog.i("ALL PERMISSION DENIED", TAG);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returned to this activity closes it without starting the service.
        finish();
    }
}
