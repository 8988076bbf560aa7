/*
 * Callback for an account-removal request to the account manager. When the removal future resolves
 * true, it broadcasts the easy-signup removed-account action through the context given at
 * construction. A false result sends nothing. Cancellation, authenticator and I/O failures are
 * only printed, so the caller gets no signal that they happened.
 */
package com.samsung.android.coreapps.easysignup.authenticator;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.easysignup.util.ELog;

import java.io.IOException;

public class RemoveAccountCallback implements AccountManagerCallback<Boolean> {
	
	public static final String TAG = RemoveAccountCallback.class.getSimpleName();
	/**
	 * Only used to send the broadcast, so it must be a context able to call sendBroadcast.
	 */
	protected Context mContext;
	public RemoveAccountCallback(Context context){
		mContext = context;
	}
	
	@Override
	public void run(AccountManagerFuture<Boolean> arg) {
		try {
			ELog.i(" RemoveAccountCallback - run() ", TAG);
			if(arg.getResult()) {

			    // Announce the removed account, also to stopped packages
				Intent start = new Intent("com.samsung.android.coreapps.easysignup.ACTION_ESU_REMOVED_ACCOUNT");
				start.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mContext.sendBroadcast(start);
			}
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

}
