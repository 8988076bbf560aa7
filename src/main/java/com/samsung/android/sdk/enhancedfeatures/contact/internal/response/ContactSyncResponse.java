/*
 * Holds a contact sync outcome as a result code plus an optional error message.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.response;

public class ContactSyncResponse {

    public int resultCode;
    public String errorMessage;

    public ContactSyncResponse(int resultCode, String errorMessage) {
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
    }
}
