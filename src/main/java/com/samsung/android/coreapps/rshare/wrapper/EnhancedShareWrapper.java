/*
 * Routes share, download, code, pause, cancel, quota and settings requests to the enhanced share
 * SDK reached through SDKInterface.getEnhancedShare(). Most entry points wrap the Context, Intent
 * and EventListener in an operation-specific listener and call its start(). callAPI is a separate
 * dispatcher: given an API_ request code, it casts its Object argument to the matching listener
 * and makes the SDK call, taking share ids and other values from the Bundle. Notification fetching
 * is the one stateful path. getAllNotifications asks for the shared content list, then the private
 * APICbHandler requests info for one content token at a time and keeps the remaining tokens and
 * the timestamp between messages.
 */
package com.samsung.android.coreapps.rshare.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.rshare.Config;
import com.samsung.android.coreapps.rshare.RSetting;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.listener.CodeShareListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.DownloadListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.GenerateCodeListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.RegenerateCodeListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.RemoveSharePushListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ReqCancelAllListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ReqCancelListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ReqPauseAllListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ReqPauseListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ResumeDownloadListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ResumeShareCodeListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ResumeShareListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ShareCodeUploadListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.ShareOnlyListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.SharePushListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.SharedContentInfoListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.SharedContentListListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.UnshareContentsListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.UploadEMFilesListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.UploadListener;
import com.samsung.android.coreapps.rshare.wrapper.listener.UploadOnlyListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;

import java.util.ArrayList;

/**
 * Every member is static, and the class keeps no instance state of its own.
 */
public class EnhancedShareWrapper extends Constants {
    private static final String TAG = EnhancedShareWrapper.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        PUSH
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Adds the share push listener to the enhanced share SDK.
     */
    public static void addSharePushListener(Context context) {
        SharePushListener sharePushListener = new SharePushListener(context);
        SDKInterface.getEnhancedShare().addPushListener(sharePushListener);
    }

    /**
     * Starts the notification chain. The list listener gets a Messenger backed by a new
     * APICbHandler, so that handler's list and timestamp belong to this one chain only, and any
     * further content-info requests go out from the handler.
     */
    public static void getAllNotifications(Context context, Intent intent, EventListener eventListener) {
        // APICbHandler implicitly calls the no-Looper Handler constructor, which binds to the
        // calling thread's Looper. This must therefore run on a thread that has one, or
        // construction throws.
        APICbHandler handler = new APICbHandler(context, eventListener);
        SharedContentListListener listener = new SharedContentListListener(context, intent, eventListener, new Messenger(handler));
        SDKInterface.getEnhancedShare().getSharedContentsList(listener.getRequest(), listener);
    }

    /**
     * Receives the reply messages of the notification chain and walks the content tokens one
     * request at a time. mContentList and mTimeStamp carry state across messages, so
     * TOKEN_GET_CONTENT_INFO must arrive before any TOKEN_GET_NEXT_CONTENT_INFO. If a NEXT message
     * comes first, it finds a null list and stores a timestamp of 0.
     */
    private static class APICbHandler extends Handler {

        private Context mContext;
        private EventListener mEventListener;
        /**
         * Tokens still to be requested; each handled message removes at most one from the front.
         */
        private ArrayList<String> mContentList;
        /**
         * Taken from the first message and written to the setting only once no token remains.
         */
        private long mTimeStamp;


        public APICbHandler(Context context, EventListener eventListener) {
            mContext = context;
            mEventListener = eventListener;
        }

