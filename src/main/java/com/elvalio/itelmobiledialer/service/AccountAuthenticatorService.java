/*
 * Connects the system account manager to this app's account and finishes account creation from the
 * intent the authenticator hands out. onBind returns the binder of one authenticator, built lazily
 * and kept in a static field. To add an account, the authenticator replies with a "LOGIN" intent
 * for RootActivity that carries the waiting response. Given that intent, the static addAccount
 * creates the account, enables contacts sync for it and answers that response. The other
 * authenticator operations return null.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class AccountAuthenticatorService extends Service {


    private static AccountAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Only the account manager's authenticator action receives the binder; any other action
        // gets null.
        if (intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    /**
     * Answers the "LOGIN" intent that addAccount hands out: adds the app's account, lets the
     * contacts sync run for it, and reports the account to the waiting response.
     */
    public static void addAccount(Context context, Intent intent) {
        if (!"LOGIN".equals(intent.getAction()))
            return;
        // The name comes from the app_name string and the type is fixed, so every call describes
        // the same account.
        Account account = new Account(context.getString(R.string.app_name), "com.elvalio.itelmobiledialer.account");
        // No password or user data is stored. If the account already exists, addAccountExplicitly
        // returns false without adding it, and because that result is ignored the sync and reply
        // steps still run.
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        // Lets the system start contacts-authority syncs for this account on its own.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        ((AccountAuthenticatorResponse) intent.getParcelableExtra("accountAuthenticatorResponse")).onResult(result);
    }

    private AccountAuthenticator getAuthenticator() {

        // Kept in a static field, so it is built once per process and keeps the context of the
        // first service instance that created it.
        if (authenticator == null)
            authenticator = new AccountAuthenticator(this);
        return authenticator;
    }

    private static class AccountAuthenticator extends AbstractAccountAuthenticator {
        private Context context;

        public AccountAuthenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            Bundle reply = new Bundle();
            Intent i = new Intent(context, RootActivity.class);
            i.setAction("LOGIN");
            i.putExtra("accountAuthenticatorResponse",response);
            reply.putParcelable(AccountManager.KEY_INTENT, i);
            return reply;
        }

        /**
         * Credential, property, token, label and feature requests are not handled; each of these
         * overrides returns null.
         */
        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                         Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response,
                                     String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response,
                                   Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response,
                                  Account account, String[] features) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                        Account account, String authTokenType, Bundle options) {
            return null;
        }
    }
}
