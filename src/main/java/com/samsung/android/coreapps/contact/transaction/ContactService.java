/*
 * Runs a start-only service that turns incoming intents into numbered messages for a small state
 * machine on the main looper, while also watching the contacts data table and rate-limiting
 * contact comparisons. onStartCommand checks the contacts permission, maps the intent action to a
 * token in obtainEventMessage and posts it to mStHandler. IdleState handles most tokens by
 * starting transactions or calling EnhancedProfileWrapper. For re-login and auth results it defers
 * a placeholder message and switches to RequestReLoginState or AuthResultState. Transactions that
 * report a bad access token move the machine to RequestReLoginState and resend their saved copy of
 * the triggering message.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.contact.account.ContactAccountManager;
import com.samsung.android.coreapps.contact.permission.PermissionActivity;
import com.samsung.android.coreapps.contact.sync.ContactQueryHelper;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.util.ContactPermissionUtils;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class ContactService extends Service {
    private static final String TAG = ContactService.class.getSimpleName();

    /**
     * Created in onCreate on the main looper and started in mIdleState; every start command with
     * an intent is routed through it.
     */
    private StateHandler mStHandler;

    /**
     * The three states are built once in onCreate and reused for every transition, then dropped in
     * onDestroy.
     */
    private HandlerState mAuthResultState = null;
    private HandlerState mRequestReLoginState = null;
    private HandlerState mIdleState = null;

    /**
     * updateContactDelay is true while a contacts change waits to be checked, and updateHandler
     * clears it when it schedules the 10 second follow-up. updateTimeDelay10m is true when no 60
     * minute quiet period is running; it is cleared after each comparison and set again by
     * updateTimeHandler.
     */
    private boolean updateContactDelay = true;
    private boolean updateTimeDelay10m = true;


    /**
     * Ends the 60 minute quiet period started by updateHandler. If a contacts change arrived
     * during that hour, updateContactDelay is still true, so the check cycle restarts at once;
     * otherwise nothing runs until the next change.
     */
    Handler updateTimeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            updateTimeDelay10m = true;
            if (updateContactDelay){
                if (updateHandler != null) {
                    // Removing queued messages first leaves at most one message 0 pending instead
                    // of stacking a new one on each expiry.
                    updateHandler.removeMessages(0);
                    updateHandler.sendEmptyMessage(0);
                }

            }

        }
    };

    /**
     * Debounces contact changes: the first message after a change only schedules another run 10
     * seconds later, and that later run does the comparison. For example, a change at t=0 sets
     * updateContactDelay and posts message 0; the handler clears the flag and posts again for
     * t=10s. At t=10s the comparison runs, and the next one cannot run before t=10s plus 60
     * minutes.
     */
    Handler updateHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if( updateTimeDelay10m)  {
                if (updateContactDelay){
                    updateContactDelay = false;
                    // Any message handled while updateContactDelay is false, such as this delayed
                    // one, takes the else branch below.
                    updateHandler.sendEmptyMessageDelayed(0, 10 * 1000);  //10 secs
                    CLog.i("updateHandler, kick next time",TAG);
                } else {
                    // Drops any other queued update message so that one comparison covers every
                    // change seen so far.
                    updateHandler.removeMessages(0);

                    // Only when compareContacts returns true is a CHANGED_CONTACT start command
                    // sent to this same service. obtainEventMessage maps it to
                    // TOKEN_REQ_CHANGED_CONTACT, and IdleState runs it as a
                    // SyncChangedContactTransaction.
                    if (ContactQueryHelper.compareContacts(ContactApplication.getContext())) {
                        CLog.i("updateContact, startService",TAG);
                        final Intent service = new Intent(ContactService.this, ContactService.class);
                        service.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_CONTACT");
                        startService(service);

                    }

                    // The quiet period starts whether or not anything was sent. Until
                    // updateTimeHandler fires 60 minutes later, every updateHandler message only
                    // logs.
                    updateTimeDelay10m = false;
                    updateTimeHandler.sendEmptyMessageDelayed(0, 60 * 60 * 1000);  //60 min
                }
            } else {
                CLog.i("updateTimeHandler, kick next time",TAG);
            }

        }
    };

    /**
     * Observes ContactsContract.Data rows. Its Handler is built on the thread that creates the
     * service, so onChange runs on that thread and works with the two update handlers and the
     * flags they share.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            CLog.e("ContactAgent ContentObserver - onChange()",TAG);

            Context context = getApplicationContext();

            String permissionArray[] = { "CONTACTS" };
            // A true result from dialogCheckPermission is treated as a denial, here and in
            // onStartCommand, so the permission screen opens instead of a check being scheduled.
            if (ContactPermissionUtils.dialogCheckPermission(context, permissionArray)) {
                CLog.i("onStartCommand. PERMISSION_DENIED ",TAG);

                Intent permissionIntent = new Intent(context, PermissionActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
                // application context rather than from an activity.
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(permissionIntent);
            } else {
                CLog.i("onStartCommand. PERMISSION_GRANTED ",TAG);
                // Setting the pending flag before posting message 0 lets updateHandler start the
                // 10 second wait. During a quiet period the message only logs, and
                // updateTimeHandler picks up the flag when the hour ends.
                updateContactDelay = true;
                updateHandler.sendEmptyMessage(0);
            }

        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.i("SERVICE CREATED",TAG);
        mAuthResultState = new AuthResultState();
        mRequestReLoginState = new RequestReLoginState();
        mIdleState = new IdleState();

        // The machine must have its initial state before the first start command posts to it, and
        // onCreate always runs before onStartCommand.
        mStHandler = new StateHandler(getMainLooper());
        mStHandler.setInitialState(mIdleState);

        // With notifyForDescendants false, only notifications for the Data URI itself reach
        // onChange. onDestroy unregisters this same observer from the same resolver.
        ContactApplication.getContext().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, false, mObserver);

    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding returns null, so the service is only driven by start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        mAuthResultState = null;
        mRequestReLoginState = null;
        mIdleState = null;

        // Clearing both handlers keeps a queued 10 second or 60 minute message from running a
        // comparison or starting the service after destruction.
        updateHandler.removeCallbacksAndMessages(null);
        updateTimeHandler.removeCallbacksAndMessages(null);

        ContactApplication.getContext().getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        CLog.i("SERVICE START COMMAND",TAG);
        Context context = getApplicationContext();
        String permissionArray[] = { "CONTACTS" };
        // Same permission gate as the observer: when it reports a denial, the intent is never
        // turned into a message.
        if (ContactPermissionUtils.dialogCheckPermission(context, permissionArray)) {
            CLog.i("onStartCommand. PERMISSION_DENIED ",TAG);

            Intent permissionIntent = new Intent(context, PermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(permissionIntent);
        } else {
            CLog.i("onStartCommand. PERMISSION_GRANTED ",TAG);
            // A null intent carries no action, so nothing is posted for it.
            if (intent != null) {
                // startId travels in arg1 and is used by IdleState as the serviceId given to
                // transactions.
                Message msg = obtainEventMessage(intent, startId);
                mStHandler.sendMessage(msg);
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // start command arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Maps the action to a ContactAgent token by exact string match. An unknown or null action
     * leaves the token at -1, which IdleState defers in its default branch. arg1 carries startId,
     * and the intent extras become the message data.
     */
    private Message obtainEventMessage(final Intent intent, final int startId) {
        Message msg = mStHandler.obtainMessage();
        String action = intent.getAction();
        int token = -1;

        if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_ME_POFILE", action)) {
            token = ContactAgent.TOKEN_REQ_CHANGED_ME_PROFILE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_CONTACT", action)) {
            token = ContactAgent.TOKEN_REQ_CHANGED_CONTACT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_START_CONTACT_SYNC", action)) {
            token = ContactAgent.TOKEN_REQ_SYNC;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_UPDATE_ME_PRIVACY", action)) {
            token = ContactAgent.TOKEN_CONTACT_UPDATE_ME_PRIVACY;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_CLEAR_DB", action)) {
            token = ContactAgent.TOKEN_REQ_CLEAR_DB;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE", action)) {
            token = ContactAgent.TOKEN_REQ_CONTACT_ORIGINAL_IMAGE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_NOTI", action)) {
            token = ContactAgent.TOKEN_NOTI;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_FAILED", action)) {
            token = ContactAgent.TOKEN_RESP_ESU_AUTH_FAILED;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_DONE", action)) {
            token = ContactAgent.TOKEN_RESP_ESU_AUTH_DONE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_ESU_RE_LOGIN", action)) {
            token = ContactAgent.TOKEN_REQ_ESU_RE_LOGIN;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_ESU_REMOVED_ACCOUNT", action)) {
            token = ContactAgent.TOKEN_NOTI_REMOVED_ACCOUNT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_ESU_ADDED_ACCOUNT", action)) {
            token = ContactAgent.TOKEN_NOTI_ADDED_ACCOUNT;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_GET_POFILE_SERVICE", action)) {
            token = ContactAgent.TOKEN_REQ_GET_PROFILE_SERVICE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_CONTACT_GET_POFILE_GROUP", action)) {
            token = ContactAgent.TOKEN_REQ_GET_PROFILE_GROUP;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_GET_CONTACT_PRESENCE", action)) {
            token = ContactAgent.TOKEN_REQ_GET_CONTACT_PRESENCE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_SET_CONTACT_PRESENCE", action)) {
            token = ContactAgent.TOKEN_REQ_SET_CONTACT_PRESENCE;
        } else if (TextUtils.equals(Intent.ACTION_LOCALE_CHANGED, action)) {
            token = ContactAgent.TOKEN_REQ_LOCALE_CHANGE;
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.ACTION_REVISE_CONTACT", action)) {
            token = ContactAgent.TOKEN_REQ_REVISE_CONTACT;
        }
        msg.what = token;
        msg.arg1 = startId;
        // Null extras are allowed here; Message.getData() then creates an empty Bundle, so
        // handlers reading keys get their defaults.
        msg.setData(intent.getExtras());

        return msg;
    }

    /**
     * Every stop path in the states goes through here. stopSelf() without a start id stops the
     * service whatever start commands came after the current one.
     */
    private void stopService() {
        CLog.i("Stop ContactService",TAG);
        stopSelf();
    }

    /**
     * Entered from IdleState, or from a transaction error listener, when the ESU token must be
     * renewed. It asks ESU to log in again and waits for TOKEN_RESP_ESU_AUTH_DONE, deferring every
     * other message meanwhile.
     */
    public class RequestReLoginState extends HandlerState {

        protected RequestReLoginState() {
            super(RequestReLoginState.class.getSimpleName());
        }

        @Override
        protected void enter(final Message message) {
            super.enter(message);

            // The login request reuses the access token stored in CPref.
            EasySignUpInterface.login(ContactService.this, EasySignUpInterface.SERVICE_ID_CONTACT,
                    CPref.getAccessToken());

            CLog.i("Request re-login to ESU - com.samsung.android.coreapps.easysignup.ACTION_LOGIN",
                    TAG);

            // The timer is set under TOKEN_RESP_ESU_AUTH_DONE with 180000 ms, that is 3 minutes;
            // both branches below cancel it once a reply arrives.
            mStHandler.setTimer(ContactAgent.TOKEN_RESP_ESU_AUTH_DONE,
                    180000);
        }

        @Override
        protected void processMessage(final Message message) {
            super.processMessage(message);
            CLog.i("ESU get Response token : " + ContactAgent.tokenToString(message.what), TAG);
            switch (message.what) {
                case ContactAgent.TOKEN_RESP_ESU_AUTH_DONE: {
                    // A reply without extra_login_result counts as RESULT_FAILED.
                    int result = message.getData().getInt("extra_login_result",
                            EasySignUpInterface.RESULT_FAILED);

                    if (result == EasySignUpInterface.RESULT_SUCCESS) {
                        mStHandler.cancelTimer(ContactAgent.TOKEN_RESP_ESU_AUTH_DONE);
                        CLog.i("Re-login is success", TAG);
                        mStHandler.transTo(mIdleState);
                    } else {
                        // On failure the deferred messages are removed before the service stops,
                        // so nothing queued during the login is kept for IdleState.
                        mStHandler.cancelTimer(ContactAgent.TOKEN_RESP_ESU_AUTH_DONE);
                        mStHandler.removeDefferedMessasges();
                        ContactService.this.stopService();
                    }
                }
                    break;
                default:
                    // Any other token, including the TOKEN_EMPTY placeholder that IdleState
                    // deferred, waits here instead of being handled while the login is pending.
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Handles the first message after ESU reports auth done, normally the TOKEN_EMPTY placeholder
     * that IdleState deferred. It does not read the message data and checks the account instead.
     * Every path ends with a transition back to IdleState.
     */
    public class AuthResultState extends HandlerState {

        protected AuthResultState() {
            super(AuthResultState.class.getSimpleName());
        }

        @Override
        protected void enter(final Message message) {
            super.enter(message);
        }

        @Override
        protected void processMessage(final Message msg) {
            super.processMessage(msg);

            String accountName = ContactAccountManager.getAccountName(ContactService.this);
            // Without an account name, an auth error is posted and the service stops before the
            // machine returns to idle.
            if (accountName == null) {
                mStHandler.postError(ContactAgent.RESULT_AUTH_ERROR);
                CLog.e("account name is null - return", TAG);
                ContactService.this.stopService();
                mStHandler.transTo(mIdleState);
                return;
            }
            // FAIL posts an auth error and stops the service; every other result only leads to the
            // transition back to idle below.
            switch (ContactAccountManager.setContactSyncable(ContactService.this, accountName)) {
                case FAIL:
                    mStHandler.postError(ContactAgent.RESULT_AUTH_ERROR);
                    CLog.e("can't register on syncAdapter - return", TAG);
                    ContactService.this.stopService();

                    break;
                case ALREADY_REGISTERED:
                    // A multi-SIM device only logs here. On other devices ALREADY_REGISTERED falls
                    // through to default, so both cases end the same way.
                    if(DeviceUtils.isMultiSimDevice()) {
                        CLog.e("Device is MultiSim Device", TAG);
                        break;
                    }
                default:
                    break;
            }

            mStHandler.transTo(mIdleState);
        }
    }

    /**
     * Default state and the one that does the real work. Account and ESU events are checked first,
     * the remaining tokens go through the switch, and tokens it does not know are deferred.
     */
    public class IdleState extends HandlerState {

        protected IdleState() {
            super(IdleState.class.getSimpleName());
        }

        @Override
        protected void processMessage(final Message msg) {

            super.processMessage(msg);

            Context context = ContactService.this;
            Bundle bundle = msg.getData();
            // arg1 holds the startId set in obtainEventMessage.
            int serviceId = msg.arg1;

            CLog.i("EVENT = " + msg.what, TAG);

            if (msg.what == ContactAgent.TOKEN_NOTI_REMOVED_ACCOUNT) {
                // Account removal wipes the local profile data and ends the service.
                EnhancedProfileWrapper.clearDB();
                ContactService.this.stopService();
            } else if (msg.what == ContactAgent.TOKEN_NOTI_ADDED_ACCOUNT) {

                // Without the user's contact sync agreement, the added account triggers no upload
                // and the service keeps running.
                boolean userAgree = EasySignUpInterface.getContactSyncAgreement(context);
                if (!userAgree) {
                    CLog.e("getContactSyncAgreement is false", TAG);
                    return;
                }

                // EventListener keeps a copy of msg, so the resent message is this same
                // ADDED_ACCOUNT event. On RESULT_BAD_ACCESS_TOKEN it switches to
                // RequestReLoginState first, which defers the resent message until the login reply
                // arrives.
                EventListener errorListener = new EventListener(null, msg) {
                    @Override
                    public void onError(int result) {

                        if (result == ContactAgent.RESULT_BAD_ACCESS_TOKEN) {
                            mStHandler.transTo(mRequestReLoginState);
                            mStHandler.sendMessage(mMessage);
                        }
                    }
                };
                // Profile settings from the extras are applied only when CommonFeature does not
                // report a supported Samsung device.
                if(!CommonFeature.getIsSupportedSamsungDevice()) {
                    EnhancedProfileWrapper.setProfileSetting(bundle);
                }
                // The sync flag is stored in the "contact_pref" preferences, the file name
                // ContactSingleSyncAdapter also declares; apply() writes it asynchronously.
                if (msg.getData().getBoolean("extra_contact_sync")) {
                    SharedPreferences pref = context.getSharedPreferences("contact_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("extra_contact_sync", true);
                    editor.apply();
                }
                Transaction tr = new UploadMeProfileTransation(ContactService.this, serviceId,
                        errorListener, bundle);
                tr.start();

                // The service is stopped right after the upload transaction is started.
                ContactService.this.stopService();

            } else if (msg.what == ContactAgent.TOKEN_RESP_ESU_AUTH_FAILED) {
                // An ESU auth failure only ends the service.
                ContactService.this.stopService();
            } else if (msg.what == ContactAgent.TOKEN_REQ_ESU_RE_LOGIN) {
                // placeholder message, handled again after the state change
                Message emptyMsg = mStHandler.obtainMessage(ContactAgent.TOKEN_EMPTY);
                // RequestReLoginState also defers this placeholder until its login reply arrives.
                mStHandler.deferMessage(emptyMsg);
                mStHandler.transTo(mRequestReLoginState);
            } else if (msg.what == ContactAgent.TOKEN_RESP_ESU_AUTH_DONE) {
                // placeholder message carrying the extras into the auth result state
                Message emptyMsg = mStHandler.obtainMessage(ContactAgent.TOKEN_EMPTY);
                emptyMsg.setData(bundle);
                mStHandler.deferMessage(emptyMsg);
                // AuthResultState does not read the extras carried by the placeholder; it checks
                // the account and returns here.
                mStHandler.transTo(mAuthResultState);
            } else {
                switch (msg.what) {
                    case ContactAgent.TOKEN_REQ_CLEAR_DB:
                        EnhancedProfileWrapper.clearDB();
                        break;
                    case ContactAgent.TOKEN_REQ_CONTACT_ORIGINAL_IMAGE: {
                        // The call image is fetched only while the ESU contact service status is
                        // not SERVICE_OFF.
                        int service_on = EasySignUpInterface.getServiceStatus(context,
                                EasySignUpInterface.SERVICE_ID_CONTACT);
                        if (service_on == EasySignUpInterface.SERVICE_OFF) {
                            CLog.e("Profile service off - return", TAG);
                            break;
                        }
                        EnhancedProfileWrapper.getProfile4Call(context, bundle);
                    }
                        break;
                    case ContactAgent.TOKEN_REQ_SYNC: {
                        // The full list sync gets a null listener, so a bad token here does not
                        // lead to re-login.
                        Transaction tr = new SyncContactListTransaction(ContactService.this, serviceId, null);
                        tr.start();
                    }
                    break;
                    case ContactAgent.TOKEN_REQ_CHANGED_ME_PROFILE: {

                            // On the first upload a CHANGED_CONTACT start command is queued as
                            // well, and it becomes a separate message handled after this one.
                            if (CPref.isFirstUpload()) {
                                final Intent service = new Intent(ContactService.this, ContactService.class);
                                service.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_CONTACT");
                                startService(service);
                            }
                            // Same steps as the ADDED_ACCOUNT branch, except that there is no
                            // agreement check and the service keeps running after the upload
                            // starts.
                            EventListener errorListener = new EventListener(null, msg) {

                                @Override
                                public void onError(int result) {

                                    if (result == ContactAgent.RESULT_BAD_ACCESS_TOKEN) {
                                        mStHandler.transTo(mRequestReLoginState);
                                        mStHandler.sendMessage(mMessage);
                                    }
                                }
                            };
                            if(!CommonFeature.getIsSupportedSamsungDevice()) {
                                EnhancedProfileWrapper.setProfileSetting(bundle);
                            }

                            if (msg.getData().getBoolean("extra_contact_sync")) {
                                SharedPreferences pref = context.getSharedPreferences("contact_pref",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("extra_contact_sync", true);
                                editor.apply();
                            }
                            Transaction tr = new UploadMeProfileTransation(ContactService.this, serviceId,
                                    errorListener, bundle);
                            tr.start();
                        }

                        break;
                    case ContactAgent.TOKEN_CONTACT_UPDATE_ME_PRIVACY: {
                        EnhancedProfileWrapper.setUserPrivacy(context, bundle);
                    }
                        break;
                    case ContactAgent.TOKEN_NOTI: {
                        // Push notifications use the same re-login on a bad token; no bundle is
                        // passed to the transaction.
                        EventListener errorListener = new EventListener(null, msg) {

                            @Override
                            public void onError(int result) {
                                if (result == ContactAgent.RESULT_BAD_ACCESS_TOKEN) {
                                    mStHandler.transTo(mRequestReLoginState);
                                    mStHandler.sendMessage(mMessage);
                                }
                            }
                        };
                        Transaction tr = new PushNotiTransaction(ContactService.this, serviceId,
                                errorListener);
                        tr.start();
                    }
                        break;
                    case ContactAgent.TOKEN_REQ_CHANGED_CONTACT: {

                        EventListener errorListener = new EventListener(null, msg) {
                            @Override
                            public void onError(int result) {

                                if (result == ContactAgent.RESULT_BAD_ACCESS_TOKEN) {
                                    mStHandler.transTo(mRequestReLoginState);
                                    mStHandler.sendMessage(mMessage);
                                }
                            }
                        };
                        // The transaction receives the message extras. The intent from
                        // updateHandler carries none, so in that case it gets an empty bundle.
                        Transaction tr = new SyncChangedContactTransaction(ContactService.this,
                                serviceId, errorListener, bundle);
                        tr.start();
                    }
                        break;
                    case ContactAgent.TOKEN_REQ_GET_PROFILE_SERVICE: {
                        EnhancedProfileWrapper.getServiceProfileInfo(bundle);
                    }
                        break;
                    case ContactAgent.TOKEN_REQ_GET_PROFILE_GROUP: {
                        // Only the "contact_duid" string is used, and it is null when the extra is
                        // absent.
                        String duid = msg.getData().getString("contact_duid");
                        EnhancedProfileWrapper.getGroupProfileInfo(duid);
                    }
                        break;

                    case ContactAgent.TOKEN_REQ_GET_CONTACT_PRESENCE: {
                        EnhancedProfileWrapper.getPresenceInfo(bundle);
                    }
                    break;
                    case ContactAgent.TOKEN_REQ_REVISE_CONTACT: {
                        // The users in "users_list" are revised by the sync adapter.
                        bundle.putBoolean("extra_action_revise_contact", true);
                        ContactAccountManager.startContactSync(context, bundle);
                    }
                    break;
                    case ContactAgent.TOKEN_REQ_SET_CONTACT_PRESENCE:
                    // Presence updates and locale changes share one call; msg.what tells
                    // setPresence which of the two it is handling.
                    case ContactAgent.TOKEN_REQ_LOCALE_CHANGE: {
                        EnhancedProfileWrapper.setPresence(msg.what, bundle);
                    }
                    break;
                    default:
                        // Unknown tokens, including -1 from unmatched actions, are deferred rather
                        // than dropped.
                        mStHandler.deferMessage(msg);
                        break;
                }
            }
        }
    }

}
