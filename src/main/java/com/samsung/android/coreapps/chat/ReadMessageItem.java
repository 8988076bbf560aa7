/*
 * Moves one read-message record (id, type, sender number, sent time) through a Parcel, with the
 * Parcel constructor delegating to readFromParcel.
 */
package com.samsung.android.coreapps.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last message read in a room, sent with ACTION_READ_CHAT_REQUEST.
 */
public class ReadMessageItem implements Parcelable
{
    public long msgId;
    public int msgType;
    public String senderMsisdn;
    public long sentTime;

    public static final Creator<ReadMessageItem> CREATOR = new Creator<ReadMessageItem>()
    {

        public ReadMessageItem createFromParcel(Parcel in)
        {
            return new ReadMessageItem(in);
        }

        public ReadMessageItem[] newArray(int size)
        {
            return new ReadMessageItem[size];
        }
    };

    public ReadMessageItem(Parcel in)
    {
        readFromParcel(in);
    }

    public ReadMessageItem()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Private, so no subclass can reuse it. The read order long, int, string, long must match
     * writeToParcel, and a new field has to take the same slot on both sides or every later value
     * is read wrongly.
     */
    private void readFromParcel(Parcel in)
    {
        msgId = in.readLong();
        msgType = in.readInt();
        senderMsisdn = in.readString();
        sentTime = in.readLong();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(msgId);
        out.writeInt(msgType);
        out.writeString(senderMsisdn);
        out.writeLong(sentTime);
    }
}
