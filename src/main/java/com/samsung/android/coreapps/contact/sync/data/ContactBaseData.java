package com.samsung.android.coreapps.contact.sync.data;

/**
 * A contacts data row in its generic columns (data1, data2, data4).
 */
public class ContactBaseData {

    public String data1;

    public String data2;

    public String data4;

    public void setData1(final String data) {
        data1 = data;
    }

    public void setData2(final String data) {
        data2 = data;
    }

    public void setData4(final String data) {
        data4 = data;
    }
}
