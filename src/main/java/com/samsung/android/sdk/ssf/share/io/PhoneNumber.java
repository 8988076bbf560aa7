/*
 * A recipient entry made of a country code, a number and an update type. Both constructors reject
 * a null or empty code or number. Only the three-argument constructor sets update_type, and only
 * to 0 or 1, so the two-argument form leaves it at 0; the setters skip every check.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

/**
 * Holds information regarding to phone numbers, to be added to_list, so those recipients will be
 * able to access the content
 */
public class PhoneNumber {
    /**
     * Package-private, so other classes in this package can read the fields directly.
     */
    String to_ccc;

    String to_number;

    long update_type;

    public PhoneNumber(String ccc, String number) {
        if (TextUtils.isEmpty(ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        }
        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }
        this.to_ccc = ccc;
        this.to_number = number;
    }

    public PhoneNumber(String ccc, String number, long updateType) {
        if (TextUtils.isEmpty(ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        }
        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }
        // Narrower than ContentForUpdate, which accepts 0 to 2; a value of 2 is rejected here.
        if (updateType < 0 || updateType > 1) {
            throw new IllegalArgumentException("Invalid update type");

        }
        this.update_type = updateType;
        this.to_ccc = ccc;
        this.to_number = number;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PhoneNumber{");
        sb.append("to_ccc='").append(to_ccc).append('\'');
        sb.append(", to_number='").append(to_number).append('\'');
        // update_type is printed inside quotes although it is a number, for example
        // update_type='1'.
        sb.append(", update_type='").append(update_type).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getTo_ccc() {
        return to_ccc;
    }

    public void setTo_ccc(String to_ccc) {
        this.to_ccc = to_ccc;
    }

    public String getTo_number() {
        return to_number;
    }

    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }

    public long getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(long update_type) {
        this.update_type = update_type;
    }
}
