package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import java.util.ArrayList;

/**
 * @hide <br />
 * It is used to request sending a message to a list of recipients.
 */
public class MessageShareRequest {

    private ArrayList<MessageShareRecipientData> recipientList;


    private String message;

    private GcmType gcmPriority;

    /**
     * Gets the list of recipients containing name, mobile number pairs
     */
    public ArrayList<MessageShareRecipientData> getRecipientList() {
        return recipientList;
    }

    /**
     * Set recipient list
     *
     * @param recipientList set list of multiple recipients containing name, mobile number pair
     */
    public void setRecipientList(ArrayList<MessageShareRecipientData> recipientList) {
        // Only the reference is stored, so later changes the caller makes to the list show through
        // this request.
        this.recipientList = recipientList;
    }

    /**
     * Gets the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set the message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Get the gcm priority {@link GcmType}
     * {By Default NORMAL}
     */
    public GcmType getGcmPriority() {
        // A null priority, whether never set or set explicitly, reads as NORMAL. The field itself
        // stays null.
        return (null != gcmPriority) ? gcmPriority : GcmType.NORMAL;
    }

    /**
     * Set the gcm priority {@link GcmType}
     *
     * @param gcmPriority gcm priority type
     */
    public void setGcmPriority(GcmType gcmPriority) {
        this.gcmPriority = gcmPriority;
    }
}
