/*
 * Hosts an account authenticator for the system account manager: onCreate builds one Authenticator
 * and onBind hands out its binder. Of the authenticator calls, only addAccount leads anywhere; it
 * answers with an intent for AuthenticatorActivity that carries the caller's response object.
 * Editing properties, fetching tokens and updating credentials throw
 * UnsupportedOperationException. Confirming credentials and asking for a token label return null,
 * and every feature query answers false.
 */
package com.samsung.android.coreapps.easysignup.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Account authenticator for the account type com.samsung.android.coreapps, which SettingAccount
 * adds after sign-up. Adding an account from the system settings opens AuthenticatorActivity; the
 * account has no tokens or credentials of its own to hand out.
 */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // One authenticator exists per service instance. onBind relies on it being set, which the
        // service lifecycle provides because onCreate runs before onBind.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options) {
            Intent intent = new Intent(mContext, AuthenticatorActivity.class);
            // Passing the response along lets AuthenticatorActivity send its result back to
            // whoever asked AccountManager to add the account.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            // A bundle holding KEY_INTENT, instead of an account result, tells AccountManager to
            // start that activity for the user.
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // Every feature check fails, so a caller that filters accounts by feature never gets
            // this account.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
