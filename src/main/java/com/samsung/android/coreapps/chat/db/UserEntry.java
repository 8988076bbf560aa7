/*
 * Holds an msisdn, a numeric duid and an availability flag as public mutable fields.
 */
package com.samsung.android.coreapps.chat.db;

public class UserEntry {
    public String msisdn;
    public long duid;
    public boolean available = true;

    public UserEntry(String msisdn, long duid, boolean available) {
        this.msisdn = msisdn;
        this.duid = duid;
        this.available = available;
    }

    @Override
    public String toString() {
        // Joins the fields with semicolons, for example "123;45;true"; a null msisdn prints as
        // "null".
        return new StringBuilder()
            .append(msisdn).append(';')
            .append(duid).append(';')
            .append(available)
            .toString();
    }
}
