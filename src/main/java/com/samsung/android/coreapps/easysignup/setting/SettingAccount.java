/*
 * Registers a platform AccountManager account of the app's own type, and removes it again together
 * with related local state. The account is named after the SIM's MSISDN in international form, or
 * after a localized label when no MSISDN is known. addAccount records that name in CommonPref
 * under ADD_ACCOUNT_NUMBER. If a different name is already recorded, it first calls removeAccount,
 * so a changed number replaces the earlier account. Both methods are static synchronized, so an
 * add and the remove it triggers cannot interleave with another caller. removeAccount also clears
 * a contact agent database through reflection and drops several stored preferences.
 */
package com.samsung.android.coreapps.easysignup.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.NumberUtils;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.authenticator.RemoveAccountCallback;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.lang.reflect.Method;

public class SettingAccount {

    private static final String TAG = "SettingAccount";
    /**
     * Preference key holding the account name last written by addAccount; an empty string means no
     * account is recorded.
     */
    public static final String ADD_ACCOUNT_NUMBER = "add_account_number";

    public synchronized static void addAccount(final String imsi) {
        ELog.i("[ENTER] addAccount", TAG);

        Context context = CommonApplication.getContext();
        // The MSISDN looked up for this IMSI decides the account name; a null result falls back to
        // a string resource, so the account still gets a name.
        String msisdn = EnhancedAccountWrapper.getMsisdn(imsi);
        String phoneNumber;
        if (null == msisdn) {
            phoneNumber = context.getResources().getString(R.string.profile_sharing);
        } else {
            phoneNumber = NumberUtils.convertMsisdnToInternational(msisdn);
        }
        // Example: the recorded value "+100" and the computed "+100" match, so the method returns
        // without touching AccountManager. A recorded "+200" instead triggers removeAccount(null)
        // with no callback, and the method then goes on to add.
        String number = CommonPref.getString(ADD_ACCOUNT_NUMBER, "");
        if (0 < number.length()) {
            if (number.equals(phoneNumber)) {
                ELog.i("The account is already exist", TAG);
                return;
            } else {
                removeAccount(null);
            }
        }

        // The name is stored before the feature check and before the add, so it stays recorded
        // even when SUPPORT_BASIC_SERVICES is false or the add fails.
        CommonPref.putString(ADD_ACCOUNT_NUMBER, phoneNumber);

        if (CommonFeature.SUPPORT_BASIC_SERVICES) {
            Intent addAccountIntent;
            AccountManager aM = AccountManager.get(context);
            Account acc = new Account(phoneNumber, "com.samsung.android.coreapps");
            try {
                // add account
                boolean isAccountAdded = aM.addAccountExplicitly(acc, CommonPref.getDeviceId(), null);
                // addAccountExplicitly, given the device id as password and no user data, returns
                // false when the account cannot be added; then no sync setup or broadcast happens.
                if (isAccountAdded == true) {
                    //add account to sync target (AccountSyncSettings)
                    ContentResolver.setIsSyncable(acc, "com.android.contacts",
                            1);
                    ContentResolver.setSyncAutomatically(acc, "com.android.contacts",
                            true);
                    // The broadcast is limited to this package, reaches it even while stopped, and
                    // carries the IMSI the account was added for.
                    addAccountIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_ESU_ADDED_ACCOUNT");
                    addAccountIntent.putExtra("imsi", imsi);
                    addAccountIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    addAccountIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(addAccountIntent);
                }
            } catch (Exception e) {
                // Any exception ends the method here, so the finish log is skipped.
                ELog.i("add Account Exception Occurred!! ", TAG);
                return;
            }

        }
        ELog.i("[FINISH] addAccount", TAG);
    }

    /**
     * The callback may be null; it is handed to AccountManager.removeAccount together with a null
     * Handler.
     */
    public synchronized static void removeAccount(RemoveAccountCallback callback) {
        ELog.i("removeAccount", TAG);
        AccountManager accountManager = AccountManager.get(CommonApplication.getContext());
        // Look up the accounts of this type
        Account[] accounts = accountManager.getAccountsByType(
                "com.samsung.android.coreapps");

        // Pick out the first
        if(accounts.length > 0) {
            // Only the first account of the type is removed, and the local agent database is
            // cleared before the removal is requested.
            Account account = new Account(accounts[0].name,
                    "com.samsung.android.coreapps");
            ELog.d("removeAccount : accounts[0].name = " + accounts[0].name, TAG);
            removeContactAgentDB();
            accountManager.removeAccount(account, callback, null);
        }

        // These preferences are cleared even when no account existed, so the next addAccount finds
        // no recorded number and adds afresh.
        CommonPref.putString(ADD_ACCOUNT_NUMBER, "");
        EPref.remove("last_free_message_status");
        EPref.remove("last_update_check_time");
        CommonPref.remove("gcm_regId");
        CommonPref.remove("spp_regId");
    }

    private static final String CLASS_NAME = "com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.AgentQueryHelper";

    /**
     * Loads the class named by CLASS_NAME, creates it with its no-argument constructor and calls
     * clearLocalDB(Context). Any Throwable, a missing class included, is logged and swallowed, so
     * removeAccount carries on.
     */
    private static void removeContactAgentDB() {
        ELog.i("removeContactAgentDB start!", TAG);

        try {
            final Class<?> clazz = Class.forName(CLASS_NAME);
            final Method method = clazz.getMethod("clearLocalDB", android.content.Context.class);
            method.invoke(clazz.newInstance(), CommonApplication.getContext());
            ELog.i("removeContactAgentDB invoked!", TAG);
        } catch (Throwable e) {
            ELog.e("removeContactAgentDB Exception!!", TAG);
            e.printStackTrace();
        }
        ELog.i("removeContactAgentDB end!", TAG);
    }



}
