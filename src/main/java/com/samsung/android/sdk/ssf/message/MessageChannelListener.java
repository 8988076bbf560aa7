package com.samsung.android.sdk.ssf.message;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.message.io.MessageAck;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;

import java.util.ArrayList;

public interface MessageChannelListener {

    /**
     * Called when the channel is connected to the server.
     */
    public void onConnected();

    /**
     * Called when an error occurs during connection.
     */
    public void onError();

    /**
     * Called when a requested message room is created or failed.
     *
     * @param reqId         holds the unique value associated with the this request.
     * @param msgRoom       holds details of the created message room.
     * @param msgRoomResult holds whether message room is created successfully or not.
     * @param clientData    a bundle of additional client information associated with this request.
     */
    public void onCreateMessageRoom(long reqId, MessageRoom msgRoom, MessageRoomResult msgRoomResult, Bundle clientData);

    /**
     * Called when Users are invited to message room.
     *
     * @param reqId               holds the unique value associated with the this request.
     * @param msgRoomId           identified of chat room.
     * @param membersJoinedToRoom new members to message room.
     * @param ownerDuid           current owner of message room.
     * @param msgRoomResult       holds whether the invitation is successful or not.
     * @param clientData          a bundle of additional client information associated with this request.
     */
    public void onInviteUsersToMessageRoom(long reqId, long msgRoomId, ArrayList<MessageRoom.Member> membersJoinedToRoom, long ownerDuid, MessageRoomResult msgRoomResult, Bundle clientData);


    /**
     * Called when a requested to join identified channel is completed or failed.
     *
     * @param reqId      holds the unique value associated with the this request.
     * @param msgRoom    holds details of the joined message room.
     * @param result     holds whether message room is joined successfully or not.
     * @param clientData a bundle of additional client information associated with this request.
     */
    public void onJoinMessageRoom(long reqId, MessageRoom msgRoom, MessageResult result,
                                  Bundle clientData);

