/*
 * Runs a started-only Android service that turns each start intent into a handler Message and
 * processes it on a state machine built on StateHandler over the main looper. obtainEventMessage
 * normalises the intent extras, maps the action to one of the TOKEN_ values, and stores the start
 * id in arg1. IdleState first runs a chain of gates: SIM readiness, service status, auth info,
 * server addresses, GCM registration, and per-SIM key sets. Only then does it route the token to
 * chat rooms, room managers, FileTransactionManager or GetDuidTask. A missing GCM registration or
 * key set defers the message and switches to RegisterGcmState or GetKeyState, which return to
 * IdleState once their reply arrives. Network and token failures of the key requests reach the
 * handler through mErrorListener, and all states share the outer fields mStHandler,
 * mGetKeyCurSimSlot, mLoginRetries and mSlotCount.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.coreapps.chat.MessageInterface;
import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.coreapps.chat.R;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.MessageProfileTable;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.KeySet;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.model.chat.ChatEvent;
import com.samsung.android.coreapps.chat.model.chat.EhMessageRoom;
import com.samsung.android.coreapps.chat.model.chat.EhMessageRoomManager;
import com.samsung.android.coreapps.chat.model.chat.EhMessageRoomsManager;
import com.samsung.android.coreapps.chat.model.chat.GetDuidTask;
import com.samsung.android.coreapps.chat.model.chat.KeySetRefresher;
import com.samsung.android.coreapps.chat.model.chat.MediaChat;
import com.samsung.android.coreapps.chat.model.chat.PushEncryptEntry;
import com.samsung.android.coreapps.chat.model.chat.PushEntry;
import com.samsung.android.coreapps.chat.model.chat.RecentPushList;
import com.samsung.android.coreapps.chat.model.contact.CAgentUtil;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.model.provision.ActiviateAPI;
import com.samsung.android.coreapps.chat.model.provision.LoginManager;
import com.samsung.android.coreapps.chat.server.service.ServiceRestApi;
import com.samsung.android.coreapps.chat.util.CheckDefaultSmsApp;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;
import com.samsung.android.coreapps.common.transaction.EventListener;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.PermissionUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * FreeMessage service.
 */
public class FreeMessageService extends Service {
    //Initialize
    public static final int TOKEN_NONE = 1000;
    /**
     * Token values become Message.what for mStHandler: obtainEventMessage maps intent actions to
     * them and each state switches on them. The 1100 group covers setup replies: GCM registration,
     * key fetching and sign-up login or deauth results.
     */
    public static final int TOKEN_INITIALIZE = 1100;
    public static final int TOKEN_GCM_REGISTER_RESP = 1101;
    /**
     * Also passed as the request token to every ServiceRestApi.getKey call here. The key response
     * therefore reaches GetKeyState with this what and the KeySet in msg.obj.
     */
    public static final int TOKEN_REQ_GET_KEY = 1102;
    public static final int TOKEN_RESP_EASY_SIGN_UP_LOGIN_RESULT = 1103;
    /**
     * IdleState handles this token before any of its gates, so a deauth result is acted on even
     * when the SIM is not ready or the service is off.
     */
    public static final int TOKEN_RESP_EASY_SIGN_UP_DEAUTH_DONE = 1104;
    /**
     * Assigned to ACTION_GET_KEY, the action of the backoff timer that GetKeyState arms after a
     * network error. IdleState has no case for it, so it only drives the key-set gate that runs
     * before the dispatch switch, and that gate may move the handler into GetKeyState.
     */
    public static final int TOKEN_RETRY_GET_KEY = 1105;
    //Legacy Messaging - Notification
    public static final int TOKEN_NOTI = 1200;
    /**
     * Carries a push payload in the "appData" extra. IdleState parses it, decrypts it, removes
     * duplicates and hands it to the room for the push's session id.
     */
    public static final int TOKEN_IND_INCOMING_NOTI = 1201;
    public static final int TOKEN_GET_ALL_UNREAD_MESSAGE = 1202;
    //Legacy Messaging - Chat
    public static final int TOKEN_CHAT = 1300;
    /**
     * Most 1300-group tokens are routed to the EhMessageRoom whose id is in extra_session_id,
     * which obtainEventMessage has already turned into a long.
     */
    public static final int TOKEN_REQ_INIT_CHAT = 1301;
    public static final int TOKEN_REQ_SEND_CHAT = 1302;
    public static final int TOKEN_INVITE_CHAT_REQUEST = 1303;
    public static final int TOKEN_REQ_READ_CHAT = 1304;
    /**
     * Unlike the per-room tokens, this one goes to the room manager keyed by the caller's masked
     * duid instead of to a single room.
     */
    public static final int TOKEN_REQ_ASYNC_END_CHAT = 1305;
    public static final int TOKEN_REQ_READ_TIMED_CHAT = 1306;
    public static final int TOKEN_REQ_CHANGE_CHATROOM_META = 1307;
    public static final int TOKEN_REQ_REMOVE_MEMBERS = 1308;
    public static final int TOKEN_REQ_DESTROY_CHATROOM = 1309;
    public static final int TOKEN_REQ_CHANGE_OWNER = 1310;
    public static final int TOKEN_REQ_ALLOW_CHAT = 1311;
    public static final int TOKEN_REQ_RECALL_MSG = 1312;
    public static final int TOKEN_REQ_TERMINATE_CONNECTION = 1313;
    public static final int TOKEN_ISTYPING = 1314;
    public static final int TOKEN_SUBSCRIBE_TYPING_STATUS = 1315;
    public static final int TOKEN_UNSUBSCRIBE_TYPING_STATUS = 1316;
    
    //File Chat
    public static final int TOKEN_MEDIA = 1500;
    /**
     * Media tokens. SEND_CONTENTS wraps shop items or a location into a MediaChat JSON chat
     * message, while the upload, download, pause and cancel tokens pass the whole Message to
     * FileTransactionManager.
     */
    public static final int TOKEN_REQ_SEND_CONTENTS = 1501;
    public static final int TOKEN_REQ_UPLOAD_CONTENTS = 1502;
    public static final int TOKEN_REQ_DOWNLOAD_CONTENTS = 1503;
    public static final int TOKEN_REQ_PAUSE_CONTENTS = 1504;
    public static final int TOKEN_REQ_CANCEL_CONTENTS = 1505;
    /**
     * Assigned for ACTION_DELETE_CHAT, but IdleState has no case for it, so the message only
     * passes through the gates and reaches the default branch.
     */
    public static final int TOKEN_REQ_DELETE_CONTENTS = 1506;
    //Error
    public static final int TOKEN_ERROR = 1400;
    /**
     * Used for both room-level and manager-level timeouts; IdleState tells them apart by whether
     * extra_session_id is present.
     */
    public static final int TOKEN_TIME_OUT = 1401;
    public static final int TOKEN_AUTO_RETRY_TIME_OUT = 1402;

    private static final String TAG = FreeMessageService.class.getSimpleName();

    /**
     * Created in onCreate before any start command can arrive. Every state, the error listener and
     * the REST callbacks post to this handler, so the states never run concurrently with each
     * other.
     */
    private StateHandler mStHandler;
    /**
     * Opened in onCreate and closed and nulled in onDestroy. The DUID lookup reopens it when it is
     * null, and it is the handler passed when decrypting type 4 pushes.
     */
    private DBHandler mDBHandler;
    /**
     * Lives as long as the service instance and lets IdleState drop pushes it has already seen or
     * whose session the list says to ignore.
     */
    private final RecentPushList mRecentPushList = new RecentPushList();
    
    /**
     * Non-null only when onCreate ran on KitKat or later. onDestroy uses that to decide whether to
     * set the WRITE_SMS op back to ignored.
     */
    private AppOpsManager mAppOpsManager;
    
    /**
     * Each state is a single instance reused across transitions, so fields inside a state, such as
     * the GetKeyState retry counter, keep their value from one entry to the next.
     */
    final private HandlerState mRegisterGcmState = new RegisterGcmState();
    final private HandlerState mGetKeyState = new GetKeyState();
    final private HandlerState mIdleState = new IdleState();
    final private HandlerState mNetErrorSt = new NetErrorState();

    /**
     * Read once when the service object is built. A value of 1 selects the single-SIM paths; above
     * 1 selects the per-slot loops. In IdleState a value of 0 skips the key-set checks entirely,
     * while GetKeyState and the error listener treat anything not above 1 as single-SIM.
     */
    private int mSlotCount = MultiSimManagerRef.getSimSlotCount();
    
    /**
     * Slot index of the multi-SIM key request in flight, or -1 when none. GetKeyState sets it and
     * clears it on exit, and the error listener reads it to choose whose IMSI supplies the access
     * token.
     */
    private int mGetKeyCurSimSlot = -1;
    /**
     * Filled in onCreate and only written to the log in onStartCommand.
     */
    private String mVersionName = null;
    /**
     * Counts invalid-access-token replies across GetKeyState entries. It is reset only after a key
     * set is stored, and it decides between an immediate and a delayed login request.
     */
    private int mLoginRetries = 0;
    
