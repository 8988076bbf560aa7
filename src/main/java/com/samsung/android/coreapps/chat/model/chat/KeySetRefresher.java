/*
 * Fetches the caller's key set from the server and stores it in MessageProfileTable, handling the
 * reply on a background thread. The lazily created single instance owns a HandlerThread whose
 * Looper drives AsyncResponseHandler. start() validates duid and token, packs the duid and service
 * id into a Bundle, and calls getKey with that handler and what 1102. The handler reads the Bundle
 * from msg.getData() and writes the KeySet only when both its key and its channel auth key are
 * present. Failures are only logged, with no retry and no login.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.coreapps.chat.db.MessageProfileTable;
import com.samsung.android.coreapps.chat.json.KeySet;
import com.samsung.android.coreapps.chat.server.service.ServiceRestApi;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;

public class KeySetRefresher {
    private static final String TAG = KeySetRefresher.class.getSimpleName();
    private static KeySetRefresher sInstance = null;

    private static final String KEY_MY_DUID = "key_my_duid";
    private static final String KEY_SVC_ID = "key_svc_id";
    
    private HandlerThread mThread = null;
    private AsyncResponseHandler mAsyncResponseHandler = null;
    
    /**
     * The thread must be started before getLooper() is read, since a HandlerThread has no Looper
     * until it runs; replies are then handled on this thread, not on the caller's.
     */
    private KeySetRefresher() {
        mThread = new HandlerThread("KeySetRefresher");
        mThread.start();
        mAsyncResponseHandler = new AsyncResponseHandler(mThread.getLooper());
    }
    
    public static KeySetRefresher getInstance() {
        if (sInstance == null) {
            sInstance = new KeySetRefresher();
        }
        
        return sInstance;
    }
    
    public void start(String myDuid, String accessToken, int svcId) {
        FLog.d("start. threadId: " + mThread.getThreadId() + ", myDuid: " + myDuid + ", svcId: " + svcId, TAG);

        // Returns without any request when either the duid or the access token is null or empty;
        // the token is only sent, never stored here.
        if (TextUtils.isEmpty(myDuid)) {
            FLog.e("start. Invalid myDuid.", TAG);
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            FLog.e("start. Invalid accessToken.", TAG);
            return;
        }
        
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MY_DUID, myDuid);
        bundle.putInt(KEY_SVC_ID, svcId);
                
        // The Bundle is handed to getKey so the reply handler can tell from msg.getData() which
        // duid and service the keys belong to, with no shared fields between calls.
        ServiceRestApi.getKey(1102, mAsyncResponseHandler, 
                mErrorListener, bundle, Pref.getOrcaProxyServer(), Pref.getGcmRegId(), myDuid, accessToken);
    }

    private class AsyncResponseHandler extends Handler {
        public AsyncResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            FLog.i("handleMessage. msg.what: " + msg.what, TAG);
            FLog.i("handleMessage. threadId: " + mThread.getThreadId() 
                    + ", threadName: " + mThread.getName(), TAG);

            switch (msg.what) {
                case 1102:
                    KeySet keySet = (KeySet) msg.obj;
                    Bundle bundle = msg.getData();
                    
                    String key = keySet.getKey();
                    String channelAuthKey = keySet.getGpbauthkey();
                    // expiredKey is only logged, not required.
                    String expiredKey = keySet.getExpiredkey();

                    FLog.d("handleMessage. hasKey: " + !TextUtils.isEmpty(key) + ", hasChannelAuthKey: "
                            + !TextUtils.isEmpty(channelAuthKey) + ", hasExpiredKey: " + !TextUtils.isEmpty(expiredKey), TAG);

                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(channelAuthKey)) {
                        FLog.e("handleMessage. Invalid KeySet.", TAG);
                        return;
                    }

                    String myDuid = bundle.getString(KEY_MY_DUID);
                    // Falls back to service id 1 when the Bundle lacks KEY_SVC_ID.
                    int svcId = bundle.getInt(KEY_SVC_ID, 1);

                    if (TextUtils.isEmpty(myDuid)) {
                        FLog.e("handleMessage. Invalid myDuid.", TAG);
                        return;
                    }

                    // Runs on the HandlerThread, so the table write stays off the caller's thread.
                    MessageProfileTable.insertOrUpdate(myDuid, svcId, keySet);
                    break;
            }
        }
    }

    /**
     * Logs only: even a 400 with either bad-token fragment starts no login, unlike the duid and
     * msisdn tasks, and nothing is written to MessageProfileTable.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse resp = error.networkResponse;

            FLog.e("onErrorResponse. NetworkResponse: " + resp, TAG);

            if (resp == null) {
                FLog.e("onErrorResponse. Invalid NetworkResponse. [" + error.getMessage() + "]", TAG);
            } else {
                int statusCode = resp.statusCode;
                byte[] data = resp.data;

                if (data == null) {
                    FLog.e("onErrorResponse. Invalid data.", TAG);
                } else {
                    String responseString = new String(data, Charset.defaultCharset());

                    if (resp.statusCode == 400
                            && (responseString.contains("rcode\":4000400112") 
                            || responseString.contains("rmsg\":\"Invalid access_token."))) {
                        FLog.i("onErrorResponse. Bad access token.", TAG);                        
                    } else {
                        FLog.e("onErrorResponse. statusCode: " + statusCode + ", [" + responseString + "]", TAG);
                    }
                }
            }
        }
    };
}