    /**
     * Called when a requested to enter identified channel is completed or failed.
     *
     * @param reqId      holds the unique value associated with the this request.
     * @param msgRoomId  identified of chat room.
     * @param result     holds whether user has entered message room successfully or not
     * @param clientData a bundle of additional client information associated with this request.
     */
    public void onEnterMessageRoom(long reqId, long msgRoomId, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to leave from identified channels is completed or failed.
     *
     * @param reqId          holds the unique value associated with the this request.
     * @param msgRoomIdList  holds identifiers of chat rooms.
     * @param result         holds whether leaving from message room success or not.
     * @param clientData     a bundle of additional client information associated with this request.
     */
    public void onLeaveMessageRooms(long reqId, ArrayList<Long> msgRoomIdList, MessageResult result, Bundle clientData);


    /**
     * Called when a requested to destroy identified channel is completed or failed.
     *
     * @param reqId      holds the unique value associated with the this request.
     * @param msgRoomId  identified of chat room.
     * @param result     holds whether destroying message room successful or not.
     * @param clientData a bundle of additional client information associated with this request.
     */
    public void onDestroyMessageRoom(long reqId, Long msgRoomId, MessageResult result, Bundle clientData);


    /**
     * Called when a requested to change chat room owner is completed or failed.
     *
     * @param reqId        holds the unique value associated with the this request.
     * @param msgRoomId    identified of chat room.
     * @param oldOwnerDuid last owner of message room.
     * @param newOwnerDuid new owner of message room.
     * @param result       holds whether changing owner in message room is successful or not.
     * @param clientData   a bundle of additional client information associated with this request.
     */
    public void onChangeMessageRoomOwner(long reqId, long msgRoomId, long oldOwnerDuid, long newOwnerDuid, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to change chat room title is completed or failed.
     *
     * @param reqId        holds the unique value associated with the this request.
     * @param msgRoomId    identified of chat room.
     * @param msgRoomTitle new title of message room.
     * @param result       holds whether changing title of message room is successful or not.
     * @param clientData   a bundle of additional client information associated with this request.
     */
    public void onChangeMessageRoomTitle(long reqId, long msgRoomId, String msgRoomTitle, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to change chat room message lifetime is completed or failed.
     *
     * @param reqId            holds the unique value associated with the this request.
     * @param msgRoomId        identified of chat room.
     * @param msgLifeTimeInSec new message life time in message room.
     * @param result           holds whether changing message life time in message room is successful or not.
     * @param clientData       a bundle of additional client information associated with this request.
     */
    public void onChangeMessageRoomMsgLifeTime(long reqId, long msgRoomId, int msgLifeTimeInSec, MessageResult result, Bundle clientData);


    /**
     * Called when a requested to send message to message room is completed or failed.
     *
     * @param reqId       holds the unique value associated with the this request.
     * @param msgRoomId   identified of chat room.
     * @param msgInfo     holds the message object associated with this request.
     * @param result      holds whether message is sent successfully or not.
     * @param clientData  a bundle of additional client information associated with this request.
     */
    public void onSendMessage(long reqId, long msgRoomId, MessageInfo msgInfo, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to send timed message to message room is completed or failed.
     *
     * @param reqId              holds the unique value associated with the this request.
     * @param msgRoomId          identified of chat room.
     * @param msgInfo            holds the timed message object associated with this request.
     * @param messageLifeTimeInSecs    message life time.
     * @param result             holds whether message is sent successfully or not.
     * @param clientData         a bundle of additional client information associated with this request.
     */
    public void onSendTimedMessage(long reqId, long msgRoomId, MessageInfo msgInfo, int messageLifeTimeInSecs, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to read message from message room is completed or failed.
     *
     * @param reqId                holds the unique value associated with the this request.
     * @param msgRoomId            identified of chat room.
     * @param lastRmMsgId          identified of last read message.
     * @param lastMsgType          type of last read message.
     * @param lastRmMsgSenderDuid  sender of last read messages
     * @param lastMsgTime          time of read message.
     * @param result               holds whether message is read or not.
     * @param clientData           a bundle of additional client information associated with this request.
     */
    public void onReadMessageUpto(long reqId, long msgRoomId, long lastRmMsgId, MessageInfo.Type lastMsgType, long lastRmMsgSenderDuid, long lastMsgTime, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to read timed message from message room is completed or failed.
     *
     * @param reqId      holds the unique value associated with the this request.
     * @param msgId      identified of message.
     * @param result     holds whether message is read or not.
     * @param clientData a bundle of additional client information associated with this request.
     */
    public void onReadTimedMessage(long reqId, long msgId, MessageResult result, Bundle clientData);

    /**
     * Called when a requested to recall message from message room is completed or failed.
     *
     * @param reqId         holds the unique value associated with the this request.
     * @param msgRoomId     holds the unique value associated with chat room.
     * @param msgId         holds the unique value associated with message.
     * @param msgSendTime   holds message sending time.
     * @param msgResult     holds whether message is recalled successfully or not.
     */
    public void onRecallMessageReply(long reqId, long msgRoomId, long msgId, long msgSendTime,
                                     MessageResult msgResult);

    /**
     * Called when error occurs.
     *
     * @param reqId     holds the Request ID associated with this request.
     * @param errorCode holds the Error code.
     */
    public void onError(long reqId, int errorCode);


    /**
     * Called when message is received in message room.
     *
     * @param msgRoomId   holds the unique value associated with chat room.
     * @param senderDuid  primary identifier of sender of message.
     * @param msgRoomType type of chat room.
     * @param msgInfo     holds the received message object.
     */
    public void onReceiveMessage(long msgRoomId, long senderDuid, MessageRoom.Type msgRoomType, MessageInfo msgInfo);

    /**
     * Called when a message from message room is read.
     *
     * @param msgRoomId  holds ID of the chat room.
     * @param ackList    holds the message ack object when a message from message room is read.
     */
    public void onReceiveMessageRead(long msgRoomId, ArrayList<MessageAck> ackList);


    /**
     * Called when a message is delivered to message room.
     *
     * @param msgRoomId  holds ID of the message room.
     * @param ackList    holds message ack object message is delivered to message room.
     */
    public void onReceiveMessageDelivered(long msgRoomId, ArrayList<MessageAck> ackList);

    /**
     * Called when a timed message in message room is read.
     *
     * @param msgRoomId  holds ID of the chat room.
     * @param msgId      holds ID of the message.
     * @param ack        holds ack info of a message.
     */
    public void onReceiveTimedMessageRead(long msgRoomId, long msgId, MessageAck ack);

    /**
     * Called when a requested to expel members from message room is completed or failed.
     *
     * @param reqId                holds ID of the request.
     * @param msgRoomId            holds ID of the message room.
     * @param expelledUserDuidList list user duid which is expelled from message room.
     * @param remainMemberList     remaining users in message room.
     * @param ownerDuid            owner of message room.
     * @param result               holds whether expelling message users is successful or not.
     * @param clientData           a bundle of additional client information associated with this request.
     */
    public void onExpelMessageRoomMember(long reqId, long msgRoomId, ArrayList<Long> expelledUserDuidList, ArrayList<Long> remainMemberList, long ownerDuid, MessageResult result, Bundle clientData);


    /**
     * Called when a Timed Message is received in message room.
     *
     * @param msgRoomId           holds ID of the message room.
     * @param senderDuid          primary identifier of sender of message.
     * @param msgRoomType         type of chat room.
     * @param msgInfo             holds the received message object.
     * @param messageLifeTimeInSecs    message life time.
     */
    public void onReceiveTimedMessage(long msgRoomId, long senderDuid, MessageRoom.Type msgRoomType, MessageInfo msgInfo, int messageLifeTimeInSecs);

    /**
     * Called when a message room is destroyed.
     *
     * @param msgRoomId          holds message room which room got destroyed.
     * @param member             holds member information related to the destruction.
     */
    public void onReceiveMessageRoomDestroyed(long msgRoomId, MessageRoom.Member member);

    /**
     * Called when a recall of a message from other party is received in message room.
     *
     * @param msgRoomId          identifier of the message room.
     * @param msgId              identifier of the recalled message.
     * @param recalleeDuid       recalled message of this user.
     * @param msgSentTime        time of message sent.
     * @param msgAck             ack info of recalled message.
     */
    public void onReceiveRecallMessageNoti(long msgRoomId, long msgId, long recalleeDuid,
                                           long msgSentTime, MessageAck msgAck);

    /**
     * Called when the member information of message room is changed.
     *
     * @param msgRoomId                holds message room which room members got updated.
     * @param membersList              MemberData holds the current list of members
     * @param memberAbsentChangedType  holds whether user has enter, leave or removed from message room
     * @param exitCause                holds system caused to leave from message room
     * @param changerDevUserID         user which made change
     * @param serverTime               holds server time when change is uploaded to server.
     */
    public void onReceiveMessageRoomMemberChanged(long msgRoomId, ArrayList<MessageRoom.Member> membersList, int memberAbsentChangedType, int exitCause, long changerDevUserID, long serverTime);


    /**
     * Called when the message life time of the message room is changed.
     *
     * @param msgRoomId               holds message room whose message life time got changed.
     * @param changer                 holds who changed message life time.
     * @param newMsgLifeTimeInSeconds holds the new message life time for message room.
     * @param oldMsgLifeTimeInSeconds holds the previous message life time for message room.
     * @param changeCause             holds why message life time has been changed.
     */
    public void onReceiveMessageRoomMsgLifeTimeChanged(long msgRoomId, MessageRoom.Member changer, int newMsgLifeTimeInSeconds, int oldMsgLifeTimeInSeconds, int changeCause);

    /**
     * Called when the title of the message room is changed.
     *
     * @param msgRoomId    holds message room which title got changed.
     * @param changer      holds who changed message room title.
     * @param title        holds updated message room title.
     * @param actorDuid    holds who changed message room title.
     * @param timeStamp    holds server time when change is uploaded to server.
     */
    public void onReceiveMessageRoomTitleChanged(long msgRoomId, MessageRoom.Member changer, String title, int actorDuid, int timeStamp);

    /**
     * Called with the typing status of a user in the chat room
     * after subscribing via
     * {@link MessageChannel#subscribeTypingStatus(long, long, int, Bundle)}
     *
     * @param msgRoomId                      holds ID of the message room.
     * @param senderDuid                     holds ID of sender user.
     * @param typingStatus                   holds typing status of a user.
     *
     */
    public void onTypingUpdated(long msgRoomId, long senderDuid, MessageRoomTypingStatus typingStatus);


    /**
     * Called when a subscribeTypingStatus is done for the respective chat room or failed.
     *
     * @param reqId                holds the unique value associated with the this request.
     * @param msgRoomId            identified of chat room.
     * @param result               holds whether subscribing is successful or not.
     * @param clientData           a bundle of additional client information associated with this request.
     */
    public void onSubscribeTypingStatusReply(long reqId,long msgRoomId, MessageResult result,Bundle clientData);

    /**
     * Called when a unSubscribeTypingStatus is done for the respective chat room or failed.
     *
     * @param reqId                holds the unique value associated with the this request.
     * @param msgRoomId            identified of chat room.
     * @param result               holds whether unsubscribing is successful or not.
     * @param clientData           a bundle of additional client information associated with this request.
     */
    public void onUnsubscribeTypingStatusReply(long reqId,long msgRoomId,MessageResult result,Bundle clientData);
}
