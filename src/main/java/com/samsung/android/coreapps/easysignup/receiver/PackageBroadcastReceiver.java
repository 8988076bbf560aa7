/*
 * When an app's data is cleared, looks up that package's SDK service ID and removes the ID from
 * the stored list of SDK services that are on. Other actions are only logged.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.ServiceListManager;

public class PackageBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = PackageBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		ELog.i("onReceive " + intent.getAction(), TAG);

        // The constant is on the left, so a null action simply fails the comparison.
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equalsIgnoreCase(intent.getAction())) {
            Uri data = intent.getData();
            if ("package".equals(data.getScheme())) {
            	
                // For a package: URI the scheme-specific part is the package name, e.g.
                // package:com.example.app yields com.example.app.
                String packageName = data.getSchemeSpecificPart();
                int sid = PackageUtils.getSDKServiceId(packageName);
                ELog.i("onReceive " + packageName + " " + sid, TAG);
                // Only IDs above 4 are removed; IDs of 4 or less, including a negative result,
                // leave the list unchanged.
                if(sid > 4) {
				    // remove sid when CLEAR DATA.
				    ServiceListManager.removeService("sdk_service_on_list", sid);
                }


            }
        }
        
	}

}
