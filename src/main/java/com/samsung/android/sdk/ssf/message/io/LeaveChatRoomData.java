package com.samsung.android.sdk.ssf.message.io;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is model class of leave chat room data. <br>
 * This class implements {@link Parcelable} interface to over inter process communications.
 * @see Parcelable
 */
public class LeaveChatRoomData implements Parcelable {
    /**
     * Named values for denyInvitation. The field is a plain int, so any other number is stored
     * unchanged.
     */
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;

    /*
     * Deserialization of the object. You have to implement a static final field called CREATOR that
     * is an object implementing the Parcelable.Creator interface. The return type of the methods in
     * this class is on the creator intention class type itself.
     */
    public static final Creator<LeaveChatRoomData> CREATOR = new Creator<LeaveChatRoomData>() {

        @Override
        public LeaveChatRoomData createFromParcel(Parcel source) {
            LeaveChatRoomData object = new LeaveChatRoomData(source);
            return object;
        }

        @Override
        public LeaveChatRoomData[] newArray(int size) {
            return new LeaveChatRoomData[size];
        }

    };

    public String chatRoomId;

    public int denyInvitation;

    public LeaveChatRoomData(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Leaves chatRoomId null and denyInvitation 0, which equals FALSE_VALUE.
     */
    public LeaveChatRoomData() {
    }

    public LeaveChatRoomData(String chatRoomId, int denyInvitation) {
        this.chatRoomId = chatRoomId;
        this.denyInvitation = denyInvitation;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     */
    @Override
    public int describeContents() {
        // Only a string and an int are written, so no special contents are flagged.
        return 0;
    }

    /** Recreate object from Parcel */
    private void readFromParcel(Parcel in) {
        // Read order must match writeToParcel: string first, then int. Changing one side alone
        // makes every field read wrong.
        this.chatRoomId = in.readString();
        this.denyInvitation = in.readInt();
    }

    /**
     * Flatten this object in to a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.chatRoomId);
        dest.writeInt(this.denyInvitation);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" LeaveChatRoomData : chatRoomId=").append(chatRoomId).append(", denyInvitation=")
                .append(this.denyInvitation);

        return sb.toString();
    }
}