    /**
     * Waits for GCM registration. enter starts it with mStHandler as the reply target, and any
     * message other than the registration reply is deferred.
     */
    public class RegisterGcmState extends HandlerState{
        @Override
        protected void enter(Message msg) {
            FLog.i("[RegisterGcmState] enter. message.what: " + msg.what, TAG);
    
            // The registration result comes back to mStHandler as TOKEN_GCM_REGISTER_RESP with a
            // boolean "extra_gcm_register_result", which processMessage below reads.
            ActiviateAPI.registerGcm(FreeMessageService.this,mStHandler);
        }
    
        @Override
        protected void processMessage(Message msg) {
            FLog.i("[RegisterGcmState] processMessage. message.what : " + msg.what, TAG);
    
            switch (msg.what) {
                case TOKEN_GCM_REGISTER_RESP: {
                    // The result is only logged and the state returns to idle either way.
                    // IdleState checks Pref.hasGcmRegId again on the next message, so a failed
                    // registration leads to a new registration attempt then.
                    boolean bResult = msg.getData().getBoolean("extra_gcm_register_result");
                    FLog.i("[RegisterGcmState] processMessage. result: " + bResult, TAG);
                    mStHandler.transTo(mIdleState);
                    break;
                }
                default:
                    // Messages that arrive before the registration reply are deferred instead of
                    // being dropped.
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }
 
    /**
     * Gatekeeper and dispatcher for every request token. A message must pass, in order, the
     * feature, SIM, service-status, auth, server, GCM and key-set checks before the switch routes
     * it. A failed gate either replies BAD_REQUEST or hands the message to another state.
     */
    public class IdleState extends HandlerState{
        @Override
        protected void processMessage(Message msg) {
            FLog.i("[IdleState] processMessage. message.what : " + msg.what, TAG);
            // arg1 holds the service start id that obtainEventMessage stored. It is passed on to
            // the DUID listener and GetDuidTask so they can report against the same start.
            final int startId = msg.arg1;
            final Bundle data = msg.getData();
            FLog.i("[IdleState] data has service id is " + data.containsKey("service_id"), TAG);
            // Requests without a service_id are treated as service 1, and that id keys feature
            // support, status, auth info and the key sets.
            int serviceId = data.getInt("service_id", 1);
            
            // Only a deauth result of 0 stops the service; any other result is ignored, and the
            // message never reaches the gates.
            if (msg.what == FreeMessageService.TOKEN_RESP_EASY_SIGN_UP_DEAUTH_DONE) {
                int deauthResult = data.getInt("extra_deauth_result");
                if (deauthResult == 0) {
                    FLog.i("[IdleState] processMessage. TOKEN_RESP_EASY_SIGN_UP_DEAUTH_DONE success", TAG);
                    stopSelf();
                }
            } else {
                // A negative feature value drops the request after logging, with no reply to the
                // caller, unlike the gates that follow.
                if (EasySignUpInterface.getSupportedFeatures(getApplicationContext(), serviceId) < 0) {
                    FLog.i("Sevice ID is " + serviceId + " that is not supported feature", TAG);
                } else {
                    // From here each failing gate replies BAD_REQUEST through
                    // FreeMessageBroadcaster using the original message, so the caller learns why
                    // nothing happened.
                    if (!SimUtil.isReady()) {
                        String resultMsg = "Sim card is not ready.";
                        FLog.e("[IdleState] processMessage. " + resultMsg, TAG);
                        FreeMessageBroadcaster.sendReply(msg, ResultCode.BAD_REQUEST, resultMsg);
                    } else {
                        // A stored status of 0 marks this service id as switched off, and every
                        // request for it is refused.
                        if (Pref.getServiceStatus(serviceId) == 0) {
                            String resultMsg = "Service ID " + serviceId + " is OFF.";
                            FLog.e("[IdleState] processMessage. " + resultMsg, TAG);
                            FreeMessageBroadcaster.sendReply(msg, ResultCode.BAD_REQUEST, resultMsg);
                        } else {
                            // When the caller names an IMSI, its auth info is loaded for that IMSI
                            // if it is not already held. An empty IMSI falls back to the account
                            // IMSI before the check.
                            if (data.containsKey("extra_imsi")) {
                                String imsi = data.getString("extra_imsi");
                                if (TextUtils.isEmpty(imsi)) {
                                    imsi = SimUtil.getAccountIMSI(getApplicationContext());
                                }
                                if (!ProfileManager.hasAuthInfo(imsi, serviceId)) {
                                    boolean authInfoResult = ProfileManager.setAuthInfo(FreeMessageService.this,imsi, serviceId);
                                    
                                    if (!authInfoResult) {
                                        String resultMsg = "duid and accessToken are not set yet. Please sign up first.";
                                        FLog.e("[IdleState] processMessage. " + resultMsg, TAG);
                                        FLog.d("imsi: " + imsi, TAG);
                                        FreeMessageBroadcaster.sendReply(msg, ResultCode.BAD_REQUEST,resultMsg);
                                        return;
                                    }
                                }
                            }
                            
                            // Independent of the IMSI gate above: if no access token is found for
                            // this service with a null IMSI, auth info is loaded again for the
                            // service as a whole.
                            if 
                            (ProfileManager.getAccessToken(FreeMessageService.this,null, serviceId) == null) {
                                boolean authInfoResult = ProfileManager.setAuthInfo(FreeMessageService.this, serviceId);
                                if (!authInfoResult) {
                                    String resultMsg = "Failed to get ESU authInfo from esu provider.";
                                    FLog.e("[IdleState] processMessage. " + resultMsg, TAG);
                                    FreeMessageBroadcaster.sendReply(msg, ResultCode.BAD_REQUEST,resultMsg);
                                    return;
                                }
                            }
                            
                            // Server addresses are loaded on demand; the request fails only if
                            // they cannot be set.
                            if (!Pref.hasServer()) {
                                boolean serverResult = Pref.setServer();
                                if (!serverResult) {
                                    String resultMsg = "Server addresses are not set yet. Please sign up first.";
                                    FLog.e("[IdleState] processMessage. " + resultMsg, TAG);
                                    FreeMessageBroadcaster.sendReply(msg, ResultCode.BAD_REQUEST,resultMsg);
                                    return;
                                }
                            }
        
                            // GCM registration is required only when the SUPPORT_GCM feature is
                            // off, no registration id is stored and Google Play services is
                            // available. The message is deferred before the switch so that it is
                            // kept across the state change.
                            if ( !CommonFeature.SUPPORT_GCM && !Pref.hasGcmRegId() && PackageUtils.isGooglePlayServicesAvailable()) { 
                                FLog.i("[IdleState] processMessage. Need to register GCM first.", TAG);
                                mStHandler.deferMessage(msg);
                                mStHandler.transTo(mRegisterGcmState);
                            } else {
                                // Single-SIM key gate: the account's own duid must exist, and a
                                // missing key set sends the deferred message to GetKeyState
                                // instead of failing the request.
                                if (mSlotCount == 1) {
                                    String imsi = SimUtil.getAccountIMSI(getApplicationContext());
                                    String myDuid = ProfileManager.getMyDuid(FreeMessageService.this,imsi);
                                    if (TextUtils.isEmpty(myDuid)) {
                                        String resultMsg = "Invalid myDuid.";
                                        FLog.e("[IdleState] processMessage. " + resultMsg, TAG);
                                        FreeMessageBroadcaster.sendReply(msg, ResultCode.BAD_REQUEST,resultMsg);
                                        return;
                                    }
                                    
                                    KeySet keys = MessageProfileTable.getKeySet(myDuid, serviceId);
                                    if (keys == null) {
                                        FLog.i("[IdleState] processMessage. Invalid keySet.", TAG);
                                        mStHandler.deferMessage(msg);
                                        mStHandler.transTo(mGetKeyState);
                                        return;
                                    }
                                        
                                    // check keySet updateTime, refresh keySet after 15 days
                                    long updateTime = MessageProfileTable.getUpdateTime(myDuid,serviceId);
                                    long now = System.currentTimeMillis();
                                    // The absolute stored time is used, and the refresh also runs
                                    // when the clock is earlier than that time. 1296000000 ms is
                                    // 15 × 86,400,000 ms. For example, a key saved at
                                    // 1,000,000,000,000 and checked at 1,001,300,000,000 is
                                    // 1,300,000,000 ms old, so it is refreshed. The refresh starts
                                    // in the background and the request is still dispatched with
                                    // the current keys.
                                    long absUpdateTime = Math.abs(updateTime);
                                    if (((now - absUpdateTime) > 1296000000)
                                            || (now < absUpdateTime)) {
                                        String accessToken = ProfileManager.getAccessToken(FreeMessageService.this,imsi, serviceId);
                                        KeySetRefresher.getInstance().start(myDuid, accessToken, serviceId);
                                    }
                                } else if (mSlotCount > 1) {
                                    // Multi-SIM variant: slots without an IMSI or duid are skipped
                                    // rather than rejected. The first slot lacking a key set
                                    // defers the message and switches state, and every other slot
                                    // gets the same age check.
                                    for (int i = 0; i < mSlotCount; i++) {
                                        String imsi = SimUtil.getImsiUsingSlotId(i);
                                        if (!TextUtils.isEmpty(imsi)) {
                                            String myDuid = ProfileManager.getMyDuid(FreeMessageService.this,imsi);
                                            if (!TextUtils.isEmpty(myDuid)) {
                                                KeySet keys = MessageProfileTable.getKeySet(myDuid, serviceId);
                                                if (keys == null) {
                                                    FLog.d("[IdleState] processMessage. Invalid keySet.", TAG);
                                                    mStHandler.deferMessage(msg);
                                                    mStHandler.transTo(mGetKeyState);
                                                    return;
                                                }
                                                // check keySet updateTime, refresh keySet after 15 days
                                                long updateTime = MessageProfileTable.getUpdateTime(myDuid, serviceId);
                                                long now = System.currentTimeMillis();
                                                long absUpdateTime = Math.abs(updateTime);
                                                if (((now - absUpdateTime) > 1296000000)
                                                        || (now < absUpdateTime)) {
                                                    String accessToken = ProfileManager.getAccessToken(
                                                            FreeMessageService.this, imsi,
                                                            serviceId);
                                                    KeySetRefresher.getInstance().start(myDuid,
                                                            accessToken, serviceId);
                                                }
                                            }
                                        }
                                    }
                                }
        
                                // Dispatch is reached only after every gate passes. An action that
                                // obtainEventMessage did not recognise arrives here as token -1
                                // and falls to the default branch.
                                switch (msg.what) {
                                    // Resolves phone numbers to duids. Unless the caller forces a
                                    // server lookup, it answers from contact data and the user DB
                                    // when every number matches, and otherwise falls back to
                                    // GetDuidTask.
                                    case MessageInterface.TOKEN_REQ_DUID: {
                                        ArrayList<String> phoneNumberList = data
                                                .getStringArrayList("extra_phone_number");
                                        // An empty list ends the request with only a log line; no
                                        // callback is sent. obtainEventMessage has already removed
                                        // empty strings from this list.
                                        if ((phoneNumberList == null)
                                                || phoneNumberList.size() == 0) {
                                            FLog.e("[IdleState] processMessage. Invalid phoneNumberList.", TAG);
                                            break;
                                        }
        
                                        boolean forceToGetFromServer = data.getBoolean(
                                                "extra_force_to_get_from_server", false);
                                        // The caller's Messenger and the full request bundle go
                                        // into the listener, which echoes the bundle back with a
                                        // result code in arg1.
                                        Messenger cbMessenger = (Messenger) data
                                                .getParcelable("extra_client_callback");
                                        EventListener listener = createGetUidEventListener(
                                                cbMessenger, data);
        
                                        if (forceToGetFromServer == false) {
                                            ArrayList<String> msisdnList = MsisdnBuilder
                                                    .buildMsisdnList(phoneNumberList);
                                            // When no MSISDN list can be built, the one-argument
                                            // onSuccess replies with ResultCode.NO_DATA instead of
                                            // going to the server.
                                            if (msisdnList == null) {
                                                FLog.i("[IdleState] processMessage. TOKEN_REQ_DUID to cbHandler wrong msisdnList",TAG);
                                                listener.onSuccess(startId);
                                                break;
                                            }
        
                                            // get matched MsisdnDuid list and update the user DB with it
                                            ArrayList<MsisdnDuid> msisdnDuidList = CAgentUtil
                                                    .getMsisdnDuidListFromPhoneNumberList(
                                                            FreeMessageService.this, msisdnList,
                                                            serviceId);
                                            // Each matched pair is written to the user DB for this
                                            // service, marked true only when its chatid is
                                            // positive.
                                            if (msisdnDuidList != null) {
                                                if (mDBHandler == null) {
                                                    mDBHandler = DBHandler.open(FreeMessageService.this);
                                                }
        
                                                for (MsisdnDuid msisdnDuid : msisdnDuidList) {
                                                    mDBHandler
                                                            .updateUserDB(
                                                                    new UserEntry(
                                                                            msisdnDuid.msisdn,
                                                                            msisdnDuid.chatid,
                                                                            msisdnDuid.chatid > 0 ? true
                                                                                    : false),
                                                                    serviceId);
                                                }
                                            }
        
                                            // not every msisdn was matched
                                            if (msisdnDuidList == null
                                                    || msisdnList.size() != msisdnDuidList.size()) {
                                                // If contact data missed any number, the list is
                                                // rebuilt from the user DB for the same MSISDNs,
                                                // replacing the partial result.
                                                if (mDBHandler == null) {
                                                    mDBHandler = DBHandler.open(FreeMessageService.this);
                                                }
                                                // get MsisdnDuid list from DB
                                                msisdnDuidList = mDBHandler.getMsisdnDuidListPhoneNumber(msisdnList, true,serviceId);
                                                
                                            }
        
                                            // Answers locally only when the sizes match. For
                                            // example, 3 numbers with 3 entries whose chatids are
                                            // 7, 0 and 9 give a recipient list of 2; a size
                                            // mismatch goes on to GetDuidTask.
                                            if (msisdnDuidList != null
                                                    && msisdnList.size() == msisdnDuidList.size()) {
                                                FLog.i("[IdleState] processMessage. TOKEN_REQ_DUID to cbHandler",
                                                        TAG);
                                                FLog.d("msisdnDuidList: " + msisdnDuidList.toString(),TAG);
                                                ArrayList<String> recipList = new ArrayList<String>();
                                                // recipient which added with wrong duid will be removed
                                                for (MsisdnDuid msisdnDuid : msisdnDuidList) {
                                                    if (msisdnDuid.chatid > 0) {
                                                        recipList.add(msisdnDuid.toString());
                                                    }
                                                }
        
                                                // The reply bundle copies the request data and adds
                                                // the recipients. The listener copies only
                                                // extra_recipients from it into the bundle it holds
                                                // before sending.
                                                Bundle bundle = new Bundle(data);
                                                bundle.putStringArrayList("extra_recipients",recipList);
                                                listener.onSuccess(startId, bundle);
                                                break;
                                            }
                                        }
        
                                        // Reached when the caller forced a server lookup or the
                                        // local data did not cover every number; the task reports
                                        // through the same listener.
                                        new GetDuidTask(phoneNumberList, serviceId, startId, listener).run();
                                        break;
                                    }
                                    case TOKEN_RESP_EASY_SIGN_UP_LOGIN_RESULT: {
                                        // A result of 1 is only logged. A result of 2 broadcasts
                                        // ACTION_NOT_AUTHENTICATED with service id -1. Any other
                                        // value is ignored.
                                        int loginResult = data.getInt("extra_login_result");
                                        if (loginResult == 1) {
                                            FLog.e("[IdleState] processMessage. Failed to login.", TAG);
                                        } else if (loginResult == 2) {
                                            Intent intentNotAuth = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
                                            FreeMessageBroadcaster.sendBroadcast(-1,intentNotAuth);
                                            FLog.e("EasySignUp login result. You're not authenticated user.", TAG);
                                        }
                                        break;
                                    }
                                    case TOKEN_IND_INCOMING_NOTI: {
                                        String payload = data.getString("appData");
                                        // A payload that cannot be parsed is dropped with only a
                                        // log line.
                                        PushEntry pushEntry = PushEntry.parse(payload);
                                        if (pushEntry == null) {
                                            FLog.e("[IdleState] processMessage. Invalid pushEntry.", TAG);
                                            break;
                                        }
        
                                        // decrypt if message not empty
                                        if (!TextUtils.isEmpty(pushEntry.message)) {
                                            String myDuid = pushEntry.duid;
                                            // The duid in the push carries the service id in
                                            // masked form and is unmasked before the key-set
                                            // lookup, which is keyed by the plain duid and
                                            // serviceId.
                                            myDuid = DuidMasker.unmaskingServiceId(myDuid);
                                            KeySet keySet = MessageProfileTable.getKeySet(myDuid,serviceId);
                                            if (keySet == null) {
                                                FLog.e("[IdleState] processMessage. Invalid keySet. myDuid from push: "+ myDuid 
                                                        + ", myDuid from profileManager: " + ProfileManager.getMyDuid(FreeMessageService.this, SimUtil.getIMSI()), TAG);
                                                break;
                                            }
        
                                            // Both the current key and the expired key are passed
                                            // to the decryptor. A null result drops the push, and
                                            // a success replaces the encrypted text in pushEntry
                                            // before delivery.
                                            String myKey = keySet.getKey();
                                            String expKey = keySet.getExpiredkey();
                                            String decryptedMsg = null;
                                            // message type 4 is decrypted with the DB handler
                                            if (pushEntry.msgType.intValue() == 4) {
                                                decryptedMsg = PushEncryptEntry.parseDecryptPushMessage(pushEntry.message, myKey,expKey, mDBHandler);
                                            } else {
                                                decryptedMsg = PushEncryptEntry.parseDecryptPushMessage(pushEntry.message, myKey,expKey, null);
                                            }
                                            if (decryptedMsg == null) {
                                                FLog.e("[IdleState] processMessage. Invalid PushEntry.", TAG);
                                                break;
                                            }
        
                                            pushEntry.message = decryptedMsg.toString();
                                        }
        
                                        FLog.i("[IdleState] processMessage. push incoming pushEntry", TAG);
                                        FLog.d("pushEntry: " + pushEntry.toString(),TAG);
        
                                        // A push is delivered only if it is neither already in
                                        // mRecentPushList nor marked by it to be ignored, and it
                                        // is recorded before delivery so later copies are
                                        // discarded.
                                        if (mRecentPushList.hasMessage(pushEntry)) {
                                            FLog.i("[IdleState] processMessage. Discard spp/gcm message, duplicated spp/gcm",TAG);
                                        } else if(mRecentPushList.ignorePush(pushEntry))
                                        {
                                            FLog.i("[IdleState] processMessage. Discard spp message, receive the same session id before...", TAG);
                                        }
                                        else {
                                            long reqId = data.getLong("extra_req_id", -1);
                                            mRecentPushList.put(pushEntry);
                                            // The push's session id string becomes the long key of
                                            // the room that receives it, together with the request
                                            // id from the extras.
                                            long sessionId =Long.parseLong(pushEntry.sessionID);
                                            EhMessageRoom chat = EhMessageRoomManager
                                                    .getInstance().getSession(FreeMessageService.this,sessionId);
                                            chat.receive(pushEntry, reqId);
                                        }
        
                                        break;
                                    }
                                    case TOKEN_GET_ALL_UNREAD_MESSAGE: {
                                        // The 24-hour unread timer is re-armed with a new nanoTime
                                        // id and that id is stored, so onDestroy clears the latest
                                        // timer, not the one armed in onCreate.
                                        long timerId = System.nanoTime();
                                        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST", null, timerId, 86400000L);            
                                        Pref.setLastGetAllUnreadTimerId(timerId);
                                        
                                        // Unread messages are fetched once for each available own
                                        // duid, each masked with the request's service id. Empty
                                        // entries are logged together with the profile and
                                        // skipped.
                                        ArrayList<String> myDuidList= ProfileManager.getAvailableMyDuid();
                                        if ((myDuidList != null) && (myDuidList.size() != 0)) {
                                            for (String myDuid : myDuidList) {
                                                if (!TextUtils.isEmpty(myDuid)) {
                                                    String myMaskingDuid = DuidMasker.maskingServiceId(myDuid,serviceId);
                                                    EhMessageRoomsManager.getInstance().getSessions(
                                                            myMaskingDuid).getAllUnreadMessage(data);
                                                } else {
                                                    FLog.e("[IdleState] processMessage. Invalid availableMyDuidList. myDuid is invalid",TAG);
                                                    FLog.d(ProfileManager.getProfile().toString(),TAG);
                                                }
                                            }
                                        } else {
                                            FLog.e("[IdleState] processMessage. Invalid availableMyDuidList.",TAG);
                                        }
                                        break;
                                    }
                                    case TOKEN_REQ_INIT_CHAT: {
                                        long threadId = data.getLong("extra_thread_id");
                                        // A missing extra_thread_id reads as 0 and is replaced by
                                        // nanoTime, so every init still gets a room key.
                                        if (threadId == 0) {
                                            FLog.i("[IdleState] processMessage. No extra_thread_id", TAG);
                                            threadId = System.nanoTime();
                                        }
        
                                        String imsi = data.getString("extra_imsi");
                                        long imsiLong = 0;
                                        if (!TextUtils.isEmpty(imsi)) {
                                            imsiLong = Long.parseLong(imsi);
                                        }
        
                                        // The temporary room key is the thread id plus the IMSI
                                        // read as a number. For example, thread 100 with IMSI "12"
                                        // gives 112; without an IMSI the key is the thread id
                                        // alone.
                                        long tempSessionId = threadId + imsiLong;
                                        
                                        FLog.i("[IdleState] processMessage. tempSessionId: " + tempSessionId + ", threadId: " + threadId, TAG);
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,tempSessionId);
                                        chat.init(data);
                                        break;
                                    }
                                    case TOKEN_REQ_SEND_CHAT: {
                                        // extra_session_id was converted from its string form to a
                                        // long in obtainEventMessage, so getLong returns the
                                        // caller's id here.
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.send(data);
                                        break;
                                    }
                                    case TOKEN_INVITE_CHAT_REQUEST: {
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.invite(data);
                                        break;
                                    }
                                    case TOKEN_REQ_READ_CHAT: {
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.read(data);
                                        break;
                                    }
                                    case TOKEN_REQ_ASYNC_END_CHAT: {
                                        // Ends chats through the room manager of the caller's
                                        // masked duid. Without an extra_imsi, the default IMSI
                                        // from SimUtil.getIMSI selects the duid.
                                        String imsi = data.getString("extra_imsi");
                                        FLog.i("[IdleState] processMessage. svcId: " + serviceId,TAG);
                                        String myDuid;
                                        if (TextUtils.isEmpty(imsi)) {
                                            myDuid = ProfileManager.getMyDuid(FreeMessageService.this,SimUtil.getIMSI());
                                        } else {
                                            FLog.d("[IdleState] processMessage. imsi: " + imsi, TAG);
                                            myDuid = ProfileManager.getMyDuid(FreeMessageService.this,imsi);
                                        }
                                        String myMaskingDuid = DuidMasker.maskingServiceId(myDuid, serviceId);    
                                        EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).endChat(data);
                                        break;
                                    }
                                    case TOKEN_REQ_READ_TIMED_CHAT: {
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.readTimed(data);
                                        break;
                                    }
                                    case TOKEN_REQ_CHANGE_CHATROOM_META: {
                                        // Always uses the default IMSI; it ignores any extra_imsi
                                        // the caller sent.
                                        String myDuid = ProfileManager.getMyDuid(FreeMessageService.this,SimUtil.getIMSI());
                                        String myMaskingDuid = DuidMasker.maskingServiceId(myDuid, serviceId);
                                        EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).changeChatRoomMeta(data);
                                        break;
                                    }
                                    case TOKEN_REQ_REMOVE_MEMBERS: {
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.removeMembers(data);
                                        break;
                                    }
                                    case TOKEN_REQ_DESTROY_CHATROOM: {
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.destroyChatroom(data);
                                        break;
                                    }
                                    case TOKEN_REQ_CHANGE_OWNER: {
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                        chat.changeOwner(data);
                                        break;
                                    }
                                    case TOKEN_REQ_ALLOW_CHAT: {
                                        // Every extra of an allow request is logged before the
                                        // request id and session id are validated.
                                        for (String key:data.keySet())
                                        {
                                            FLog.d("TOKEN_REQ_ALLOW_CHAT. " + key + ": " + data.get(key), TAG);
                                        }
                                        long reqId = data.getLong("extra_req_id", -1);
                                        long sessionId = data.getLong("extra_session_id", -1);
                                        // Both ids must be present: reqId must not be -1 and
                                        // sessionId must be at least 1, or the request is only
                                        // logged.
                                        if ((reqId != -1) && (sessionId >= 1)) {
                                            FLog.i("[IdleState] processMessage. TOKEN_REQ_ALLOW_CHAT reqId: " + reqId + ", sessionId: " + sessionId,TAG);
                                            EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                            chat.allowChat(data);
                                        } else {
                                            FLog.e("[IdleState] processMessage. TOKEN_REQ_ALLOW_CHAT wrong reqId: " + reqId + ", sessionId: " + sessionId,TAG);
                                        }
                                        break;
                                    }
                                    case TOKEN_REQ_RECALL_MSG: {
                                        long chatroomId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,chatroomId);
                                        chat.recallMsg(data);
                                        break;
                                    }
                                    case TOKEN_REQ_TERMINATE_CONNECTION: {
                                        long chatroomId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,chatroomId);
                                        chat.terminateConnection(data);
                                        break;
                                    }
                                    case TOKEN_ISTYPING: {
                                        FLog.i("[IdleState] in message.what TOKEN_ISTYPING", TAG);
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this, sessionId);
                                        chat.isTyping(data);
                                        break;
                                    }
                                    case TOKEN_SUBSCRIBE_TYPING_STATUS: {
                                        FLog.i("[IdleState] in message.what TOKEN_SUBSCRIBE_TYPING_STATUS", TAG);
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this, sessionId);
                                        chat.subscribeTypingStatus(data);
                                        break;
                                    }
                                    case TOKEN_UNSUBSCRIBE_TYPING_STATUS: {
                                        FLog.i("[IdleState] in message.what TOKEN_UNSUBSCRIBE_TYPING_STATUS", TAG);
                                        long sessionId = data.getLong("extra_session_id");
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this, sessionId);
                                        chat.unsubscribeTypingStatus(data);
                                        break;
                                    }
                                    // With a session id, only a room that already exists gets the
                                    // timeout, so a late timer does not create a new room. Without
                                    // one, the room manager named by extra_my_masking_duid handles
                                    // it. obtainEventMessage skips the string-to-long conversion
                                    // for this action, so the timer must store the id as a long.
                                    case TOKEN_TIME_OUT: {
                                        if (data.containsKey("extra_session_id")) {
                                            long sessionId = data.getLong("extra_session_id");
                                            if (EhMessageRoomManager.getInstance().isExistSession(sessionId)) {
                                                EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this,sessionId);
                                                if (chat != null) {
                                                    chat.onTimeout(data);
                                                }
                                            }
                                        } else {
                                            String myMaskingDuid = data.getString("extra_my_masking_duid");
                                            EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).onTimeout(data);
                                        }
                                        break;
                                    }
                                    case TOKEN_AUTO_RETRY_TIME_OUT: {
                                        FileTransactionManager.getInstance().onAutoRetryTimeOut(data);
                                        break;
                                    }
                                    // Validated in two passes, and checkIntentExtras returns null
                                    // when nothing is missing. A missing key is only logged, with
                                    // no reply. Media type 1 also needs
                                    // extra_shop_content_id_list.
                                    case TOKEN_REQ_SEND_CONTENTS: {
                                        ArrayList<String> keys1 = new ArrayList<String>();
                                        keys1.add("extra_session_id");
                                        keys1.add("extra_media_type");
                                                
                                        Bundle result1 = checkIntentExtras(data, keys1);
                                        if (result1 != null) {
                                            FLog.i(result1.toString(),TAG);
                                            break;
                                        }
                                        
                                        int mediaType = data.getInt("extra_media_type");
                                        
                                        ArrayList<String> keys2 = new ArrayList<String>();
                                        if (mediaType == 1) {
                                            keys2.add("extra_shop_content_id_list");
                                        }
                                        
                                        Bundle result2 = checkIntentExtras(data, keys2);
                                        if (result2 != null) {
                                            FLog.i(result2.toString(),TAG);
                                            break;
                                        }

                                        long sessionId = data.getLong("extra_session_id");
                                        ArrayList<String> shopContentIds = null;
                                        if (mediaType == 1) {
                                            shopContentIds = data.getStringArrayList("extra_shop_content_id_list");
                                        }
                                        String url = data.getString("extra_url");
                                        String latitude = null;
                                        String longitude = null;
                                        // Only media type 2 reads coordinates; other types leave
                                        // latitude and longitude null in the MediaChat.
                                        if (mediaType == 2) {
                                            latitude = data.getString("extra_latitude");
                                            longitude = data.getString("extra_longitude");
                                        }
                                        String chatMsg = null;
                                        // A present but empty chat message is treated the same as
                                        // an absent one.
                                        if (data.containsKey("extra_chat_msg")) {
                                            String extraChatMsg = data.getString("extra_chat_msg");
                                            if (!TextUtils.isEmpty(extraChatMsg)) {
                                                chatMsg = extraChatMsg;
                                            }
                                        }
                                        MediaChat media = new MediaChat(mediaType, chatMsg, null, shopContentIds, url, latitude, longitude);
                                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                        String extraChat = gson.toJson(media);
                                        FLog.d("[IdleState] processMessage. chatMsg:" + extraChat,TAG);
                                        data.putString("extra_chat_msg", extraChat);
                                        
                                        EhMessageRoom chat = EhMessageRoomManager.getInstance().getSession(FreeMessageService.this, sessionId);
                                        chat.send(data);
                                        break;
                                    }
                                    case TOKEN_REQ_UPLOAD_CONTENTS: {
                                        // File operations take the whole Message, so the manager
                                        // sees the token, the start id and the extras together.
                                        FileTransactionManager.getInstance().upload(msg);
                                        break;
                                    }
                                    case TOKEN_REQ_DOWNLOAD_CONTENTS: {
                                        FileTransactionManager.getInstance().download(msg);
                                        break;
                                    }
                                    case TOKEN_REQ_PAUSE_CONTENTS: {
                                        FileTransactionManager.getInstance().pause(msg);
                                        break;
                                    }
                                    case TOKEN_REQ_CANCEL_CONTENTS: {
                                        FileTransactionManager.getInstance().cancel(msg);
                                        break;
                                    }
                                    // 1601 and 1602 are the tokens obtainEventMessage assigns to
                                    // the get and set public-key actions. Their room manager is
                                    // always picked by the default IMSI's duid masked with service
                                    // id 6, whatever service_id the request carried.
                                    case 1601: {
                                        String myDuid = ProfileManager.getMyDuid(FreeMessageService.this,SimUtil.getIMSI());
                                        String myMaskingDuid = DuidMasker.maskingServiceId(myDuid, 6);
                                        EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).getPublicKey(data);
                                        break;
                                    }
                                    case 1602: {
                                        String myDuid = ProfileManager.getMyDuid(FreeMessageService.this,SimUtil.getIMSI());
                                        String myMaskingDuid = DuidMasker.maskingServiceId(myDuid, 6);
                                        EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).setPublicKey(data);
                                        break;
                                    }
                                    // TOKEN_ERROR and every token without a case, including -1,
                                    // TOKEN_RETRY_GET_KEY and TOKEN_REQ_DELETE_CONTENTS, end here
                                    // without any action.
                                    case TOKEN_ERROR:
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches key sets from the server, entered with a deferred request waiting. On success it
     * stores the keys, fetches for one more SIM if needed, then returns to idle. On error it arms
     * a backoff timer and passes through NetErrorState.
     */
    public class GetKeyState extends HandlerState{
        /**
         * Limits the second-SIM follow-up to one request per entry; exit resets it.
         */
        private boolean mIsStopGetKey = false;
        /**
         * Duid of the request in flight, so the response is stored under the duid it was fetched
         * for.
         */
        private String mGetKeyCurMyDuid = null;
        /**
         * Backoff exponent and retry timer id. It is reset only on success, not on exit, so delays
         * keep growing across repeated failures.
         */
        private int mRetries = 0;
        
        @Override
        protected void enter(Message msg) {
            FLog.i("[GetKeyState] enter. message.what: " + msg.what, TAG);
            String myDuid = null;
            Bundle data = msg.getData();
            int serviceId = data.getInt("service_id", 1);
            FLog.i("[GetKeyState] enter. service id is " + (data.containsKey("service_id") ? serviceId : "not contained"), TAG);
            // Multi-SIM: the request goes out for the first slot with both an IMSI and a duid, and
            // that slot is remembered. If no slot qualifies, no getKey call is made.
            if (mSlotCount > 1) {
                for (int i = 0; i < mSlotCount; i++) {
                    String imsi = SimUtil.getImsiUsingSlotId(i);
                    if (!TextUtils.isEmpty(imsi)) {
                        myDuid = ProfileManager.getMyDuid(FreeMessageService.this,imsi);
                        if (TextUtils.isEmpty(myDuid)) {
                            continue;
                        }
                        mGetKeyCurSimSlot = i;
                        ServiceRestApi.getKey(TOKEN_REQ_GET_KEY, mStHandler, mErrorListener, null,
                                Pref.getOrcaProxyServer(), Pref.getGcmRegId(), myDuid,
                                ProfileManager.getAccessToken(FreeMessageService.this,imsi,
                                        serviceId),serviceId);
                        break;
                    }
                }
            } else {
                myDuid = ProfileManager.getMyDuid(FreeMessageService.this,SimUtil.getAccountIMSI(getApplicationContext()));
                // For this one package, a different getKey overload is used. It is told whether a
                // service 6 key set is missing, and the service id is not passed.
                if (TextUtils.equals(CommonApplication.getContext().getPackageName(), "com.samsung.android.app.securetalk")) {
                    KeySet ks = MessageProfileTable.getKeySet(myDuid, 6);
                    ServiceRestApi.getKey(TOKEN_REQ_GET_KEY, mStHandler, mErrorListener,
                            Pref.getOrcaProxyServer(), Pref.getGcmRegId(), myDuid,ProfileManager.getAccessToken(FreeMessageService.this,
                                    SimUtil.getAccountIMSI(getApplicationContext()), serviceId),
                                    ks == null ? true : false);
                } else {
                    ServiceRestApi.getKey(TOKEN_REQ_GET_KEY, mStHandler, mErrorListener, null,
                            Pref.getOrcaProxyServer(), Pref.getGcmRegId(), myDuid,ProfileManager.getAccessToken(FreeMessageService.this,
                                    SimUtil.getAccountIMSI(getApplicationContext()),serviceId),serviceId);
                }
            }
            // Recorded after the request is sent; the response handler stores the key set under
            // this duid.
            mGetKeyCurMyDuid = myDuid;
        }
        
        @Override
        protected void processMessage(Message msg) {
            FLog.i("[GetKeyState] processMessage. message.what: " + msg.what, TAG);
            
            Bundle data = msg.getData();
            int serviceId = data.getInt("service_id", 1);
            FLog.i("[GetKeyState] processMessage. service id is " + (data.containsKey("service_id") ? serviceId : "not contained"), TAG);
            
            switch (msg.what) {
                case TOKEN_REQ_GET_KEY: {
                    // The KeySet parsed from the getKey response that was sent back to mStHandler
                    // under TOKEN_REQ_GET_KEY.
                    KeySet keySet = (KeySet) msg.obj;
        
                    String myKey = keySet.getKey();
                    String channelAuthKey = keySet.getGpbauthkey();
                    String expiredKey = keySet.getExpiredkey();
        
                    FLog.d("[GetKeyState] processMessage. key: " + myKey + ", channelAuthKey: " + channelAuthKey + ", expiredKey: " + expiredKey,TAG);
                    // A response without the key or the channel auth key is not stored and counts
                    // as a failure, through NetErrorState back to idle.
                    if (TextUtils.isEmpty(myKey) || TextUtils.isEmpty(channelAuthKey)) {
                        FLog.e("[GetKeyState] processMessage. Invalid keys.",TAG);
                        mStHandler.transTo(mNetErrorSt);
                        return;
                    }
                    
                    // Stored under the duid of the request, with the service_id read from this
                    // response message, which defaults to 1 when absent.
                    MessageProfileTable.insertOrUpdate(mGetKeyCurMyDuid,serviceId, keySet);
        
                    // After the first multi-SIM success, one more request is sent for the first
                    // slot whose duid differs. Its response comes back here with the flag already
                    // set and goes on to completion. For example, with two SIMs A and B, A's
                    // response triggers B's request, and B's response broadcasts ACTIVATE_DONE.
                    if (mGetKeyCurSimSlot != -1 && !mIsStopGetKey) {
                        mIsStopGetKey = true;
                        for (int i = 0; i < mSlotCount; i++) {
                            String imsi = SimUtil.getImsiUsingSlotId(i);
                            if (!TextUtils.isEmpty(imsi)) {
                                String myDuid = ProfileManager.getMyDuid(FreeMessageService.this,imsi);
                                if (!TextUtils.isEmpty(myDuid)) {
                                    if (!TextUtils.equals(mGetKeyCurMyDuid, myDuid)) {
                                        FLog.i("[GetKeyState] processMessage. try getKey for another sim",TAG);
                                        mGetKeyCurSimSlot = i;
                                        mGetKeyCurMyDuid = myDuid;
                                        String accessToken = ProfileManager.getAccessToken(FreeMessageService.this,imsi,serviceId);
                                        ServiceRestApi.getKey(TOKEN_REQ_GET_KEY, mStHandler,mErrorListener, null,Pref.getOrcaProxyServer(),Pref.getGcmRegId(), myDuid, accessToken);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    
                    // set first get key original success
                    if (Pref.getGetKeyTimes() == 0) {
                        // The first stored key set moves the get-key count from 0 to 1; later
                        // successes leave it unchanged.
                        FLog.i("[GetKeyState] processMessage. Free Message Service On. Because getKey success.",TAG);
                        Pref.setGetKeyTimes(1);
                    }
                    
                    // Announces activation for the response's service id, then clears both retry
                    // counters so later failures start at the shortest delay.
                    Intent intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_ACTIVATE_DONE");
                    FreeMessageBroadcaster.sendBroadcast(serviceId, intent);
                    
                    mRetries = 0;
                    mLoginRetries = 0;
                    mStHandler.transTo(mIdleState);
                    break;
                }
                case ChatEvent.EVENT_NET_ERROR: {
                    FLog.e("[GetKeyState] processMessage. error, try again", TAG);
                    // retry with exponential backoff starting at one minute
                    TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_GET_KEY", null, mRetries , (long) (60000* Math.pow(2, mRetries)));
                    mRetries = mRetries + 1;
                    // Only logs that the service counts as off while no key fetch has ever
                    // succeeded; nothing is changed.
                    if (Pref.getGetKeyTimes() == 0) {
                        FLog.e("[GetKeyState] processMessage. Free Message Service Off. Because getKey failed.",TAG);
                    }
                    mStHandler.transTo(mNetErrorSt);
                    break;
                }
                default:
                    // Requests that arrive while a key fetch is pending are deferred rather than
                    // handled in this state.
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
        
        @Override
        protected void exit(Message msg) {
            FLog.i("[GetKeyState] exit. message.what: " + msg.what + " consumed.",TAG);
            mIsStopGetKey = false;
            mGetKeyCurMyDuid = null;
            mGetKeyCurSimSlot = -1;
        }
        
    }
    
    /**
     * Holding state after a key failure: the first message it gets, after the base-class handling,
     * moves the handler back to IdleState, and this state does not dispatch that message itself.
     */
    public class NetErrorState extends HandlerState{
        @Override
        protected void enter(Message msg) {
            super.enter(msg);
        }
        @Override
        protected void processMessage(Message msg) {
        super.processMessage(msg);
        
        mStHandler.transTo(mIdleState);
        }
    }
    
    /**
     * Volley error callback passed to the getKey calls here. It either posts EVENT_NET_ERROR for
     * GetKeyState's backoff or starts a login for a rejected access token.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse resp = error.networkResponse;
            // Volley leaves networkResponse null when no HTTP response was received, as with
            // timeouts or no connection; that is treated as a plain network error.
            if(resp == null) {
                FLog.e("Net error resp == null [" + error.getMessage() + "]", TAG);
                mStHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
            }
            else {
                FLog.e("Error response : " + resp, TAG);
                
                int status = resp.statusCode;
                byte[] data = resp.data;
                String dataStr = "";
                if(data != null)
                    dataStr = new String(data, Charset.defaultCharset());
                // A 400 status matching either string takes the re-login path. Every other status
                // posts EVENT_NET_ERROR and is logged with its body.
                if (resp.statusCode == 400 &&
                        ( dataStr.contains("rcode\":4000400112") || dataStr.contains("rmsg\":\"Invalid access_token."))) 
                {
                    String imsi = "";
                     // In multi-SIM mode the IMSI is taken from the slot of the request in flight.
                     // The access token is always read for service id 1.
                     if (mSlotCount > 1) {
                        imsi = SimUtil.getImsiUsingSlotId(mGetKeyCurSimSlot);
                    } else {
                        imsi = SimUtil.getAccountIMSI(getApplicationContext());
                    }
                     
                     String curAccessToken = ProfileManager.getAccessToken(FreeMessageService.this,imsi,1);
                    
                    // The pre-increment means replies 1 to 4 log in at once. From the 5th on, the
                    // login is delayed by 60000·2^mLoginRetries ms, so the 5th waits 1,920,000 ms
                    // and each later one doubles.
                    if(++mLoginRetries < 5)
                        LoginManager.loginRequest(curAccessToken, mStHandler);
                    else 
                    {
                        long delayTime = 1 * 60 * 1000; // 1 min
                        delayTime *= Math.pow(2, mLoginRetries);
                        LoginManager.loginDelayRequest(curAccessToken, mStHandler, mLoginRetries,  delayTime);
                    }
                        
                    // Returns to idle without posting EVENT_NET_ERROR, so no get-key retry timer
                    // is armed on this path. The next message in idle re-enters GetKeyState if the
                    // key set is still missing.
                    mStHandler.transTo(mIdleState);
                    FLog.i("bad access token api.login", TAG);
                }
                else {
                    FLog.e("Net error status=" + status + "[" + dataStr + "]", TAG);
                    mStHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
                }
            }
        }
    };

    /**
     * Builds the callback for DUID requests. Each outcome sends TOKEN_REQ_DUID to the caller's
     * Messenger, with a ResultCode in arg1 and the listener's bundle as data.
     */
    public EventListener createGetUidEventListener(Messenger replyTo, Bundle data) {
        return new EventListener(replyTo, data) {
            @Override
            public void onSuccess(int startId, Bundle resultData) {
                Message msg = Message.obtain();
                msg.what = MessageInterface.TOKEN_REQ_DUID;
                msg.arg1 = ResultCode.SERVER_SUCCESS;

                // Only the recipient list is taken from the result. Every other key in the reply
                // is the request data the listener was built with.
                if (resultData.containsKey("extra_recipients")) {
                    mData.putStringArrayList("extra_recipients",
                            resultData.getStringArrayList("extra_recipients"));
                }

                msg.setData(mData);
                try {
                    // A RemoteException (caller gone) and a NullPointerException (for example, no
                    // callback Messenger held) are only printed, so a failed reply never reaches
                    // the handler.
                    this.mReplyTo.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int startId) {
                Message msg = Message.obtain();
                msg.what = MessageInterface.TOKEN_REQ_DUID;
                // The no-argument success is used when no MSISDN list could be built and replies
                // ResultCode.NO_DATA with no recipients.
                msg.arg1 = ResultCode.NO_DATA;

                msg.setData(mData);
                try {
                    this.mReplyTo.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int startId, Bundle errorData) {
                FLog.e("getUid error", TAG);
                Message msg = Message.obtain();
                msg.what = MessageInterface.TOKEN_REQ_DUID;
                // Replies ResultCode.ERROR with the original request data and no recipient list.
                msg.arg1 = ResultCode.ERROR;

                msg.setData(mData);
                try {
                    this.mReplyTo.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only provides request service. There is no binding with caller.
        return null;
    }
    
    @Override
    public void onCreate() {
        FLog.i("onCreate.", TAG);
        mStHandler = new StateHandler(this.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);
        mDBHandler = DBHandler.open(this);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mAppOpsManager = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
            /** AppOpsManager mode flag constant: allow app operation */
            int MODE_ALLOWED = 0;
            // The op is set to allowed while the service exists; onDestroy sets it back to
            // ignored.
            setAppOpsManagerSetMode(MODE_ALLOWED);
        }
        
        // A negative stored id means no unread timer is armed. onDestroy stores -1 after clearing,
        // so the next creation arms a new 24-hour timer while an existing id is kept.
        if (Pref.getLastGetAllUnreadTimerId() < 0) {
            long timerId = System.nanoTime();
            // get_all_unread repeated after 24h
            TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST", null, timerId, 86400000L);

            Pref.setLastGetAllUnreadTimerId(timerId);
        }
        
        FLog.i("onCreate. getitemlist", TAG);
        Intent bIntent = new Intent();
        bIntent.setAction("com.sec.orca.shopagent.getitemlist");
        // The getitemlist action is broadcast on every creation of the service.
        getApplicationContext().sendBroadcast(bIntent);
        
        mVersionName = PackageUtils.getAppVersionName();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service. If the app is not
        // the default SMS app, the service is switched off, and the restart is not kept sticky.
        if (intent == null) {
            FLog.i("onStartCommand. Invalid Intent.", TAG);
            if(!CheckDefaultSmsApp.getInstance(CommonApplication.getContext()).isDefaultSmsApp()){
                CheckDefaultSmsApp.serviceOff(CommonApplication.getContext());
            }
            return START_NOT_STICKY;
        }else{
            //Invoke Permission Dialog
            Context mcontext = this.getApplicationContext();
            String[] PERMISSION_TYPE = new String[]{
                    "CONTACTS",
                    "EXTERNAL_STORAGE"
            };
            // A true result from the permission check means a permission still needs the dialog.
            // The request is dropped after the dialog activity is started, which needs
            // FLAG_ACTIVITY_NEW_TASK when launched from a service context.
            if(PermissionUtils.dialogCheckPermission(mcontext, PERMISSION_TYPE)){
                FLog.i("onStartCommand. PERMISSION_DENIED ", TAG);
                Intent mintent = new Intent(mcontext, PermissionDialogActivity.class);
                mintent.putExtra("permission", PERMISSION_TYPE);
                mintent.putExtra("functionname", getString(R.string.enhanced_messaging));
                mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(mintent);
                return START_NOT_STICKY;
            }
            FLog.i("onStartCommand. PERMISSION_GRANTED ", TAG);
        }
        
        final String action = intent.getAction();
        
        // The service id is registered with Pref before the message is built, even if the request
        // is later dropped.
        if (intent.getExtras() != null && intent.getExtras().containsKey("service_id")) {
            Pref.add(intent.getExtras().getInt("service_id"));
        }
        
        FLog.i("onStartCommand. Action: " + action, TAG);
        FLog.i("onStartCommand. versionName: " + mVersionName + ", startId: " + startId + ", flags: " + flags, TAG);        
        
        // A null message means the request was rejected or fully handled in obtainEventMessage.
        // Otherwise the service stays sticky, so a killed process restarts with the null-intent
        // branch above.
        Message msg = obtainEventMessage(intent, startId);
        if (msg == null) {
            return START_NOT_STICKY;
        }

        mStHandler.sendMessage(msg);
        
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        FLog.i("onDestroy.", TAG);
        if (mDBHandler != null) {
            mDBHandler.close();
            mDBHandler = null;
        }
        
        if(mAppOpsManager != null)
        {
            /** AppOpsManager mode flag constant: ignore app operation */
            int MODE_IGNORED = 1;        
            setAppOpsManagerSetMode(MODE_IGNORED);
        
            mAppOpsManager = null;
        }
         long timerId = Pref.getLastGetAllUnreadTimerId();
        if (timerId >=0)
        {
            TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST", null, timerId);
            Pref.setLastGetAllUnreadTimerId(-1);  
        }
        
        super.onDestroy();
    }
    
    /**
     * Normalises the extras, then maps the action to a token and packs it with the start id. Null
     * is returned for a bad session id, an init without receivers, or the sticker action. An
     * unrecognised action still yields a message with token -1.
     */
    private Message obtainEventMessage(Intent intent, int startId) {
        // Intent check
        if (intent == null) {
            FLog.i("obtainEventMessage. Invalid Intent.", TAG);
            return null;
        }

        final String action = intent.getAction();

        // Data extras check
        Bundle extras = intent.getExtras();
        // Intents without extras get an empty bundle, so every later lookup returns defaults
        // instead of failing, and every extra is logged with its type.
        if (extras == null) {
            extras = new Bundle();
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                FLog.d(String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()), TAG);
            } else {
                FLog.d("extra value from key of " + key + " is null", TAG);
            }
        }

        // Normalises the sender MSISDN and drops empty phone numbers and receivers before any
        // check below reads them.
        checkNumOfExtras(extras);

        // General request check
        long reqId = extras.getLong("extra_req_id", -1);
        // Each message carries a request id: a missing one is replaced with nanoTime, and later
        // reads of extra_req_id find it set.
        if (reqId == -1) {
            reqId = System.nanoTime();
            extras.putLong("extra_req_id", reqId);
            FLog.i("obtainEventMessage. Put reqId: " + reqId, TAG);
        } else {
            FLog.i("obtainEventMessage. reqId: " + reqId, TAG);
        }

        // Session check
        if (extras.containsKey("extra_session_id")
                && (!TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", action))) {
            String sessionId = extras.getString("extra_session_id");
            if (TextUtils.isEmpty(sessionId)) {
                FLog.e("obtainEventMessage. Invalid sessionId.", TAG);
                return null;
            }
            if (sessionId.equals("fakeSessionID"))
            {
                FLog.e("obtainEventMessage. Fake sessionId.", TAG);
                return null;
            }
            extras.remove("extra_session_id");
            extras.putLong("extra_session_id", Long.parseLong(sessionId));
            FLog.i("obtainEventMessage. sessionId: " + sessionId, TAG);
        }

        // Assign token
        int token = -1;
        FLog.i("obtainEventMessage. service id : " + extras.getInt("service_id"), TAG);

        if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_SEND_CHAT_REQUEST", action)) {
            token = TOKEN_REQ_SEND_CHAT;
            // A send with msg type 1 is a media send. Media type 0 becomes an upload, 1 or 2
            // become SEND_CONTENTS, and any other type stays a plain send.
            if (extras.getInt("extra_msg_type", 0) == 1) {
                int mediaType = extras.getInt("extra_media_type", 0);
                switch (mediaType) {
                    case 0:
                        token = TOKEN_REQ_UPLOAD_CONTENTS;
                        break;
                    case 1:
                    case 2:
                        token = TOKEN_REQ_SEND_CONTENTS;
                        break;
                    default:
                        break;
                }
            }
            FLog.i("ACTION_SEND_CHAT_REQUEST, msgId: " + extras.getLong("extra_msg_id"), TAG);
            FLog.d("chat: " + extras.getString("extra_chat_msg"), TAG);
        } else if (TextUtils.equals("com.sec.orca.common.intent.ACTION_NOTI", action)) {
            token = TOKEN_IND_INCOMING_NOTI;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_INIT_CHAT_REQUEST", action)) {
            token = TOKEN_REQ_INIT_CHAT;
            int chatType = extras.getInt("extra_chat_type");
            ArrayList<String> receiverList = extras.getStringArrayList("extra_receivers_list");
            // Checked after the empty-string cleanup, so a list such as ["", ""] has become empty
            // and the init is rejected.
            if (receiverList == null || receiverList.size() == 0) {
                FLog.e("init chat wrong EXTRA_RECEIVERS_LIST", TAG);
                return null;
            }
            FLog.i("ACTION_INIT_CHAT_REQUEST, msgId : " + extras.getLong("extra_msg_id") + ", chatType : " + chatType, TAG);
            FLog.d("receiverList : " + receiverList.toString(), TAG);
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_DELETE_CHAT", action)) {
            token = TOKEN_REQ_DELETE_CONTENTS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_REQUEST_UID", action)) {
            token = MessageInterface.TOKEN_REQ_DUID;
            ArrayList<String> receiverList = extras.getStringArrayList("extra_phone_number");
            // An empty number list is only logged here; the message is still produced, and
            // IdleState ends it without a callback.
            if (receiverList == null || receiverList.size() == 0) {
                FLog.e("request uid wrong Chat.EXTRA_PHONE_NUMBER", TAG);
            }
        } else if (TextUtils.equals("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT", action)) {
            token = TOKEN_RESP_EASY_SIGN_UP_DEAUTH_DONE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT", action)) {
            token = TOKEN_RESP_EASY_SIGN_UP_LOGIN_RESULT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_READ_CHAT_REQUEST", action)) {
            token = TOKEN_REQ_READ_CHAT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_INVITE_CHAT_REQUEST", action)) {
            token = TOKEN_INVITE_CHAT_REQUEST;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_DOWNLOAD_ORIGINAL_REQUEST", action)) {
            token = TOKEN_REQ_DOWNLOAD_CONTENTS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_PAUSE", action)) {
            token = TOKEN_REQ_PAUSE_CONTENTS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_CANCEL", action)) {
            token = TOKEN_REQ_CANCEL_CONTENTS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_ASYNC_END_CHAT_REQUEST", action)) {
            token = TOKEN_REQ_ASYNC_END_CHAT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", action)) {
            token = TOKEN_TIME_OUT;
        } else if(TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST", action)) {
            token = TOKEN_GET_ALL_UNREAD_MESSAGE;
        } else if(TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_UPLOAD_COMPLETE_NOTI", action)) {
            // A finished upload is sent as an ordinary chat, through the same token as a send
            // request.
            token = TOKEN_REQ_SEND_CHAT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_REQ_GET_PUBLIC_KEY", action)) {
            token = 1601;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_REQ_SET_PUBLIC_KEY", action)) {
            token = 1602;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_READ_TIMED_CHAT_REQUEST", action)) {
            token = TOKEN_REQ_READ_TIMED_CHAT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_CHANGE_CHATROOM_META_REQUEST", action)) {
            token = TOKEN_REQ_CHANGE_CHATROOM_META;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_REMOVE_MEMBERS_REQUEST", action)) {
            token = TOKEN_REQ_REMOVE_MEMBERS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_GET_KEY", action)) {
            token = TOKEN_RETRY_GET_KEY;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_DESTROY_CHATROOM_REQUEST", action)) {
            token = TOKEN_REQ_DESTROY_CHATROOM;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_CHANGE_OWNER_REQUEST", action)) {
            token = TOKEN_REQ_CHANGE_OWNER;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_ALLOW_CHAT_REQUEST", action)) {
            token = TOKEN_REQ_ALLOW_CHAT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_AUTO_RETRY_TIME_OUT", action)) {
            token = TOKEN_AUTO_RETRY_TIME_OUT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_RECALL_MESSAGE_REQUEST", action)) {
            token = TOKEN_REQ_RECALL_MSG;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_TERMINATE_CONNECTION", action)) {
            token = TOKEN_REQ_TERMINATE_CONNECTION;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_ISTYPING", action)) {
            token = TOKEN_ISTYPING;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_SUBSCRIBE_TYPING_STATUS", action)) {
            token = TOKEN_SUBSCRIBE_TYPING_STATUS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_UNSUBSCRIBE_TYPING_STATUS", action)) {
            token = TOKEN_UNSUBSCRIBE_TYPING_STATUS;
        } else if (TextUtils.equals("com.samsung.android.coreapps.chat.intent.ACTION_FORWARD_USED_STICKERS", action)) {
            // Used stickers never reach the handler: the list is rebroadcast as a clear-shop-data
            // request and null is returned.
            Intent clearShopData = new Intent("com.samsung.android.coreapps.shop.ACTION_CLEAR_SHOP_DATA");
            clearShopData.putStringArrayListExtra("extra_shop_content_id_list", extras.getStringArrayList("extra_shop_content_id_list"));
            getApplicationContext().sendBroadcast(clearShopData);
            FLog.i("obtainEventMessage. receive used sticker list.", TAG);
            return null;
        }

        FLog.i("obtainEventMessage. token: " + token, TAG);
        // The message comes from mStHandler, so its target is already set. arg1 carries the start
        // id that IdleState reads as startId.
        Message msg = mStHandler.obtainMessage();
        msg.what = token;
        msg.arg1 = startId;
        msg.setData(extras);
        return msg;
    }
    
    /**
     * Returns null when every key is present. Otherwise it returns a BAD_REQUEST bundle naming the
     * missing keys: missing "a" and "b" give "Intent should have a, b". An empty key list returns
     * null.
     */
    private Bundle checkIntentExtras(Bundle data, List<String> keys) {
        String errMsgs = null;
        for (String key : keys) {
            if (!data.containsKey(key)) {
                if (TextUtils.isEmpty(errMsgs)) {
                    errMsgs = "Intent should have " + key;
                } else {
                    errMsgs = errMsgs + ", " + key;
                }
            }
        }
        
        Bundle bundle = null;
        if (!TextUtils.isEmpty(errMsgs)) {
            bundle = new Bundle();
            bundle.putInt("extra_result_code", ResultCode.BAD_REQUEST);
            bundle.putString("extra_result_msg", errMsgs);
        }
        
        return bundle;
    }
    
    /**
     * Edits the bundle in place. A null phone list returns early, so a null phone list also skips
     * the receivers cleanup below.
     */
    private void checkNumOfExtras(Bundle bundle) {
        if (bundle.containsKey("extra_sender_msisdn")) {
            String senderMsisdn = bundle.getString("extra_sender_msisdn");
            // The sender number is replaced with the form built by MsisdnBuilder.buildMsisdn, so
            // handlers always read the normalised value.
            senderMsisdn = MsisdnBuilder.buildMsisdn(senderMsisdn);
            bundle.putString("extra_sender_msisdn", senderMsisdn);
            FLog.d("checkNumOfExtras. extra_sender_msisdn: " + senderMsisdn, TAG);
        }
        
        if (bundle.containsKey("extra_phone_number")) {
            ArrayList<String> phoneNumberList = bundle.getStringArrayList("extra_phone_number");
            if (phoneNumberList == null) {
                FLog.d("checkNumOfExtras. Invalid phoneNumberList", TAG);
                return;
            }
            // Removing through the iterator drops null and empty entries without skipping the
            // element after a removal.
            Iterator<String> it = phoneNumberList.iterator();
            while (it.hasNext()) {
                if (TextUtils.isEmpty(it.next())) {
                    it.remove();
                }
            }
            bundle.putStringArrayList("extra_phone_number", phoneNumberList);
            FLog.d("checkNumOfExtras. extra_phone_number: " + phoneNumberList, TAG);
        }
        
        if (bundle.containsKey("extra_receivers_list")) {
            ArrayList<String> receiversList = bundle.getStringArrayList("extra_receivers_list");
            if (receiversList == null) {
                FLog.d("checkNumOfExtras. Invalid receiversList", TAG);
                return;
            }
            Iterator<String> it = receiversList.iterator();
            while (it.hasNext()) {
                if (TextUtils.isEmpty(it.next())) {
                    it.remove();
                }
            }
            bundle.putStringArrayList("extra_receivers_list", receiversList);
            FLog.d("checkNumOfExtras. extra_receivers_list: " + receiversList, TAG);
        }
    }

    /**
     * Looks up the four-argument setMode by reflection at run time and applies it to the WRITE_SMS
     * op. Callers must have set mAppOpsManager; a missing method, denied access or an exception
     * thrown by setMode is only logged and leaves the mode unchanged.
     */
    void setAppOpsManagerSetMode(int nMode)
    {
        try {
            /** AppOpsManager.OP_WRITE_SMS */
            int OP_WRITE_SMS = 15;
            /** Call AppOpsManager.setMode() via Java Reflection */
            Method m = mAppOpsManager.getClass().getMethod("setMode", int.class, int.class, String.class, int.class);
            // Applies the mode to this app's own uid and package name; callers pass 0 for allowed
            // or 1 for ignored.
            m.invoke(mAppOpsManager, OP_WRITE_SMS, getApplicationInfo().uid, getApplicationInfo().packageName, nMode);
            
            FLog.i("setAppOpsManagerSetMode. AppOpsManager.setMode was invoked. mode is " + nMode, TAG);

        } catch (IllegalAccessException e)
        {
            FLog.d("setAppOpsManagerSetMode. IllegalAccessException :" + e.getCause(), TAG);
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            FLog.d("setAppOpsManagerSetMode. InvocationTargetException :" + e.getCause(), TAG);
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            FLog.d("setAppOpsManagerSetMode. NoSuchMethodException :" + e.getCause(), TAG);
            e.printStackTrace();
        }
    }
}
