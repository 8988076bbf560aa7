package com.samsung.android.sdk.ssf.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;
import com.samsung.android.sdk.ssf.message.io.User;
import com.samsung.android.sdk.ssf.message.network.ChannelSocket;
import com.samsung.android.sdk.ssf.message.server.MessageServerProtocol;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Client-side entry to the message service. Each request method checks its arguments in a fixed
 * order and throws IllegalArgumentException at the first failing check. Otherwise it forwards the
 * request to MessageServerProtocol over the single ChannelSocket built in the constructor. No
 * result is returned here; results arrive through MessageChannelListener callbacks that carry the
 * same reqId. Every request method requires reqId > 0, while timeoutInSecs and clientData are
 * never checked here.
 */
public class MessageChannel {

    private static final String TAG = "SSF " + MessageChannel.class.getSimpleName();

    /**
     * Every request goes through this one socket. It is assigned once in the constructor, and
     * updateKey and close both act on it.
     */
    private ChannelSocket mChannelSocket = null;                // Real Channel handler for message service
    private SsfClient mClient = null;
    /**
     * Only the requests that take a client and a service id send this value: room creation, owner
     * change, invite, expel, read and unseal. Recall gets the client without it, and the other
     * requests pass the socket alone.
     */
    private int mSvcId;

    /**
     * Creates instance of channel with {@link KeySet} and {@link MessageChannelListener} instance.
     * After successful creation of {@code MessageChannel}, use {@link #close()} for closing the
     * message channel.
     *
     * @param client instance of {@link SsfClient}
     * @param keySet instance of {@link KeySet}
     * @param svcId application service id.
     * @param listener instance of {@link MessageChannelListener}
     * @throws IllegalArgumentException Thrown if client is null
     */
    public MessageChannel(SsfClient client, KeySet keySet, int svcId, MessageChannelListener listener) {
        // Both addresses stay null unless resolution succeeds, and ChannelSocket is built with
        // whatever they hold.
        InetSocketAddress primary = null;
        InetSocketAddress secondary = null;

        if (client == null) {
            throw new IllegalArgumentException();
        }

        // Resolve Primary&Secondary Message Proxy address
        String [] primaryProxyAddress = client.getPrimaryMessageProxy().split(":");
        String [] secondaryProxyAddress = client.getSecondaryMessageProxy().split(":");

        // Both lookups share one try and run in order. If the primary host cannot be resolved, the
        // secondary is never attempted and both addresses stay null. If only the secondary fails,
        // the primary is kept. Only UnknownHostException is caught, so a missing port segment or a
        // non-numeric port is thrown out of the constructor.
        try {
            // Each proxy string is read as host:port, with index 0 as the host and index 1 as the
            // port. For example, "h:443" gives host "h" and port 443.
            InetAddress ip = InetAddress.getByName(primaryProxyAddress[0]);
            primary = new InetSocketAddress(ip, Integer.parseInt(primaryProxyAddress[1]));
            ip = InetAddress.getByName(secondaryProxyAddress[0]);
            secondary = new InetSocketAddress(ip, Integer.parseInt(secondaryProxyAddress[1]));
        } catch (UnknownHostException e) {
            // The failure is only logged. Construction goes on and hands the null address or
            // addresses to ChannelSocket.
            MessageLog.e(e, TAG);
        }

        mClient = client;
        mSvcId = svcId;
        // The listener is not kept by this class; only ChannelSocket receives it.
        mChannelSocket = new ChannelSocket(client, keySet, svcId, primary, secondary, listener);
    }

