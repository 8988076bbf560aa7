/*
 * Turns this account's services off when emergency mode is being enabled and back on when it is
 * disabled. On enabling, it looks up the service IDs for the account IMSI, saves them as a string
 * under em_sids and sends them in a service-off request. On disabling, it reads that saved string
 * back and sends the parsed IDs in a service-on request. The saved string carries state from one
 * emergency event to the next, and nothing happens unless an account number is stored.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.EmergencyConstantsRef;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.util.ArrayList;

public class EmEventListener extends BroadcastReceiver {
	private static final String TAG = "EmEventListener";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			ELog.i("action : "+intent.getAction(), TAG);

			if (EmergencyConstantsRef.EMERGENCY_STATE_CHANGED.equals(intent.getAction())) {
				
				// A missing reason is -1, which matches neither handled mode, so the event changes
				// nothing.
				int reason = intent.getIntExtra("reason", -1);
				ELog.i("reason = "+reason, TAG);

				String accountNumber = CommonPref.getString("add_account_number", "");
				if(accountNumber.length() > 0) {
					if (reason == EmergencyConstantsRef.MODE_ENABLING) {	
						String sids = EnhancedAccountWrapper.getSIDs(SimUtil.getAccountIMSI(context));
						ELog.i("sids = "+sids, TAG);
	
						// Saved before the services are turned off so the disabled branch can
						// later turn exactly these IDs back on.
						CommonPref.putString("em_sids", sids);
	
						ArrayList<Integer> sidList = CommonUtils.convertToArrayList(sids); 
						ELog.i("sidList : "+TextUtils.join(",", sidList.toArray(new Integer[0])), TAG);
	
						Intent i = new Intent();
						i.setAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
						i.putIntegerArrayListExtra("service_id_list",sidList);
						EnhancedAccountWrapper.disableService(CommonApplication.getContext(), i);

					} else if (reason == EmergencyConstantsRef.MODE_DISABLED) {
	
						// The null and length check below skips the service-on request when the
						// saved string yields no IDs.
						String sids = CommonPref.getString("em_sids", "[]");
	
						int[] result = CommonUtils.convertToIntArray(sids);
						
						if(result != null && result.length > 0) {
							ArrayList<Integer> sidList = new ArrayList<Integer>();
							// Boxes each int into the list because the intent extra takes an
							// ArrayList<Integer>.
							for(int sid : result) {
								sidList.add(sid);
							}
							ELog.i("sidList : "+TextUtils.join(",", sidList.toArray(new Integer[0])), TAG);
	
							Intent i = new Intent();
							i.setAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
							i.putIntegerArrayListExtra("service_id_list",sidList);
							EnhancedAccountWrapper.enableService(CommonApplication.getContext(), i);
						}
					}
				}
			}
		}
	}
}
