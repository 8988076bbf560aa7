/*
 * Holds a tfa_msisdn string, a list of integer service ids and an authType string. The
 * two-argument constructor leaves authType null. The list is kept and returned as the same
 * reference, so a change made through getServiceIds is seen by every caller holding this object.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.ArrayList;

public class EnhancedAccountRegisteredServiceInfo {

    private String tfa_msisdn;
    private ArrayList<Integer> service_ids;
    private String authType;

    public EnhancedAccountRegisteredServiceInfo(String tfa_msisdn, ArrayList<Integer> ids) {
        service_ids = ids;
        this.tfa_msisdn = tfa_msisdn;
    }

    public EnhancedAccountRegisteredServiceInfo(String tfa_msisdn, ArrayList<Integer> ids, String authType) {
        this.authType = authType;
        service_ids = ids;
        this.tfa_msisdn = tfa_msisdn;
    }

    public String get2faMsisdn() {
        return tfa_msisdn;
    }

    public ArrayList<Integer> getServiceIds() {
        return service_ids;
    }

    public String getAuthType() {
        return authType;
    }
}
