/*
 * Asks the account server whether an MSISDN and service id are valid, and reports the outcome to
 * an EnhancedAccountUserListener. isValid builds a worker whose StateHandler starts in IdleState
 * and is sent one message carrying the intent extras. IdleState moves on to IsValidState only when
 * an IMSI is available. IsValidState starts the request through EasySignUpUserManager with the
 * handler as reply target, and sendResult turns the TOKEN_IS_VALID or TOKEN_ERROR reply into a
 * listener call. ResultState then only logs whatever reaches it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.ChildCondition;
import com.samsung.android.sdk.ssf.account.io.IsValidResponse;
import com.samsung.android.sdk.ssf.account.io.PackageInfo;
import com.samsung.android.sdk.ssf.account.io.ServiceCondition;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;

public class IsValidTransaction implements TokenValue{
	private static final String TAG = IsValidTransaction.class.getSimpleName();
	
	public IsValidTransaction() {
		
	}
	/**
	 * is_valid transaction.
	 * The intent extras carry the "msisdn" string and the "sid" int.
	 */
	public void isValid(final Context context, Intent intent, final EnhancedAccountUserListener esListener) {
		// The start id is always 0 here; no reference to the worker is kept, since its constructor
		// posts the first message itself.
		new IsValidWorker(context, intent, 0, esListener);
	}

	private static class IsValidWorker {
		private Context mContext;
		private EnhancedAccountUserListener mListener;
		private StateHandler mStHandler;
		private HandlerState mIdleState = new IdleState();
		private HandlerState mIsValidState = new IsValidState();
		private HandlerState mResultState = new ResultState();
		private String mMsIsdn;
		private int mSID;

		public IsValidWorker(final Context context, final Intent intent, final int startId, EnhancedAccountUserListener esListener) {
			mContext = context;
			mListener = esListener;
			
			// The state machine runs on the context's main looper, and IdleState is set first, so
			// it is the state that receives the extras message posted below.
			mStHandler = new StateHandler(context.getMainLooper(), TAG);
			mStHandler.setInitialState(mIdleState);
			
			Message msg = mStHandler.obtainMessage();
			msg.arg1 = startId;
			msg.setData(intent.getExtras());
			mStHandler.sendMessage(msg);
		}
		
		/**
		 * Converts a handler reply into the public response types; on success message.obj must be
		 * an IsValidResponse, on failure an SsfResult, and with no listener the result is only
		 * logged.
		 */
		private void sendResult(Message message, boolean isSucceed) {
			if(mListener == null) {
				ELog.d("Listener was null", TAG);
			} else if(isSucceed){
				IsValidResponse response = (IsValidResponse)(message.obj);

				/* Fill up the childs */
				ArrayList<EnhancedAccountUserResponse.Child> childs = new ArrayList<EnhancedAccountUserResponse.Child>();
				ChildCondition[] tmpChilds = response.getChild();
				// A null or empty child array gives an empty list, never null; a child whose
				// service array is null still gets a Child entry, with an empty service list.
				if(tmpChilds != null && tmpChilds.length > 0) {
					for(ChildCondition tmp : tmpChilds) {
						ServiceCondition[] tmpSvcs = tmp.getSvc();
						ArrayList<EnhancedAccountUserResponse.ServiceInfo> childSvcs = new ArrayList<EnhancedAccountUserResponse.ServiceInfo>();
						if(tmpSvcs != null) {
							for(ServiceCondition svc : tmpSvcs) {
								childSvcs.add(new EnhancedAccountUserResponse.ServiceInfo(svc.getServiceId(), svc.getcondition()));
							}
						}
						childs.add(new EnhancedAccountUserResponse.Child(tmp.getDuid(), tmp.getDeviceIdx(), childSvcs, tmp.getDeviceTypeValue()));
					}
				}
				/* Fill up the Services registered*/
				ServiceCondition[] tmpSvcs = response.getSvc();
				// Holds the account's top-level services; a null array likewise gives an empty
				// list.
				ArrayList<EnhancedAccountUserResponse.ServiceInfo> childSvcs = new ArrayList<EnhancedAccountUserResponse.ServiceInfo>();
				if(tmpSvcs != null && tmpSvcs.length > 0) {
					for(ServiceCondition tmp : tmpSvcs) {
						childSvcs.add(new EnhancedAccountUserResponse.ServiceInfo(tmp.getServiceId(), tmp.getcondition()));
					}
				}
				/* Fill up the esu_pkg, pkg */
				EnhancedAccountUserResponse.PackageInfo esu_pkg = null;
				EnhancedAccountUserResponse.PackageInfo pkg = null;
				PackageInfo ssfEsu = response.getEsuPkg();
				if(ssfEsu != null) {
					esu_pkg = new EnhancedAccountUserResponse.PackageInfo(ssfEsu.appid, ssfEsu.vc);
				}
				PackageInfo ssfPkg = response.getPkg();
				if(ssfPkg != null) {
					pkg = new EnhancedAccountUserResponse.PackageInfo(ssfPkg.appid, ssfPkg.vc);
				}
				
				/* *Generate the result */
				EnhancedAccountUserResponse esResp = new EnhancedAccountUserResponse(response.getSt(), response.getStatusDescription(), response.getDeviceTypeValue(), childSvcs, childs, esu_pkg, pkg);
				mListener.onSuccess(esResp);
			} else {
				SsfResult errorResp = (SsfResult)(message.obj);
				// Only the result code is passed on; the error description is left null.
				mListener.onError(new EnhancedAccountErrorResponse(errorResp.resultCode, null));
			}
		}

		protected class IdleState extends HandlerState {
			@Override
			protected void processMessage(Message message) {
				// With no SIM the listener gets SIM_STATE_ABSENT right here, and the state machine
				// moves to ResultState, which only logs messages.
				if(SimUtil.isImsiAvailable()) {
					mStHandler.deferMessage(message);
					mStHandler.transTo(mIsValidState);
				} else {
					ELog.w("SIM is not ready", TAG);
					if(mListener != null) {
						mListener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.SIM_STATE_ABSENT, null));						
					}
					mStHandler.deferMessage(message);
					mStHandler.transTo(mResultState);
				}

			}
		}

		protected class IsValidState extends HandlerState {
			@Override
			protected void enter(Message message) {
				// A missing "sid" reads as 0 and a missing "msisdn" as null.
				Bundle bundle = message.getData();
				mMsIsdn = bundle.getString("msisdn");
				mSID = bundle.getInt("sid");
				
				EasySignUpUserManager accountMgr = new EasySignUpUserManager(mContext);
				accountMgr.isValid(mMsIsdn, mSID, TOKEN_IS_VALID, mStHandler); 
			}

			@Override
			protected void processMessage(Message message) {
				switch (message.what) {
					case TOKEN_IS_VALID:{
						ELog.i("isValid processed", TAG);
						sendResult(message, true);
						mStHandler.transTo(mResultState);
						break;
					}
					case TOKEN_ERROR:{
						sendResult(message, false);
						mStHandler.transTo(mResultState);
						break;
					}
					// Replies other than the two tokens are deferred, not dropped.
					default: {
						mStHandler.deferMessage(message);
					}
				}
			}
		}
		
		public class ResultState extends HandlerState {
			@Override
			protected void processMessage(Message message) {
				ELog.d("result state", TAG);
				return;
			}
		}
	}
}
