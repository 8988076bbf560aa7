/*
 * Carries a message id, a sent time and a receiver string through a Parcel. The Parcel constructor
 * delegates to readFromParcel, which mirrors writeToParcel's order, and DeliveryAckData reuses
 * that path.
 */
package com.samsung.android.coreapps.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Read acknowledgement of one sent message: its id and sent time, and who read it (receiver
 * MSISDN).
 */
public class AnswerBackData implements Parcelable
{
    public long msgId;
    public long sentTime;
    public String receiver;

    /**
     * This CREATOR only builds AnswerBackData; DeliveryAckData declares its own so its parcels
     * come back as the subclass.
     */
    public static final Creator<AnswerBackData> CREATOR = new Creator<AnswerBackData>()
    {

        public AnswerBackData createFromParcel(Parcel in)
        {
            return new AnswerBackData(in);
        }

        public AnswerBackData[] newArray(int size)
        {
            return new AnswerBackData[size];
        }
    };

    public AnswerBackData(Parcel in)
    {
        readFromParcel(in);
    }

    public AnswerBackData()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes (long, long, string), so a change on one side alone
     * shifts every later field; it is protected so subclasses parse through it.
     */
    protected void readFromParcel(Parcel in)
    {
        msgId = in.readLong();
        sentTime = in.readLong();
        receiver = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(msgId);
        out.writeLong(sentTime);
        out.writeString(receiver);
    }
}
