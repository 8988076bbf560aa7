/*
 * Carries one change to a chat member across Parcel boundaries: an int status code, the member's
 * MSISDN and one extra string. writeToParcel and readFromParcel use the same field order, and
 * CREATOR rebuilds instances through the Parcel constructor. toString gives a one-line dump for
 * logs.
 */
package com.samsung.android.coreapps.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeMemberData implements Parcelable
{
    /**
     * Codes 0 through 6 are meant for status, but nothing in this class checks that status holds
     * one of them.
     */
    public static final int ENTER_VALUE = 0;
    public static final int LEAVE_VALUE = 1;
    public static final int DEREGISTERED_VALUE = 2;
    public static final int CHATROOM_MEMBER_VALUE = 3;
    public static final int ENABLED_VALUE = 4;
    public static final int DISABLED_VALUE = 5;
    public static final int EXPELLED_VALUE = 6;

    /**
     * A string value, separate from the int code DISABLED_VALUE.
     */
    public static final String DISABLED = "DISABLED";

    public int status;
    public String memberMsisdn;
    /**
     * Free-form extra string whose meaning this class does not fix. It may be null, since Parcel
     * strings allow null.
     */
    public String data1;

    public static final Creator<ChangeMemberData> CREATOR = new Creator<ChangeMemberData>()
    {

        public ChangeMemberData createFromParcel(Parcel in)
        {
            return new ChangeMemberData(in);
        }

        public ChangeMemberData[] newArray(int size)
        {
            return new ChangeMemberData[size];
        }
    };

    public ChangeMemberData(Parcel in)
    {
        readFromParcel(in);
    }

    public ChangeMemberData()
    {
    }
    
    public ChangeMemberData(int status, String memberMsisdn, String data1)
    {
        this.status = status;
        this.memberMsisdn = memberMsisdn;
        this.data1 = data1;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads must follow writeToParcel's order (int, string, string). Reordering either side shifts
     * every later field.
     */
    private void readFromParcel(Parcel in)
    {
        status = in.readInt();
        memberMsisdn = in.readString();
        data1 = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(status);
        out.writeString(memberMsisdn);
        out.writeString(data1);
    }
    
    @Override
    public String toString()
    {
        StringBuilder data = new StringBuilder();
        data.append("ChangeMemberData. status: ");
        data.append(status);
        data.append(", memberMsisdn: ");
        data.append(memberMsisdn);
        data.append(", data1: ");
        data.append(data1);

        return data.toString();
    }
}
