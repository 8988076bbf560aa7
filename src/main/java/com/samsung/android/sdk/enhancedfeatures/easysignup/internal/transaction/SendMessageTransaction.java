/*
 * Sends a push notification request to a server through a small state machine running on the main
 * looper. sendMessage converts the public request into a PushMessageRequest, builds a StateHandler
 * that starts in IdleState, and posts one message carrying the intent extras. IdleState checks the
 * SIM, the converted request and a stored DUID for the IMSI, then moves either to SendMessageState
 * or to ResultState. SendMessageState fires the request in enter and handles the replies: success,
 * an error, or a re-login after a bad access token. ResultState reports a non-zero mErrorCode as
 * an error, while a successful send is reported earlier by sendResult. mErrorCode, mImsi and
 * mMsgRequest are shared by all three states.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccountMessageRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.io.PushMessageRequest;
import com.samsung.android.sdk.ssf.account.io.PushMessageResponse;
import com.samsung.android.sdk.ssf.account.io.ReceiverInfo;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.util.ArrayList;

public class SendMessageTransaction implements TokenValue{
	private  final String TAG = SendMessageTransaction.class.getSimpleName();

    /**
     * Each transaction object creates its three states once, and each sendMessage call wires them
     * into a new handler.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mSendMessageState = new SendMessageState();; 
    private HandlerState mResultState = new ResultState();
    
    private StateHandler mStHandler;
    private Context mContext; 
    private EnhancedAccountMessageListener mListener;

    private String mImsi = null;
    /**
     * -1 means a generic failure, 0 means the push went through, and any other value is a SIM,
     * authentication or server result code.
     */
    private int mErrorCode = -1;
    
    private PushMessageRequest mMsgRequest;
    
    public class IdleState extends HandlerState {

        @Override
        protected void processMessage(Message message) {
        	// The SIM is checked first, so a missing SIM is reported as SIM_STATE_ABSENT even when
        	// the request is also invalid.
        	if(!SimUtil.isImsiAvailable()) {
        		mErrorCode = EnhancedAccountErrorCodes.SIM_STATE_ABSENT;
        		// The message is deferred before each transition so that the next state still has
        		// an event to act on.
        		mStHandler.deferMessage(message);
        		mStHandler.transTo(mResultState);
        		return;
        	}
        	
        	// mMsgRequest is null when getSSFPushMessage rejected the input, which happens when
        	// there is no push message or no receivers.
        	if(mMsgRequest == null) {
        		ELog.d("Invalid EnhancedPushMessage Object...", TAG);
        		mErrorCode = -1;
        		mStHandler.deferMessage(message);
           		mStHandler.transTo(mResultState);
        		return;
        	}
      
        	Bundle data = message.getData(); 
        	mImsi = data.getString("imsi");
        	// If the intent carried no imsi extra, the device's current SIM IMSI is used instead.
        	if(mImsi == null) {
        		mImsi = SimUtil.getIMSI();
        	} 
        	
        	String duid = AccountDBMgr.getDuid(mImsi);
			// An empty stored DUID for this IMSI means the device is not registered, so no request
			// is sent.
			if(TextUtils.isEmpty(duid)) {
				mErrorCode = EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE;
				mStHandler.deferMessage(message);
				mStHandler.transTo(mResultState);
			} else {
				mStHandler.deferMessage(message);
				mStHandler.transTo(mSendMessageState);
			}
        }
    };
    
    public class SendMessageState extends HandlerState {

        @Override
        protected void enter(Message msg) {
        	// The push is sent as soon as this state is entered, tagged TOKEN_SEND_PUSH_MESSAGE so
        	// that processMessage can match the reply.
        	msg.getData(); 
        	// Send the push message request to the server.
        	EasySignUpServiceManager mgr = new EasySignUpServiceManager(mContext);
            mgr.SendMessage("PUSH", mMsgRequest, TOKEN_SEND_PUSH_MESSAGE,
                    mStHandler);
		}

		@Override
        protected void processMessage(Message message) {
            ELog.i("ServiceOnState received : " + message.what, TAG);
            switch (message.what) {
            // TOKEN_LOGIN comes back through the Messenger handed to LoginTransaction in the
            // TOKEN_ERROR case. When arg1 is 0, the same request is sent again. Otherwise
            // mErrorCode keeps its earlier value, -1 unless something set it, and ResultState
            // reports that value.
            case TOKEN_LOGIN: {
            	// Retry the push request on success, otherwise finish.
            	if(message.arg1 == 0) {
            		EasySignUpServiceManager mgr = new EasySignUpServiceManager(mContext);
            		mgr.SendMessage("PUSH", mMsgRequest, TOKEN_SEND_PUSH_MESSAGE,
            				mStHandler);
            	} else {
            		mStHandler.transTo(mResultState);
            	}
            	break;
            }
            
            case TOKEN_SEND_PUSH_MESSAGE: {
            	ELog.i("service on", TAG);
            	PushMessageResponse resp = (PushMessageResponse) message.obj;
            	// Setting 0 before moving to ResultState stops ResultState from reporting a
            	// second, error callback; sendResult already delivers either success or -1 itself.
            	mErrorCode = 0;
            	
            	sendResult(resp);
                mStHandler.transTo(mResultState);
            	
            	break;
            }
            
            case TOKEN_ERROR:
               	SsfResult errorResp = (SsfResult) message.obj;
               	// A bad access token starts a re-login instead of failing, and the machine stays
               	// in this state until TOKEN_LOGIN arrives. Any other server code becomes the error
               	// reported by ResultState.
               	if(errorResp.resultCode == AccountServerResultCode.BAD_ACCESS_TOKEN) {
        	      	Intent it = new Intent();		      
			      	it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
			      	it.putExtra("extra_cb_handler", new Messenger(mStHandler));
			      	it.putExtra("accessToken", AccountDBMgr.getAccessToken(mImsi));
	 		        LoginTransaction loginTransaction = new LoginTransaction();
		 		    loginTransaction.login(mContext, it);
        		} else {
        			mErrorCode = errorResp.resultCode;
        			mStHandler.transTo(mResultState);
        		}
            	break;
            	
            default:
                // Messages this state does not handle are deferred rather than dropped.
                mStHandler.deferMessage(message);
                break;
            }
        }
    };
    
    public class ResultState extends HandlerState {
        
        @Override
        protected void processMessage(Message message) {
  		// Only failures are reported here; a successful send has already reached the listener
  		// through sendResult.
  		if(mErrorCode != 0) {
        		mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
        	}
        }
    };
    
    /**
     * Each call resets mErrorCode to -1 and builds a new handler and request. When there is no
     * intent, the -1 error is posted, so the listener is called after this method returns rather
     * than inside it.
     */
    public void sendMessage(Context context, Intent intent, EnhancedAccountMessageRequest messageRequest, EnhancedAccountMessageListener listener) {
    	mErrorCode = -1;
	    mContext = context;
	    mStHandler = new StateHandler(context.getMainLooper(), TAG);
	    mStHandler.setInitialState(mIdleState);
	    mListener = listener;
	    
	    // This may be null; IdleState turns a null request into error -1.
	    mMsgRequest = getSSFPushMessage(messageRequest);
	    if (intent != null) {
	    	Message msg = obtainEventMessage(intent);
	    	if(msg != null) {
	    		mStHandler.sendMessage(msg);
	    	} else {
	    		CommonApplication.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				if(mListener != null) {
	    					mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
	    				}
	    			}
	    		});
	    	}
	    } else {
	    	CommonApplication.post(new Runnable() {
    			@Override
    			public void run() {
    				if(mListener != null) {
    					mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
    				}
    			}
    		});
	    }
	    
	}
   
	/**
	 * The event always has what set to 0 and carries the intent's extras as its data. The action
	 * is only logged.
	 */
	private Message obtainEventMessage(Intent intent) {
		Message msg = mStHandler.obtainMessage();
		
		String action = intent.getAction();
		ELog.i("action = " + action, TAG);
        msg.what = 0; 
		
        msg.setData(intent.getExtras());
        
		return msg;
	}
	
	@SuppressWarnings("unused")
	private void mergeSidList(ArrayList<Integer> arrayList, Intent intent) {
		if(intent.hasExtra("service_id_list")) {
			ArrayList<Integer> extraList = intent.getIntegerArrayListExtra("service_id_list");
			
			if(extraList == null) {
				ELog.e("invalid extra service id list", TAG);
				return;
			}
			
			for(int sid : extraList) {
				if(!arrayList.contains(sid)) {
					arrayList.add(sid);
				}
			}
		} else if(intent.hasExtra("service_id")){
			int sid = intent.getIntExtra("service_id", -1);
			
			if(sid != -1 && !arrayList.contains(sid)) {
				arrayList.add(sid);
			}
		}
	}
		
	/**
	 * Maps the public request onto the transport request with the fixed message type "noti".
	 * Returns null when there is no push message or the receiver array is null or empty. For
	 * example, two receivers become two ReceiverInfo entries holding each receiver's ccc and phone
	 * number.
	 */
	public PushMessageRequest getSSFPushMessage(EnhancedAccountMessageRequest messageRequest) {
		PushMessageRequest request = new PushMessageRequest();
		request.setTargetSid(messageRequest.getTargetSid());
		EnhancedAccountMessageRequest.PushMessage msg = messageRequest.getPushMessage();
		if(msg != null) {
			request.setPushMessage(new PushMessageRequest.PushMessage("noti", msg.getTitle(), msg.getDescription(), msg.getPackage(), msg.getUrl(), msg.getOpenType(), msg.getImageUrl(), msg.getExternalFields()));
		
			EnhancedAccountMessageRequest.ReceiverInfo[] receiver_info = messageRequest.getReciverInformation(); 
			if(receiver_info != null && receiver_info.length > 0) {
				ReceiverInfo[] pushReceiverInfo = new ReceiverInfo[receiver_info.length];
				int i = 0;
				for(EnhancedAccountMessageRequest.ReceiverInfo item : receiver_info) {
					pushReceiverInfo[i++] = new ReceiverInfo(item.getCcc(), item.getPhoneNumber()); 				 
				}			
				request.setReciverInformation(pushReceiverInfo);
			} else {
				request = null;
			}
		} else {
			request = null;
		}
			
		return request;
	}
	
	public void sendResult(PushMessageResponse resp) {
		// A null response is reported as error -1. Otherwise the per-receiver status fields st and
		// rmsg are copied, and the blocking hours are set even when the receiver list is empty.
		if(resp != null) {
			EnhancedAccountMessageResponse messageResponse = new EnhancedAccountMessageResponse();
			
			ReceiverInfo.ReceiverInfoResp[] receiverresp = resp.getReciverInformation();
			if(receiverresp != null && receiverresp.length > 0) {
				EnhancedAccountMessageResponse.ReceiverInfo[] receiverInfos = new EnhancedAccountMessageResponse.ReceiverInfo[receiverresp.length];
				int i = 0;
				for(ReceiverInfo.ReceiverInfoResp response : receiverresp) {
					receiverInfos[i++] = new EnhancedAccountMessageResponse.ReceiverInfo(response.getCcc(), response.getPhoneNumber(), response.st, response.rmsg);					
				}
				
				messageResponse.setReciverInformation(receiverInfos);
			} else {
				ELog.d("ReceiverInfo in response was null", TAG);
			}
			
			messageResponse.setLeftBlockingHour(resp.getLeftBlockingHour());
			
			mListener.onSuccess(messageResponse);
		} else {
			mListener.onError(new EnhancedAccountErrorResponse(-1, null));
		}
	}
}
