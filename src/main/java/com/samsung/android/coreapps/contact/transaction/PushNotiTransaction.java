/*
 * Forwards pending changes to the user's own profile and privacy setting to ContactService as
 * intents, then starts a background thread that syncs contacts changed since the last sync. Each
 * preference flag is cleared as its intent is sent. The privacy intents go out even when
 * authentication has failed, because the auth check only guards the sync thread. The static
 * mStartedThread flag is shared by every instance. Once it is set, later calls to start only log
 * until setStartedThread(false) is called.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;

/**
 * Pushes pending me profile / privacy changes to the service and syncs contacts since the last sync.
 */
public class PushNotiTransaction extends Transaction {
    private static final String TAG = PushNotiTransaction.class.getSimpleName();
    /**
     * Static, so one flag covers every instance. start sets it and only setStartedThread clears
     * it.
     */
    private static boolean mStartedThread = false;

    public PushNotiTransaction(Context context, int serviceId, EventListener e) {
        super(context, serviceId, e);
    }

    @Override
    public void start() {
        CLog.d("GetProfileServiceTransaction start", TAG);

        if (CPref.meProfileSync || CPref.mePrivacySync) {
            if(CPref.meProfileSync) {
                CLog.d("meProfileSync", TAG);
                // The flag is cleared before the intent is sent, so a later start does not send
                // the same profile change again unless the flag is set anew.
                CPref.meProfileSync = false;
                final Intent i = new Intent(mContext, ContactService.class);
                i.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_ME_POFILE");
                mContext.startService(i);
            }
            if(CPref.mePrivacySync) {
                CLog.d("mePrivacySync", TAG);
                CPref.mePrivacySync = false;
                // This stays null when the stored privacy matches no case below, and a null extra
                // is then sent.
                String mePrivacy= null;

                // Maps the privacy enum to the code string the service expects. For example,
                // PRIVACY_SELECTED becomes "3" and PRIVACY_FAVORITES becomes "4".
                switch (CPref.getPrivacy()) {
                    case PRIVACY_PUBLIC:
                        mePrivacy="0";
                        break;
                    case PRIVACY_PRIVATE:
                        mePrivacy="1";
                        break;
                    case PRIVACY_LIMITED_PUBLIC:
                        mePrivacy="2";
                        break;
                    case PRIVACY_SELECTED:
                        mePrivacy="3";
                        break;
                    case PRIVACY_FAVORITES:
                        mePrivacy="4";
                        break;
                    default:

                        break;
                }
                final Intent i = new Intent(mContext, ContactService.class);
                i.putExtra("extra_me_privacy", mePrivacy);
                i.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_UPDATE_ME_PRIVACY");
                mContext.startService(i);
            }
        }

        // This check runs after both intents are sent, so only the contact sync depends on
        // authentication.
        if (!CPref.getAuthResult()) {
            CLog.e("GetContact Not Auth", TAG);
            return;
        } else  {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    EnhancedProfileWrapper.syncContactSinceLastSync(mContext);
                }
            };

            // A new Thread object is built on every call, but it is started only while the flag is
            // false. Otherwise it is discarded after the log line.
            if (!mStartedThread) {
                mStartedThread = true;
                thread.start();
            } else {
                CLog.d("Running GetContact Thread", TAG);
            }
        }
    }

    @Override
    public void terminate() {
    }

    @Override
    public void cancel() {
    }

    /**
     * Lets other code re-arm or block the sync thread, since start never resets the flag.
     */
    public static void setStartedThread(boolean started) {
        mStartedThread = started;
    }
}