    /**
     * Creates a one-to-one message room with one invited user to create the new message room,
     * This message room creation request is sent to the server. After server creates message room
     * it returns info about created message room to client as server reply to client request.
     * Same kind of callback is also sent to client via {@link MessageChannelListener#onCreateMessageRoom}
     *
     * @param reqId unique number associated with this request.
     * @param inviteUser information of the invited user (Only one user for one-to-one)
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void createMessageRoom(long reqId, User inviteUser, int timeoutInSecs,
                                        Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {

        // A one-to-one room is sent as a list holding the single invited user, with type SINGLE
        // and a null title. The group overload instead rejects a missing title.
        ArrayList<User> users = null;
        // A null user is reported before an invalid reqId, so when both are bad the message names
        // the user.
        if (inviteUser == null) {
            throw new IllegalArgumentException("No Message User is invited");
        } else if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else {
            users = new ArrayList<User>();
            users.add(inviteUser);
        }

        MessageServerProtocol.sendCreateChatroomRequest(mChannelSocket, mClient, mSvcId, reqId,
                MessageRoom.Type.SINGLE, users, null, timeoutInSecs, clientData);
    }

    /**
     * Creates a group message room with the invited users and the given title.
     * This message room creation request is sent to the server. After server creates message room
     * it returns info about created message room to client as server reply to client request.
     * Same kind of callback is also sent to client via {@link MessageChannelListener#onCreateMessageRoom}
     *
     * @param reqId unique number associated with this request.
     * @param inviteUsers List of users which are needed to be invited
     * @param chatTitle Chat room title
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void createMessageRoom(long reqId, ArrayList<User> inviteUsers, String chatTitle, int timeoutInSecs,
                                        Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {

        // Checks run in this order, so with several bad arguments the message names the first: a
        // null or empty list, then reqId, then a null or empty title.
        if (inviteUsers == null || inviteUsers.size() == 0) {
            throw new IllegalArgumentException("No User has been invited to Chat Room");
        }else if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if ( chatTitle == null || chatTitle.isEmpty() ) {
            throw new IllegalArgumentException("Empty Title has been given for Chat Room");
        }

        MessageServerProtocol.sendCreateChatroomRequest(mChannelSocket, mClient, mSvcId, reqId,
                MessageRoom.Type.GROUP, inviteUsers, chatTitle, timeoutInSecs, clientData);
    }

    /**
     * Joins identified channel. This message allows a client to join an existing chat room,
     * after client joined the message room, other client can send or receive message with the client
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void joinMessageRoom(long reqId, long msgRoomId, int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else{
            // Join and enter both become an allow-chat request. Join always passes true for both
            // flags, while enter passes false and the caller's autoEnter. Keep these flag values
            // in step if either method changes.
            MessageServerProtocol.sendAllowChatRequest(mChannelSocket, reqId, msgRoomId, true, true, timeoutInSecs, clientData);
        }
    }


    /**
     * Enters identified channel. This message allows a client to enter an existing chat room,
     * after client entered the message room, other client can send or receive message with the client
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param autoEnter Do enter automatically if True
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void enterMessageRoom(long reqId, long msgRoomId, boolean autoEnter, int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else{
            // This differs from joinMessageRoom only in the two flags: false instead of true, and
            // autoEnter in place of a fixed true.
            MessageServerProtocol.sendAllowChatRequest(mChannelSocket, reqId, msgRoomId, false, autoEnter,timeoutInSecs, clientData);
        }
    }

    /**
     * Leaves from identified channels. This message allows a client to leave from existing chat rooms,
     * after entered users leave the message room, they cannot send or receive messages from the chat room
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomIds List of {@link LeaveChatRoomData} containing identifiers of chat rooms.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void leaveMessageRooms(long reqId, ArrayList<LeaveChatRoomData> msgRoomIds, int timeoutInSecs,
                                        Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        // The room list is checked before reqId, and an empty list is rejected, so no request is
        // ever sent for zero rooms.
        if (msgRoomIds == null || msgRoomIds.size() == 0) {
            throw new IllegalArgumentException("No User has been selected to leave Chat Room");
        }else if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else{
            MessageServerProtocol.sendEndChatRequest(mChannelSocket, reqId, msgRoomIds, timeoutInSecs, clientData);
        }
    }


    /**
     * Destroys identified channel. Destruction of chat room allows client to end existing chat rooms.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void destroyMessageRoom(long reqId, long msgRoomId, int timeoutInSecs,
                                         Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else{
            MessageServerProtocol.sendDestroyChatroomRequest(mChannelSocket, reqId, msgRoomId, timeoutInSecs, clientData);
        }
    }


    /**
     * Changes owner of channel. This message request allows an owner to change chat room owner
     * to some other existing user in chat room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param newOwnerDuid user is new chat room owner.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void changeMessageRoomOwner(long reqId, long msgRoomId, long newOwnerDuid,int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        // All three ids must be positive. newOwnerDuid is checked last.
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if (newOwnerDuid <= 0) {
            throw new IllegalArgumentException("New Owner DUID is Invalid.");
        }else{
            MessageServerProtocol.sendChangeOwnerRequest(mChannelSocket, mClient, mSvcId, reqId, msgRoomId, newOwnerDuid, timeoutInSecs, clientData);
        }
    }


    /**
     * Changes title of the channel. This message request allows a user to change the title of chat
     * room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param msgRoomTitle new title of chat room.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void changeMessageRoomTitle(long reqId, long msgRoomId, String msgRoomTitle, int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        } else if (msgRoomTitle == null || msgRoomTitle.isEmpty()) {
            throw new IllegalArgumentException("Empty Title has been given for Chat Room");
        } else {
            // -1 in the life-time slot goes with a title change. changeMessageRoomMsgLifeTime
            // makes the same call with a null title instead.
            MessageServerProtocol.sendChangeChatroomMetaRequest(mChannelSocket, reqId, msgRoomId, msgRoomTitle, -1, timeoutInSecs, clientData);
        }
    }

    /**
     * Changes message life time for message room. This message request allows a user to change the
     * life time of messages exchanged in identified message room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param msgLifeTimeInSecs new message life time for chat room.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void changeMessageRoomMsgLifeTime(long reqId, long msgRoomId, int msgLifeTimeInSecs, int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {

        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if (msgLifeTimeInSecs == -1) {
            throw new IllegalArgumentException(" New Message Life time is Invalid.");
        }else{
            // A null title goes with a life-time-only change, the counterpart of the -1 that
            // changeMessageRoomTitle passes.
            MessageServerProtocol.sendChangeChatroomMetaRequest(mChannelSocket, reqId, msgRoomId, null, msgLifeTimeInSecs, timeoutInSecs, clientData);
        }
    }

    /**
     * Invites users to message room. This will allow them to send and receive messages with all
     * other users inside identified message room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param inviteUsers List of users which are needed to be invited.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void inviteUsersToMessageRoom(long reqId, long msgRoomId, ArrayList<User> inviteUsers,int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if (inviteUsers == null || inviteUsers.size() == 0) {
            throw new IllegalArgumentException("No User has been invited to Chat Room");
        }else {
            MessageServerProtocol.sendInviteRequest(mChannelSocket, mClient, mSvcId, reqId, msgRoomId, inviteUsers, timeoutInSecs, clientData);
        }
    }


    /**
     * Expels members from identified message room. This message request allows the owner of the channel
     * to expel some users from the message room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param expelUserDuids List of user DUIDs which needs to be expelled.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void expelMessageRoomMember(long reqId, long msgRoomId, ArrayList<Long> expelUserDuids,int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        // The list must be non-null and non-empty. The individual DUIDs in it are not checked
        // here.
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if (expelUserDuids == null || expelUserDuids.size() == 0) {
            throw new IllegalArgumentException("No member exists with valid DUID");
        }else {
            MessageServerProtocol.sendRemoveMemberRequest(mChannelSocket, mClient, mSvcId, reqId, msgRoomId, expelUserDuids, timeoutInSecs, clientData);
        }
    }

    /**
     * Sends any type of message, this message allows users to send messages of two types such as
     * text and media messages.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param msgId identifier of message which needs to be sent.
     * @param msgType type of message.
     * @param textBody message which needs to be sent to message room.
     * @param media media files which needed to be sent to message room.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void sendMessage(long reqId, long msgRoomId, long msgId, MessageInfo.Type msgType,
                                  String textBody, MessageMedia media,
                                  int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        // The checks match sendTimedMessage; the only difference is the -1 life time passed to
        // sendChatRequest.
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if(msgRoomId <= 0){
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else if (msgId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if(msgType == MessageInfo.Type.TEXT &&  TextUtils.isEmpty(textBody)){
            throw new IllegalArgumentException("Message Text is Empty.");
        }else if(msgType == MessageInfo.Type.MEDIA && media == null){
            throw new IllegalArgumentException("Message Media is Null.");
        }else {
            // -1 in the life-time slot marks an untimed message. sendTimedMessage passes the
            // caller's value here instead.
            MessageServerProtocol.sendChatRequest(mChannelSocket, reqId, msgRoomId, msgId, msgType, textBody, media, -1, timeoutInSecs,clientData);
        }
    }

    /**
     * Sends any type of timed message, this message allows users to send messages of two types such as
     * text and media messages with a message life time.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param msgId identifier of message which needs to be sent.
     * @param msgType type of message.
     * @param textBody message which needs to be sent to message room.
     * @param media media files which needed to be sent to message room.
     * @param msgLifeTimeInSecs message life time in message room.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void sendTimedMessage(long reqId, long msgRoomId, long msgId, MessageInfo.Type msgType,
                                       String textBody, MessageMedia media,int msgLifeTimeInSecs,int timeoutInSecs,
                                       Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        // msgLifeTimeInSecs is not checked, so a value of -1 is sent exactly as sendMessage sends
        // an untimed message.
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if(msgRoomId <= 0){
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else if (msgId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if(msgType == MessageInfo.Type.TEXT &&  TextUtils.isEmpty(textBody)){
            throw new IllegalArgumentException("Message Text is Empty.");
        }else if(msgType == MessageInfo.Type.MEDIA && media == null){
            throw new IllegalArgumentException("Message Media is Null.");
        }else {
            MessageServerProtocol.sendChatRequest(mChannelSocket, reqId, msgRoomId, msgId, msgType, textBody, media, msgLifeTimeInSecs, timeoutInSecs,clientData);
        }
    }

    /**
     * Reads message from message room. This message allows a user to mark messages sent from opposite
     * party in identified message room as read up to the given message.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param lastMsgId unique identifier of last read message.
     * @param lastMsgType type of last message which is read by client.
     * @param lastMsgSenderDuid user who has sent the last message.
     * @param lastMsgTime time at which message was sent.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void readMessageUpto(long reqId, long msgRoomId, long lastMsgId, MessageInfo.Type lastMsgType,
                                      long lastMsgSenderDuid, long lastMsgTime, int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        // lastMsgTime is passed through unchecked. lastMsgType is checked for null only after all
        // the ids.
        if(reqId <= 0 ){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if(msgRoomId <= 0 ){
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else if(lastMsgId <= 0 ){
            throw new IllegalArgumentException("The ID of the last message which is read is Invalid.");
        }else if(lastMsgSenderDuid <= 0 ){
            throw new IllegalArgumentException("The DUID of the sender who sent the last message is Invalid.");
        }else if(lastMsgType == null ){
            throw new IllegalArgumentException("The MessageInfo.Type of the last message which is read is Invalid.");
        }else {
            MessageServerProtocol.sendReadMessageRequest(mChannelSocket,mClient,mSvcId,reqId,msgRoomId,
                    lastMsgId, lastMsgType, lastMsgSenderDuid, lastMsgTime, timeoutInSecs, clientData);
        }
    }

    /**
     * Reads timed message from message room. This message allows a user to read a timed message sent
     * from opposite party in identified message room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param msgId identifier of message which needs to be read.
     * @param msgMediaType media type of message which is read by client.
     * @param senderDuid user who has sent the timed message.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void readTimedMessage(long reqId, long msgRoomId, long msgId, MessageMedia.Type msgMediaType,
                                           long senderDuid, int timeoutInSecs, Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {

        // The order here differs from the other methods: senderDuid is checked before msgId. This
        // affects which message a caller sees when several arguments are invalid.
        if(reqId <= 0 ){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if(msgRoomId <= 0 ){
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else if(senderDuid <= 0 ){
            throw new IllegalArgumentException("The DUID of the sender who sent the timed message is Invalid.");
        }else if(msgId <= 0 ){
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else if(msgMediaType == null ){
            throw new IllegalArgumentException("The media type of the timed message which is read is Invalid.");
        }else {
            MessageServerProtocol.sendUnsealMessageRequest(mChannelSocket, mClient, mSvcId, reqId, msgRoomId, msgId, msgMediaType, senderDuid, timeoutInSecs, clientData);
        }
    }

    /**
     * Recalls a specific message from message room.
     *
     * @param reqId unique number associated with this request.
     * @param msgRoomId identified of chat room.
     * @param messageId identifier of message which needs to be recalled.
     * @param timeoutInSecs sets the timeout interval for the request.
     * @param sendTime send message time.
     * @param clientData sets a bundle of additional client information for allowing message room
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void recallMessage(long reqId, long msgRoomId, long messageId, int timeoutInSecs, long sendTime,Bundle clientData)
            throws IllegalArgumentException, IllegalAccessException {
        if(reqId <= 0){
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if(msgRoomId <= 0){
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else if (messageId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }else {
            // sendTime is not checked. This request receives the client but not mSvcId.
            MessageServerProtocol.sendRecallMessageRequest(mChannelSocket, mClient, reqId, msgRoomId, messageId, timeoutInSecs, sendTime,clientData);
        }
    }

    /**
     * Sends typing status to chat room. Subscribed channel members receive it via
     * {@link MessageChannelListener#onTypingUpdated}.
     *
     * @param reqId unique number for message identification.
     * @param msgRoomId identified of chat room.
     * @param typingState typing state data.
     * @param contentType typing status content type.
     * @param refreshTimeInSeconds interval time of typing status to chat room.
     * @param timeoutInSecs timeout interval for completion message to caller.
     * @param clientData sets a bundle of additional client information.
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void isTyping(long reqId, long msgRoomId, String typingState, MessageRoomTypingStatus.TypingStatusContentType contentType, int refreshTimeInSeconds, int timeoutInSecs, Bundle clientData) throws IllegalArgumentException, IllegalAccessException {

        // A null or empty typingState is rejected by TextUtils.isEmpty. refreshTimeInSeconds is
        // passed through unchecked.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else if(TextUtils.isEmpty(typingState)){
            throw new IllegalArgumentException("typingState is Invalid.");
        }else if (contentType == null) {
            throw new IllegalArgumentException("Content type cannot be null.");
        }
        else {
            MessageServerProtocol.sendTypingState(mChannelSocket, reqId, msgRoomId, typingState, contentType, refreshTimeInSeconds, timeoutInSecs, clientData);
        }
    }

    /**
     * Subscribes to typing status of chat room. Typing updates are then received via
     * {@link MessageChannelListener#onTypingUpdated}.
     *
     * @param reqId unique number for message identification.
     * @param msgRoomId identified of chat room.
     * @param timeoutInSecs timeout interval for completion message to caller.
     * @param clientData sets a bundle of additional client information.
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void subscribeTypingStatus(long reqId, long msgRoomId, int timeoutInSecs, Bundle clientData) throws IllegalArgumentException, IllegalAccessException {

        // Only the two ids are checked. Typing updates for the room then come through
        // onTypingUpdated.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else {
            MessageServerProtocol.subscribeTypingStatus(mChannelSocket, reqId, msgRoomId, timeoutInSecs, clientData);
        }
    }

    /**
     * Unsubscribes from typing status of chat room.
     *
     * @param reqId unique number for message identification.
     * @param msgRoomId identified of chat room.
     * @param timeoutInSecs timeout interval for completion message to caller.
     * @param clientData sets a bundle of additional client information.
     * @throws IllegalArgumentException Thrown if any required field value have not been filled
     * @throws IllegalAccessException Thrown if client does not have permission to perform
     * requested operation.
     */
    public final void unSubscribeTypingStatus(long reqId, long msgRoomId, int timeoutInSecs, Bundle clientData) throws IllegalArgumentException, IllegalAccessException {

        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }else {
            MessageServerProtocol.unsubscribeTypingStatus(mChannelSocket, reqId, msgRoomId, timeoutInSecs, clientData);
        }
    }

    /**
     * Updates the key set used by the channel socket.
     * @return false if there is no channel socket, otherwise the result of the update.
     */
    public final boolean updateKey(KeySet keySet) {
        // This returns false when there is no socket rather than throwing. The field is set in the
        // constructor, so this branch needs a socket that was never created.
        if (mChannelSocket != null)
            return mChannelSocket.updateKey(keySet);
        else
            return false;
    }

    /**
     * Closes the message channel.
     * @return false if there is no channel socket, otherwise the result of closing it.
     */
    public final boolean close() {
        // Same null guard as updateKey. The field is not cleared after closing, so later calls on
        // this channel still reach the same ChannelSocket.
        if (mChannelSocket != null)
            return mChannelSocket.close();
        else
            return false;
    }
}
