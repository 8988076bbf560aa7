/*
 * Holds one phone row, reading the number, type and normalized number from the inherited data1,
 * data2 and data4 slots, with the display name kept in its own field.
 */
package com.samsung.android.coreapps.contact.sync.data;

public final class PhoneData extends ContactBaseData {

    public String displayName;

    public void setPhone(final String phone) {
        data1 = phone;
    }

    public String getPhone() {
        return data1;
    }

    public String getType() {
        return data2;
    }

    public String getNormalizedNumber() {
        return data4;
    }

    public void setDisplayName(final String dispName) {
        displayName = dispName;
    }

    public String getDisplayName() {
        return displayName;
    }

}
