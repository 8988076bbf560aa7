/*
 * Holds the contact list from a service profile response; the field is exposed through
 * getContactList and setContactList.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.List;

public class ServiceProfileResponse {
    protected List<ServiceProfileDetails> cts;

    public List<ServiceProfileDetails> getContactList() {
        return cts;
    }

    public void setContactList(List<ServiceProfileDetails> cts) {
        this.cts = cts;
    }
}
