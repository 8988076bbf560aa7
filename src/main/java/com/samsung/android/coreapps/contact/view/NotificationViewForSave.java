/*
 * Opens the contact editor from a number-change notification so the user can save a contact's new
 * number. onCreate reads the old and new numbers, display name, image number, image path and image
 * URL from the intent. It cancels the notification whose ID comes from the last four digits of the
 * new number and calls moveContactEditScreen. When a contact with the old number exists, that
 * contact is opened for editing with the new number and the activity ends at once. Otherwise a new
 * contact is inserted, and onActivityResult links the image URL to it and deletes the cached
 * profile image before finishing.
 */
package com.samsung.android.coreapps.contact.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.coreapps.contact.sync.ContactQueryHelper;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.ImageFileManager;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;

public class NotificationViewForSave extends Activity {

    private static final String TAG = NotificationViewForSave.class.getSimpleName();

    private static final int CONTACT_SAVE_INTENT_REQUEST = 1;

    private String oldMsisdn;

    private String newMsisdn;

    private String imgUrl;

    private String imgPath;

    private String displayName;

    /**
     * Image number passed with imgUrl to insertContactImageUrl; it defaults to 1 when the extra is
     * absent.
     */
    private int imageNo;

    /**
     * Parsed from imagePath only when that value is non-empty, and passed to the insert screen as
     * the photo.
     */
    private Uri uri;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        newMsisdn = intent.getStringExtra("newMsisdn");
        oldMsisdn = intent.getStringExtra("oldMsisdn");
        displayName = intent.getStringExtra("displayName");
        imageNo = intent.getIntExtra("imageNo", 1);
        imgPath = intent.getStringExtra("imagePath");
        imgUrl = intent.getStringExtra("imgUrl");
        if (!TextUtils.isEmpty(imgPath)) {
            uri = Uri.parse(imgPath);
        }
        CLog.d("oldMsisdn : " + oldMsisdn, ", newMsisdn : " + newMsisdn, TAG);
        int notificationId = 0;
        if (!TextUtils.isEmpty(newMsisdn)) {
            int stringLength = newMsisdn.length();
            // Example: newMsisdn "+821012345678" gives "5678" and notification ID 5678. A number
            // shorter than four characters, or one whose last four are not digits, throws and
            // leaves the ID at 0.
            try {
                notificationId = Integer.parseInt(newMsisdn.substring(stringLength - 4, stringLength));
            } catch (RuntimeException se) {
                CLog.d(se.toString(), TAG);
            }
        }
        mContext = this.getApplicationContext();
        NotificationManager nm = (NotificationManager)mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        moveContactEditScreen(oldMsisdn, newMsisdn, displayName);
    }

    private void moveContactEditScreen(String oldMsisdn, String newMsisdn,
            String displayName) {

        String lockupkey=null;
        // The lookup uses the old number, so a contact that still holds it is edited; a new
        // contact is inserted only when none is found.
        String rawId = ContactQueryHelper.getCoreAppsContactRawIdByMSISDN(mContext, oldMsisdn);
        CLog.d("moveContactEditScreen String rawId =" + rawId, TAG);
        if (rawId != null) {
            String contactId = ContactQueryHelper.getCoreAppsContactIdIdByRawId(mContext, rawId);
            CLog.d("contactId : "+contactId, TAG);
            Uri selectedContactUri = null;
            if (contactId != null) {
                lockupkey = ContactQueryHelper.getLockUpKeyByContactId(mContext, contactId);
                CLog.d("lockupkey : "+lockupkey, TAG);
                // A lookup URI built from the contact ID and lookup key identifies the contact to
                // the editor; when the contact ID is null, the edit intent is sent without data.
                selectedContactUri = ContactsContract.Contacts.getLookupUri(
                        Integer.parseInt(contactId), lockupkey);
            }
            CLog.d("moveContactEditScreen", TAG);

            Intent editIntent = new Intent(Intent.ACTION_EDIT);
            if (selectedContactUri != null) {
                editIntent.setDataAndType(selectedContactUri, "vnd.android.cursor.item/contact");
            }
            editIntent.putExtra("phone", newMsisdn);
            // The editor is asked to add the new number as a mobile number marked as default. The
            // activity finishes without waiting for the edit result.
            editIntent.putExtra("markasdefault", true);
            editIntent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            startActivity(editIntent);
            finish();
        } else {
            CLog.d("rawId is null. newMsisdn = " + newMsisdn + "displayName = "
                    + displayName + "uri = " + uri, TAG);

            Intent insertIntent = new Intent(Intent.ACTION_INSERT);
            insertIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            insertIntent.putExtra("phone", newMsisdn);
            insertIntent.putExtra("name", displayName);
            insertIntent.putExtra("markasdefault", true);
            if (uri != null) {
                insertIntent.putExtra("photomode", uri.toString());
            }
            // The insert screen closes itself once the contact is saved, and its result returns to
            // onActivityResult under CONTACT_SAVE_INTENT_REQUEST.
            insertIntent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForResult(insertIntent, CONTACT_SAVE_INTENT_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case CONTACT_SAVE_INTENT_REQUEST:
                String rawId;
                CLog.d("resultCode == " + resultCode, TAG);
                if (resultCode == RESULT_OK) {
                    // After a successful insert, the new raw contact is found by the new number
                    // and the image URL and image number are linked to it.
                    rawId= ContactQueryHelper.getCoreAppsContactRawIdByMSISDN(mContext, newMsisdn);
                    CLog.d("moveContactEditScreen String rawContactId =" + rawId, TAG);
                    EnhancedProfileWrapper.insertContactImageUrl(rawId, imgUrl, imageNo);
                }
                // The cached profile image is keyed by the same last four characters as the
                // notification ID. It is deleted whether the insert succeeded or was cancelled.
                int strLength = newMsisdn.length();
                ImageFileManager.deleteUserProfile(mContext,
                        newMsisdn.substring(strLength - 4, strLength));
                break;
            default:
                break;
        }
        finish();
    }
}