        @Override
        public void  handleMessage(Message msg) {
            int token = msg.what;
            Intent requestIntent ;
            // msg.obj must be a Bundle: both cases read from it straight away, so a message
            // without one throws a NullPointerException.
            Bundle bundle = (Bundle) msg.obj;
            requestIntent = new Intent();
            switch(token) {
            case TOKEN_GET_CONTENT_INFO:
                // A second TOKEN_GET_CONTENT_INFO replaces both the list and the timestamp, which
                // restarts the walk from the new list.
                mTimeStamp = bundle.getLong(EXTRA_TIMESTAMP);
                mContentList = bundle.getStringArrayList(EXTRA_CONTENT_LIST);
                ArrayList<String> appList = bundle.getStringArrayList(EXTRA_APPLIST);
                if (mContentList == null || mContentList.isEmpty()) {
                    // The timestamp is saved only when no token remains. A chain that stops
                    // partway therefore leaves the previously saved value in place.
                    RSetting.Global.putLong("setting_noti_timestamp", mTimeStamp);
                    RLog.i("No more media, set noti timestamp = " + mTimeStamp, TAG);
                } else {
                    // Tokens are taken in list order. With a list [a, b], this message sends a
                    // request for a and leaves [b]. A NEXT message then sends b and leaves [], and
                    // a further NEXT message saves the timestamp.
                    String contentToken = mContentList.remove(0);
                    // EXTRA_TOKEN records which message caused the request: 1004 in this branch,
                    // 1005 in the one below.
                    requestIntent.putExtra(EXTRA_TOKEN, token);
                    requestIntent.putExtra(EXTRA_APPLIST,appList);
                    requestIntent.putExtra(EXTRA_CONTENTS_TOKEN, contentToken);
                    requestIntent.putExtra(EXTRA_REQUEST_TYPE, "app");
                    // Passing a Messenger on this same handler lets the reply for this token come
                    // back to the instance that still holds the remaining list.
                    SharedContentInfoListener listener = new SharedContentInfoListener(mContext,requestIntent,mEventListener, new Messenger(this));
                    SDKInterface.getEnhancedShare().getSharedContentsInfo(listener.getRequest(), listener);
                }
                break;
            case TOKEN_GET_NEXT_CONTENT_INFO:
                // The app list is read fresh from each message rather than kept. A NEXT message
                // without EXTRA_APPLIST forwards null, because getStringArrayList returns null for
                // a missing key.
                appList = bundle.getStringArrayList(EXTRA_APPLIST);
                // Same exhaustion check as the first case, but against the list kept from the
                // first message; nothing in this case refills it.
                if (mContentList == null || mContentList.isEmpty()) {
                    RSetting.Global.putLong("setting_noti_timestamp", mTimeStamp);
                    RLog.i("No more media, set noti timestamp = " + mTimeStamp, TAG);
                } else {
                    String contentToken = mContentList.remove(0);
                    requestIntent.putExtra(EXTRA_TOKEN, token);
                    requestIntent.putExtra(EXTRA_APPLIST,appList);
                    requestIntent.putExtra(EXTRA_CONTENTS_TOKEN, contentToken);
                    requestIntent.putExtra(EXTRA_REQUEST_TYPE, "app");
                    SharedContentInfoListener listener = new SharedContentInfoListener(mContext,requestIntent,mEventListener, new Messenger(this));
                    SDKInterface.getEnhancedShare().getSharedContentsInfo(listener.getRequest(), listener);
                }
                break;
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        DOWNLOAD
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void getSharedContentsInfo(Context context, Intent intent, EventListener eventListener) {
        // Uses a plain Handler, whose default handleMessage does nothing. Any message sent back to
        // this Messenger is therefore dropped and no follow-up tokens are requested. Like the
        // notification path, it needs a Looper on the calling thread.
        SharedContentInfoListener sharedContentInfoListener = new SharedContentInfoListener(context, intent, eventListener, new Messenger(new Handler()));
        SDKInterface.getEnhancedShare().getSharedContentsInfo(sharedContentInfoListener.getRequest(), sharedContentInfoListener);
    }

    /**
     * This and the other start-based entry points only build the listener and call start(); the
     * request that gets sent is decided by the listener.
     */
    public static void download(Context context, Intent intent, EventListener eventListener) {
        DownloadListener listener = new DownloadListener(context, intent, eventListener);
        listener.start();
    }

    public static void resumeDownload(Context context, Intent intent, EventListener eventListener) {
        ResumeDownloadListener listener = new ResumeDownloadListener(context, intent, eventListener);
        listener.start();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        Upload
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void upload(Context context, Intent intent, EventListener eventListener) {
        // Config.isOldSimpleSharing picks the listener: true uses UploadOnlyListener and false
        // uses UploadListener. These are the types callAPI casts to under API_UPLOAD_ONLY and
        // API_UPLOAD respectively.
        if (Config.isOldSimpleSharing(context)) {
            UploadOnlyListener listener = new UploadOnlyListener(context, intent, eventListener);
            listener.start();
        } else {
            UploadListener listener = new UploadListener(context, intent, eventListener);
            listener.start();
        }
    }

    public static void shareOnly(Context context, Intent intent, EventListener eventListener) {
        ShareOnlyListener listener = new ShareOnlyListener(context, intent, eventListener);
        listener.start();
    }

    public static void uploadShareCode(Context context, Intent intent, EventListener eventListener) {
        ShareCodeUploadListener listener = new ShareCodeUploadListener(context, intent, eventListener);
        listener.start();
    }

    public static void uploadEMFiles(Context context, Intent intent, EventListener eventListener) {
        UploadEMFilesListener listener = new UploadEMFilesListener(context, intent, eventListener);
        listener.start();
    }

    public static void resumeUpload(Context context, Intent intent, EventListener eventListener) {
        // Same flag as in upload. When it is true, a resume is started as a new
        // UploadOnlyListener; when false, ResumeShareListener is used.
        if (Config.isOldSimpleSharing(context)) {
            UploadOnlyListener listener = new UploadOnlyListener(context, intent, eventListener);
            listener.start();
        } else {
            ResumeShareListener listener = new ResumeShareListener(context, intent, eventListener);
            listener.start();
        }
    }

    /**
     * ResumeShareCodeListener is the type callAPI expects under API_RESUME_UPLOAD when
     * EXTRA_SHARE_TYPE is non-zero.
     */
    public static void resumeShareCodeUpload(Context context, Intent intent, EventListener eventListener) {
        ResumeShareCodeListener listener = new ResumeShareCodeListener(context, intent, eventListener);
        listener.start();
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        CODE
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static void generateCode(Context context, Intent intent, EventListener eventListener) {
        GenerateCodeListener listener = new GenerateCodeListener(context, intent, eventListener);
        listener.start();
    }

    public static void regenerateCode(Context context, Intent intent, EventListener eventListener) {
        RegenerateCodeListener listener = new RegenerateCodeListener(context, intent, eventListener);
        listener.start();
    }


    public static void codeShare(Context context, Intent intent, EventListener eventListener) {
        CodeShareListener listener = new CodeShareListener(context, intent, eventListener);
        listener.start();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        CANCEL/PAUSE
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void pause(Context context, Intent intent, EventListener eventListener) {
        ReqPauseListener listener = new ReqPauseListener(context, intent, eventListener);
        listener.start();
    }

    public static void cancel(Context context, Intent intent, EventListener eventListener) {
        ReqCancelListener listener = new ReqCancelListener(context, intent, eventListener);
        listener.start();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        UNSHARE
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static void unshare(Context context, Intent intent, EventListener eventListener) {
        UnshareContentsListener listener = new UnshareContentsListener(context, intent, eventListener);
        listener.start();
    }

    /**
     * Unlike pause and cancel, this takes no Intent, EventListener or share id. The SDK is called
     * at once with a listener that holds only the context, and cancelAll below works the same way.
     */
    public static void pauseAll(Context context) {
        ReqPauseAllListener listener = new ReqPauseAllListener(context);
        SDKInterface.getEnhancedShare().pauseAll(listener);
    }

    public static void cancelAll(Context context) {
        ReqCancelAllListener listener = new ReqCancelAllListener(context);
        SDKInterface.getEnhancedShare().cancelAll(listener);
    }

    public static void removeSharePush(Context context, Intent intent, EventListener eventListener) {
        RemoveSharePushListener listener = new RemoveSharePushListener(context, intent, eventListener);
        listener.start();
    }

    /**
     * Pass-throughs to the SDK's global settings; putGlobalSetting returns the SDK's boolean
     * unchanged. The quota methods below likewise call the SDK directly and keep nothing locally.
     */
    public static String getGlobalSetting(String key) {
        return SDKInterface.getEnhancedShare().getGlobalSetting(key);
    }

    public static boolean putGlobalSetting(String key, String value) {
        return SDKInterface.getEnhancedShare().putGlobalSetting(key, value);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        Quota
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static QuotaInfo getQuota() {
        return SDKInterface.getEnhancedShare().getUploadedCapacityQuota();
    }

    public static void setQuota(long capacity) {
        SDKInterface.getEnhancedShare().setQuota(capacity);
    }

    public static void resetQuota(Context context) {
        SDKInterface.getEnhancedShare().resetCapacityQuota(context);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //        API dispatch by request type
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void callAPI(int token, Object obj, Bundle bundle) {

        // obj must be the listener type cast in the matching case; any other type throws
        // ClassCastException. Cases that take their request from getRequest() ignore the bundle,
        // while the cases that read share ids or unshare values need it.
        switch(token) {
        // Download
        case API_DOWNLOAD:
            DownloadListener downListener = (DownloadListener)obj;
            SDKInterface.getEnhancedShare().downloadContentsPublicMode(downListener.getRequest(), downListener);
            break;
        case API_RESUME_DOWNLOAD:
            // A null bundle is logged and the method returns without an SDK call. Resume upload,
            // pause, cancel and unshare have the same guard.
            if(bundle == null) {
                 RLog.d("Bundle not found", TAG);
                 return;
            }
           ResumeDownloadListener resumeDListener = (ResumeDownloadListener)obj;
           // Bundle.getLong returns 0 when EXTRA_SHARE_ID is absent, so a bundle without the id
           // still reaches the SDK with share id 0. The whole bundle is passed along as well.
           SDKInterface.getEnhancedShare().resumeDownload(bundle.getLong(EXTRA_SHARE_ID), resumeDListener, bundle);
            break;
        // Upload
        case API_RESUME_UPLOAD:
            if(bundle == null) {
                RLog.d("Bundle not found", TAG);
                 return;
            }

            // EXTRA_SHARE_TYPE defaults to 0 when absent. A value of 0 resumes through resumeShare
            // with a ResumeShareListener; any other value, such as 1, uses resumeUploadPrivate,
            // and obj must then be a ResumeShareCodeListener.
            if (bundle.getInt(EXTRA_SHARE_TYPE, 0) == 0) {
                ResumeShareListener resumeListener = (ResumeShareListener)obj;
                SDKInterface.getEnhancedShare().resumeShare(bundle.getLong(EXTRA_SHARE_ID) , resumeListener);
            }  else {
                ResumeShareCodeListener resumeCodeListener = (ResumeShareCodeListener) obj;
                SDKInterface.getEnhancedShare().resumeUploadPrivate(bundle.getLong(EXTRA_SHARE_ID),
                        resumeCodeListener);
            }
            break;
        case API_UPLOAD:
            UploadListener upListener = (UploadListener)obj;
            SDKInterface.getEnhancedShare().uploadShareContents(upListener.getRequest(), upListener);
            break;
        case API_PAUSE:
            if(bundle == null) {
                RLog.d("Bundle not found", TAG);
                return;
           }
            ReqPauseListener pListener = (ReqPauseListener)obj;
            SDKInterface.getEnhancedShare().pause(bundle.getLong(EXTRA_SHARE_ID), pListener);
            break;
        case API_CANCEL:
            if(bundle == null) {
                RLog.d("Bundle not found", TAG);
                return;
           }
            ReqCancelListener cListener = (ReqCancelListener)obj;
            SDKInterface.getEnhancedShare().cancel(bundle.getLong(EXTRA_SHARE_ID), cListener);
            break;
        case API_UNSHARE:
            if(bundle == null) {
                RLog.d("Bundle not found", TAG);
                return;
           }
            UnshareContentsListener usListener = (UnshareContentsListener)obj;
            // EXTRA_CONTENTS_TOKEN and EXTRA_DIR_NAME are read as strings, null when absent, and
            // EXTRA_MEDIA_SIZE as a long, 0 when absent. A fixed null and true are passed between
            // them.
            SDKInterface.getEnhancedShare().unshareContents(bundle.getString(EXTRA_CONTENTS_TOKEN), bundle.getString(EXTRA_DIR_NAME), null, true, bundle.getLong(EXTRA_MEDIA_SIZE), usListener);
            break;
        case API_SHARE_CODE_UPLOAD:
            ShareCodeUploadListener shareCodeListener = (ShareCodeUploadListener)obj;
            SDKInterface.getEnhancedShare().uploadPinCodeContents(shareCodeListener.getRequest(), shareCodeListener);
            break;
        // API_UPLOAD_EM_FILES and API_UPLOAD_ONLY both call uploadContentsPrivateMode and differ
        // only in the listener class cast from obj.
        case API_UPLOAD_EM_FILES:
            UploadEMFilesListener uploadEMListener = (UploadEMFilesListener)obj;
            SDKInterface.getEnhancedShare().uploadContentsPrivateMode(uploadEMListener.getRequest(), uploadEMListener);
            break;
        case API_GENERATE_CODE:
            GenerateCodeListener listener = (GenerateCodeListener)obj;
            SDKInterface.getEnhancedShare().createShareCode(listener.getRequest(), listener);
            break;
        case API_REGENERATE_CODE:
            RegenerateCodeListener regListener = (RegenerateCodeListener)obj;
            SDKInterface.getEnhancedShare().reGenerateShareCode(regListener.getRequest(), regListener);
            break;
        case API_CODE_SHARE:
            CodeShareListener codeListener = (CodeShareListener)obj;
            SDKInterface.getEnhancedShare().updateShareCode(codeListener.getRequest(), codeListener);
            break;
        case API_UPLOAD_ONLY:
            UploadOnlyListener upOnlyListener = (UploadOnlyListener)obj;
            SDKInterface.getEnhancedShare().uploadContentsPrivateMode(upOnlyListener.getRequest(), upOnlyListener);
            break;
        case API_SHARE_ONLY:
            ShareOnlyListener shareOnlyListener = (ShareOnlyListener)obj;
            SDKInterface.getEnhancedShare().shareContents(shareOnlyListener.getRequest(), shareOnlyListener);
            break;
        // A token without a case, for example 0 or 14, makes no SDK call and leaves obj untouched.
        default:
            break;
        }

    }
}
