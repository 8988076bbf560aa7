/*
 * Handles the two buttons of a phone-number-change notification. A dismiss button only cancels
 * notification 0. The other path opens a multi-select contact picker and sends the notification's
 * number to the server as the new profile number of the contacts picked. onCreate picks the path
 * from the button_type extra and, on the picker path, normalizes the number before
 * startActivityForResult. onActivityResult then cancels the notification, lets contactPicked turn
 * picked contact IDs into DUIDs in duidList, and reads duidList back to show a count toast.
 */
package com.samsung.android.coreapps.contact.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.coreapps.contact.R;
import com.samsung.android.coreapps.contact.sync.ContactQueryHelper;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;

import java.util.ArrayList;

public class NotificationViewForPush extends Activity {

    private static final String TAG = NotificationViewForPush.class.getSimpleName();

    /**
     * Request code that ties the picker launched in getNativeContactId to the RESULT_PICK_CONTACT
     * case in onActivityResult.
     */
    private static final int RESULT_PICK_CONTACT = 85500;

    private static final String DISMISS_VALUE = "dismiss";

    private String dismiss;

    private Context mContext;

    /**
     * Number from the contact_msisdn extra; onCreate prefixes "+" when it is all digits, and
     * contactPicked later sends it together with the DUIDs.
     */
    private String oldMsisdn;

    /**
     * Filled by contactPicked with one DUID for each picked contact that resolved to one;
     * onActivityResult uses its size for the toast.
     */
    private ArrayList<String> duidList;

    private ArrayList<String> resultData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        dismiss = intent.getStringExtra("button_type");
        // TextUtils.equals treats a missing extra (null) as not equal, so an absent or different
        // button_type falls through to the picker path.
        if (TextUtils.equals(dismiss, DISMISS_VALUE)) {
            NotificationManager nm = (NotificationManager)getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(0);
            finish();
        } else {
            oldMsisdn = intent.getStringExtra("contact_msisdn");
            if (!TextUtils.isEmpty(oldMsisdn)) {
                // Example: "821012345678" becomes "+821012345678"; a value already starting with
                // "+" fails isDigitsOnly and is kept as is.
                if (TextUtils.isDigitsOnly(oldMsisdn)) {
                    oldMsisdn = "+" + oldMsisdn;
                }
            }
            mContext = this.getApplicationContext();
            getNativeContactId(mContext);
        }

    }

    private void getNativeContactId(Context context) {
        // The extras ask the picker for multiple selection and a returned result, which comes back
        // as the "result" string list that contactPicked reads.
        Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
        intent.putExtra("additional", "white-list-phone-multi");
        intent.putExtra("has_result", true);
        startActivityForResult(intent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    NotificationManager nm = (NotificationManager)getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The same notification ID 0 as on the dismiss path is cancelled before the
                    // picked contacts are processed.
                    nm.cancel(0);

                    contactPicked(data);
                    CLog.d("success to pick contact", TAG);
                    // duidList stays unset when no contact was picked
                    int resultDuidSize = duidList != null ? duidList.size() : 0;
                    // The count is the number of DUIDs found: 3 picked contacts of which 2 have a
                    // DUID give the plural form for 2. The toast appears even when the auth or
                    // server check in contactPicked stopped the upload.
                    if (resultDuidSize > 0) {
                        Toast.makeText(
                                this,
                                String.format(getResources().getQuantityString(R.plurals.plurals_toast_result_phonenumberchange,
                                        resultDuidSize),
                                        resultDuidSize), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            CLog.e("Failed to pick contact", TAG);
            finish();
        }
    }

    private void contactPicked(Intent data) {
        int sizeResult = 0;
        // The picker returns contact IDs, which are mapped below to raw contact IDs and then to
        // DUIDs; contacts with no raw contact (rawId 0 or less) or an empty DUID are skipped.
        resultData = data.getExtras().getStringArrayList("result");
        if (resultData != null) {
            sizeResult = resultData.size();
            CLog.d("data size = " + sizeResult + "contactId = "
                    + (sizeResult > 0 ? resultData.get(0) : null), TAG);
        }
        if (sizeResult > 0) {
            duidList = new ArrayList<String>();
            CLog.d("Inside to pick contactPicked", TAG);
            for (String s : resultData) {
                CLog.d("Inside to pick contactPicked s = " + s, TAG);
                int rawId = ContactQueryHelper.getRawContactIdByContactId(
                        this.getApplicationContext(), s);
                CLog.d("Inside to pick contactPicked rawId =" + rawId, TAG);
                String tmpDuid = null;
                if (rawId > 0) {
                    tmpDuid = ContactQueryHelper.getCoreAppsContactDUIDByRawId(
                            this.getApplicationContext(),
                            Integer.toString(rawId));
                }
                CLog.d("Inside to pick contactPicked tmpDuid =" + tmpDuid, TAG);
                if (!TextUtils.isEmpty(tmpDuid)) {
                    CLog.d("Inside to pick contactPicked not empty tmpDuid =" + tmpDuid, TAG);
                    duidList.add(tmpDuid);
                }

            }
            // The upload needs both a successful auth result and a configured server; if either is
            // missing, the case is only logged and nothing is sent.
            if (duidList.size() > 0) {
                if(!CPref.getAuthResult()) {
                    CLog.e("NotificationViewForPush Not Auth", TAG);
                } else if (CPref.getOrcaServer() != null) {
                    EnhancedProfileWrapper.setMeProfileNumber(oldMsisdn, duidList);
                } else {
                    CLog.e("getOrcaServer is null", TAG);
                }

            }
        }
    }
}
