/*
 * Parcelable holder for an MSISDN with a public key and a sign key, all three strings. They are
 * written and read in the same order, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.samsung.android.coreapps.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class GetPublicKeyData implements Parcelable
{
    public String msisdn;
    public String publickey;
    public String signkey;

    public static final Creator<GetPublicKeyData> CREATOR = new Creator<GetPublicKeyData>()
    {

        public GetPublicKeyData createFromParcel(Parcel in)
        {
            return new GetPublicKeyData(in);
        }

        public GetPublicKeyData[] newArray(int size)
        {
            return new GetPublicKeyData[size];
        }
    };

    public GetPublicKeyData(Parcel in)
    {
        readFromParcel(in);
    }

    public GetPublicKeyData()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Order must match writeToParcel: msisdn, publickey, signkey.
     */
    private void readFromParcel(Parcel in)
    {
        msisdn = in.readString();
        publickey = in.readString();
        signkey = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(msisdn);
        out.writeString(publickey);
        out.writeString(signkey);
    }

    /**
     * Log text labels msisdn as msgId, publickey as receiver and signkey as sentTime, so read the
     * output by position.
     */
    public String toString()
    {
        StringBuilder str = new StringBuilder();
        str.append(" GetPublicKeyData :");
        str.append(" msgId=");
        str.append(msisdn);
        str.append(", receiver=");
        str.append(publickey);
        str.append(", sentTime=");
        str.append(signkey);
        return str.toString();
    }
}
