/*
 * Offers three static calls for key handling in a message room: getKey asks for keys tied to a
 * sender, setPublicKey uploads a PublicKeySet, and getPublicKey asks for public keys of a list of
 * long DUIDs. Each call first rejects a null listener with IllegalArgumentException. It then wraps
 * the caller's SsfListener in a new ServiceServerResponseListener and passes everything,
 * privateData included, to the matching ServiceServerProtocol request method. No state is kept
 * between calls, and the outcome reaches the caller later through the listener.
 */
package com.samsung.android.sdk.ssf.message;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.server.ServiceServerProtocol;
import com.samsung.android.sdk.ssf.message.server.ServiceServerResponseListener;

import java.util.ArrayList;

public class MessageSecurity {

    public static void getKey(SsfClient ssfClient, int roomId, String senderDuid,
            boolean exchange, SsfListener ssfListener, final Object privateData)
            throws IllegalArgumentException {
        // The listener check runs first, so a null listener fails at once and no request is sent.
        // The other arguments, ssfClient included, are passed on without checks.
        if (ssfListener == null) {
            throw new IllegalArgumentException("Invalid listener.");
        }

        ServiceServerResponseListener responseListener = new ServiceServerResponseListener(
                ssfListener);
        ServiceServerProtocol.sendGetKeyRequest(ssfClient, roomId,
                senderDuid, exchange, responseListener, privateData);
    }

    public static void setPublicKey(SsfClient ssfClient, int roomId,
            PublicKeySet publicKeySet, SsfListener ssfListener,
            final Object privateData) throws IllegalArgumentException {
        if (ssfListener == null) {
            throw new IllegalArgumentException("Invalid listener.");
        }

        ServiceServerResponseListener responseListener = new ServiceServerResponseListener(
                ssfListener);
        ServiceServerProtocol.sendSetPublicKeyRequest(ssfClient, roomId,
                publicKeySet, responseListener, privateData);
    }

    public static void getPublicKey(SsfClient ssfClient, int roomId,
            ArrayList<Long> duid, SsfListener ssfListener,
            final Object privateData) throws IllegalArgumentException {
        if (ssfListener == null) {
            throw new IllegalArgumentException("Invalid listener.");
        }

        ServiceServerResponseListener responseListener = new ServiceServerResponseListener(
                ssfListener);
        ServiceServerProtocol.sendGetPublicKeyRequest(ssfClient, roomId, duid,
                responseListener, privateData);
    }
}
