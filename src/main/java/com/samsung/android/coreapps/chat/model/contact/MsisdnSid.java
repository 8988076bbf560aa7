/*
 * Holds an msisdn and a sid together; the constructor sets both public fields, and neither value
 * is checked for null.
 */
package com.samsung.android.coreapps.chat.model.contact;

public class MsisdnSid {
    public String msisdn;
    public String sid;

    public MsisdnSid(String msisdn, String sid) {
        this.msisdn = msisdn;
        this.sid = sid;
    }
}
