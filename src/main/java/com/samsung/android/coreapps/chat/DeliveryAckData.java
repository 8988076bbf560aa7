package com.samsung.android.coreapps.chat;

import android.os.Parcel;

/**
 * Delivery acknowledgement of one sent message: the same fields as a read acknowledgement.
 */
public class DeliveryAckData extends AnswerBackData
{
    public static final Creator<DeliveryAckData> CREATOR = new Creator<DeliveryAckData>()
    {

        public DeliveryAckData createFromParcel(Parcel in)
        {
            return new DeliveryAckData(in);
        }

        public DeliveryAckData[] newArray(int size)
        {
            return new DeliveryAckData[size];
        }
    };

    public DeliveryAckData(Parcel in)
    {
        super(in);
    }

    public DeliveryAckData()
    {
    }
}
