/*
 * Holds one framed message from the chat server: a version byte, a message type code and the raw
 * payload bytes, as built by SocketChannel.read. The public constants are the type codes, grouped
 * in pairs of an even code and the odd code after it. Codes 4, 5 and 42 to 45 have no constant.
 * sMsgType turns a code into a readable name for logging.
 */
package com.samsung.android.coreapps.chat.server.message;

import java.util.Arrays;

public class ServerMessage {


    /**
     * Each pair is an even code followed by its counterpart one higher, e.g. ChatRequest 10 and
     * ChatReply 11, or IsTyping 36 and TypingUpdated 37.
     */
    public static final int ChannelAuthRequest = 0;
    public static final int ChannelAuthReply = 1;
    public static final int ClientEcho = 2;
    public static final int ClientEchoReply = 3;
    public static final int CurrentTimeRequest = 6;
    public static final int CurrentTimeReply = 7;
    public static final int CreateChatroomRequest = 8;
    public static final int CreateChatroomReply = 9;
    public static final int ChatRequest = 10;
    public static final int ChatReply = 11;
    public static final int AllowChatRequest = 12;
    public static final int AllowChatReply = 13;
    public static final int GetAllUnreadMessageRequest = 14;
    public static final int GetAllUnreadMessageReply = 15;
    public static final int ForwardOnlineMessage = 16;
    public static final int ForwardOnlineMessageReply = 17;
    public static final int ForwardUnreadMessage = 18;
    public static final int ForwardUnreadMessageReply = 19;
    public static final int ReadMessageRequest = 20;
    public static final int ReadMessageReply = 21;
    public static final int EndChatRequest = 22;
    public static final int EndChatReply = 23;
    public static final int InviteRequest = 24;
    public static final int InviteReply = 25;
    public static final int RemoveMemberRequest = 26;
    public static final int RemoveMemberReply = 27;
    public static final int ChangeOwnerRequest = 28;
    public static final int ChangeOwnerReply = 29;
    public static final int ChangeChatroomMetaRequest = 30;
    public static final int ChangeChatroomMetaReply = 31;
    public static final int SubscribeTypingStatus = 32;
    public static final int SubscribeTypingStatusReply = 33;
    public static final int UnsubscribeTypingStatus = 34;
    public static final int UnsubscribeTypingStatusReply = 35;
    public static final int IsTyping = 36;
    public static final int TypingUpdated = 37;
    public static final int RecallMessageRequest = 38;
    public static final int RecallMessageReply = 39;
    public static final int DestroyChatroomRequest = 40;
    public static final int DestroyChatroomReply = 41;
    public static final int UnsealMessageRequest = 46;
    public static final int UnsealMessageReply = 47;

    /**
     * The first header byte, which is exposed through getEncType.
     */
    private final int mVersion;
    /**
     * The second header byte, read as a signed Java byte, so its value lies in -128 to 127.
     */
    private final int mMsgType;
    /**
     * The payload array is kept as passed in, without copying, so changes the caller makes to it
     * are visible here.
     */
    private final byte mPayload[];

    /**
     * Indexed by type code. Positions without a known type hold placeholder names so that every
     * later name stays at its own index; e.g. index 46 must remain UnsealMessageRequest. The 48
     * entries cover codes 0 to 47.
     */
    private static final String[] sMsgType = {
            "ChannelAuthRequest",            //0
            "ChannelAuthReply",            //1
            "ClientEcho",            //2
            "ClientEchoReply",            //3
            "4 Unknown",            //4
            "5 Unknown",            //5
            "CurrentTimeRequest",            //6
            "CurrentTimeReply",            //7
            "CreateChatroomRequest",            //8
            "CreateChatroomReply",            //9
            "ChatRequest",            //10
            "ChatReply",            //11
            "AllowChatRequest",            //12
            "AllowChatReply",            //13
            "GetAllUnreadMessageRequest",            //14
            "GetAllUnreadMessageReply",            //15
            "ForwardOnlineMessage",            //16
            "ForwardOnlineMessageReply",            //17
            "ForwardUnreadMessage",            //18
            "ForwardUnreadMessageReply",            //19
            "ReadMessageRequest", //20
            "ReadMessageReply", //21
            "EndChatRequest", //22
            "EndChatReply", //23
            "InviteRequest", //24
            "InviteReply", //25
            "RemoveMemberRequest", //26
            "RemoveMemberReply", //27
            "ChangeOwnerRequest", //28
            "ChangeOwnerReply", //29
            "ChangeChatroomMetaRequest", //30
            "ChangeChatroomMetaReply", //31
            "SubscribeTypingStatus", //32
            "SubscribeTypingStatusReply", //33
            "UnSubscribeTypingStatus", //34
            "UnSubscribeTypingStatusReply", //35
            "IsTyping", // 36
            "TypingUpdated", // 37
            "RecallMessageRequest", // 38
            "RecallMessageReply", // 39
            "DestroyChatroomRequest", // 40
            "DestroyChatroomReply", // 41
            "Unknown", // 42
            "Unknown", // 43
            "Unknown", // 44
            "Unknown", // 45
            "UnsealMessageRequest", // 46
            "UnsealMessageReply", // 47
    };

    /**
     * Looks the name up by index with no bounds check, so a code outside 0 to 47, such as a
     * negative type byte, throws ArrayIndexOutOfBoundsException.
     */
    public static String getMsgTypeStr(int i) {
        return sMsgType[i];
    }

    /**
     * Returns the version byte from the frame header.
     */
    public int getEncType() {
        return mVersion;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public int getMsgType() {
        return mMsgType;
    }

    /**
     * Arguments are stored without validation; on the read path, SocketChannel.read has already
     * capped the payload size.
     */
    public ServerMessage(int version, int msgType, byte[] payload) {
        this.mVersion = version;
        this.mMsgType = msgType;
        this.mPayload = payload;
    }

    /**
     * Prints the whole payload byte by byte through Arrays.toString, so a large message produces a
     * long string.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ServerMessage").append(", mVersion=").append(mVersion)
                .append(", mPayload=").append(Arrays.toString(mPayload))
                .append(", mMsgType=").append(mMsgType)
                .append("]");
        return builder.toString();
    }
}
