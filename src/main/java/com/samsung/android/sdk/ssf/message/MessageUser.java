/*
 * Looks up users through the service server in both directions: getDuid sends a list of MSISDN
 * strings, and getMsisdn sends a list of long DUIDs. Both throw IllegalArgumentException on a null
 * listener, then wrap that listener in a ServiceServerResponseListener and delegate to
 * ServiceServerProtocol with roomId and privateData.
 */
package com.samsung.android.sdk.ssf.message;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.message.server.ServiceServerProtocol;
import com.samsung.android.sdk.ssf.message.server.ServiceServerResponseListener;

import java.util.ArrayList;

public class MessageUser {

    public static void getDuid(SsfClient ssfClient, int roomId,
            ArrayList<String> msisdn, SsfListener ssfListener,
            final Object privateData) throws IllegalArgumentException {
        if (ssfListener == null) {
            throw new IllegalArgumentException("Invalid listener.");
        }

        // A new wrapper is made on every call, so each request reports to its own listener.
        // privateData is passed through as given.
        ServiceServerResponseListener responseListener = new ServiceServerResponseListener(
                ssfListener);
        ServiceServerProtocol.sendGetDuidRequest(ssfClient, roomId, msisdn,
                responseListener, privateData);
    }

    public static void getMsisdn(SsfClient ssfClient, int roomId,
            ArrayList<Long> duid, SsfListener ssfListener,
            final Object privateData) throws IllegalArgumentException {
        if (ssfListener == null) {
            throw new IllegalArgumentException("Invalid listener.");
        }

        ServiceServerResponseListener responseListener = new ServiceServerResponseListener(
                ssfListener);
        ServiceServerProtocol.sendGetMsisdnRequest(ssfClient, roomId, duid,
                responseListener, privateData);
    }
}
