/*
 * Handles three broadcasts about phone number changes, and only after CPref reports a successful
 * auth. A change event stores the duid it carries in the contact_pref preferences and asks
 * ContactService to show a notification. A later sync event reads that duid back, clears it and
 * passes it to ContactService to fetch the profile group. A get event posts a notification about a
 * contact's old number, with share and dismiss buttons. The stored duid is the only state shared
 * between calls, so a sync event finds a value only after a change event.
 */
package com.samsung.android.coreapps.contact.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.coreapps.contact.R;
import com.samsung.android.coreapps.contact.transaction.ContactService;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.view.NotificationViewForPush;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.Locale;

public class ChangePhoneNoReceiver extends BroadcastReceiver {

    private static final String TAG = ChangePhoneNoReceiver.class.getSimpleName();

    // for Noti. about changed number
    private static final String CONTACT_ACTION = "contact_action";
    private static final String CONTACT_PICKER = "contact_picker";
    private static final String DISMISS = "dismiss";
    private static final String SHARE = "share";

    private static final String PREF_FILE = "contact_pref";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every action is dropped until the auth flag is set, including a sync event that would
        // otherwise consume a stored duid.
        if (!CPref.getAuthResult()) {
            CLog.i("ChangePhoneNoReceiver, but not Auth - discard", TAG);
            return;
        }
        CLog.i("onReceive : " + action, TAG);

        if (TextUtils.equals("com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE", action)) {
            // remember the duid and show the notification
            String duid = intent.getStringExtra("contact_duid");
            SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("contact_duid", duid);
            // apply writes to disk in the background, but reads through the same preferences in
            // this process already see the new value.
            editor.apply();

            Intent service = new Intent(context, ContactService.class);
            service.setAction("com.samsung.android.coreapps.contact.ACTION_NOTI");
            context.startService(service);

        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.PHONE_NUMBER_SYNC", action)) {
            SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            // Null when no change event stored a duid; the service is then started with a null
            // extra.
            String duid = pref.getString("contact_duid", null);

            // clear the stored duid once it is used
            SharedPreferences.Editor editor = pref.edit();
            // Putting null removes the key, so a second sync event in a row reads null.
            editor.putString("contact_duid", null);
            editor.apply();

            Intent service = new Intent(context, ContactService.class);
            service.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_GET_POFILE_GROUP");
            service.putExtra("contact_duid", duid);
            context.startService(service);
        } else if (TextUtils.equals("com.samsung.android.coreapps.contact.PHONE_NUMBER_GET", action)) {
            String msisdnOld = intent.getStringExtra("contact_msisdn");

            notifyChangeNumber(context, msisdnOld);
        }
    }

    private void notifyChangeNumber(Context context, String msisdnOld) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A bare digit string gets a leading plus, e.g. 15551234 becomes +15551234; empty values
        // and values holding a plus or other characters are left as they are.
        if (!TextUtils.isEmpty(msisdnOld) && TextUtils.isDigitsOnly(msisdnOld)) {
            msisdnOld = "+" + msisdnOld;
        }

        Intent iforShare = new Intent(context, NotificationViewForPush.class);
        iforShare.putExtra(CONTACT_ACTION, CONTACT_PICKER);
        iforShare.putExtra("contact_msisdn", msisdnOld);
        iforShare.putExtra("button_type", SHARE);
        // Both PendingIntents target the same activity and differ only in their extras, so the
        // request codes 0 and 1 keep them apart; with one shared code, FLAG_UPDATE_CURRENT would
        // give both buttons the extras of the last one built.
        PendingIntent pidforShare = PendingIntent.getActivity(context, 0, iforShare, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent iforDismiss = new Intent(context, NotificationViewForPush.class);
        iforDismiss.putExtra(CONTACT_ACTION, CONTACT_PICKER);
        iforDismiss.putExtra("contact_msisdn", msisdnOld);
        iforDismiss.putExtra("button_type", DISMISS);
        PendingIntent pidforDismiss = PendingIntent.getActivity(context, 1, iforDismiss, PendingIntent.FLAG_UPDATE_CURRENT);

        // The user's own number is formatted the same way and fills the second placeholder of the
        // description, after the old number.
        String myNumber = EasySignUpInterface.getMsisdn();
        if (!TextUtils.isEmpty(myNumber) && TextUtils.isDigitsOnly(myNumber)) {
            myNumber = "+" + myNumber;
        }

        // PRIORITY_MIN puts the notice lowest in the shade, auto-cancel off keeps it after a tap,
        // and the button labels are upper-cased with the English locale so their casing does not
        // depend on the device language.
        Notification notiForShareMyNumber = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.noti_changenumber_title))
                .setStyle(new Notification.BigTextStyle()
                        .bigText(String.format(context.getString(R.string.noti_changenumber_desc), msisdnOld, myNumber)))
                .setSmallIcon(R.drawable.contacts_quickpanel_profileshare_ic)
                .setContentIntent(pidforShare)
                .setPriority(Notification.PRIORITY_MIN)
                .addAction(0, context.getString(R.string.noti_changenumber_dismiss_button).toUpperCase(Locale.ENGLISH), pidforDismiss)
                .addAction(0, context.getString(R.string.noti_changenumber_button).toUpperCase(Locale.ENGLISH), pidforShare)
                .setAutoCancel(false)
                .build();

        // Because the id is fixed at 0, each new notice replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notiForShareMyNumber);
    }
}
