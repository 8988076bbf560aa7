/*
 * Static queries on the device contacts provider, used by the sync code. They turn a phone row
 * into a ContactRequestInfo, list starred numbers, check whether a normalized number exists, and
 * read the profile status text. Each query method closes its cursor in finally through
 * closeCursor. Each one logs and swallows any exception and then returns its default value: an
 * empty list, false or null.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;

import java.util.ArrayList;

public class ContactQueryHelper extends QueryHelper {

    private static final String TAG = ContactQueryHelper.class.getSimpleName();

    /**
     * Builds the entry without checking that the number parses.
     */
    public static ContactRequestInfo extractContactEntry(Cursor cCursor) {
        return extractContactEntry(cCursor, false);
    }

    /**
     * Returns null when the cursor is null or, with verifyMsisdn, when the number fails to parse.
     * Parsing with a null region accepts only numbers in international form. For example,
     * "+821012345678" passes, while "01012345678" throws and gives null.
     */
    public static ContactRequestInfo extractContactEntry(Cursor cCursor, boolean verifyMsisdn) {
        ContactRequestInfo entry = null;
        if (cCursor != null) {
            if (verifyMsisdn) {
                PhoneNumberUtil phoneNumUtil = PhoneNumberUtil.getInstance();
                try {
                    phoneNumUtil.parse(PhoneNumberUtils.extractNetworkPortion(cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER))), null);
                } catch (NumberParseException e) {
                    CLog.e(e, TAG);
                    return entry;
                }
            }
            // The cursor must be positioned on a row that has the _ID, NORMALIZED_NUMBER and
            // DISPLAY_NAME columns. The stored number is the network portion only.
            entry = new ContactRequestInfo(cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)),
                    PhoneNumberUtils.extractNetworkPortion(cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER))),
                    cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        }
        return entry;
    }

    /**
     * Collects the normalized numbers of starred phone rows across all accounts. Empty values are
     * skipped, and duplicates are kept.
     */
    public static ArrayList<String> getPhonenumbersForFavorites(Context context) {
        ArrayList<String> phoneNumber = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                    ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.STARRED + "=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "1"}, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!TextUtils.isEmpty(cursor.getString(0))) {
                        phoneNumber.add(cursor.getString(0));
                    }
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }

        return phoneNumber;
    }

    /**
     * Scans every phone row in the provider, with no account filter. It compares each normalized
     * number to phoneNumber by exact string equality and stops at the first match.
     */
    public static Boolean isContact(Context context, String phoneNumber) {
        Boolean isContact = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String contactPhonenumber = cursor.getString(0);
                    if (TextUtils.equals(contactPhonenumber, phoneNumber)) {
                        isContact = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }

        // Logged at error level whatever the result.
        CLog.e("isContact : " + isContact, TAG);
        return isContact;
    }

    /**
     * Uses the same account and mime-type filters as ContactComparator.compareNumber, with an
     * exact match on the normalized number. Returns true if at least one row matches.
     */
    public static boolean canFindContactByMSISDN(Context context, String msisdn) {
        boolean canFindMsisdn = false;
        Cursor cursor = null;
        try {
            String projection[] = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

            //phone에서만 가져오는 쿼리
            StringBuilder where = new StringBuilder();
            where.append(ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NOT NULL AND ");
            where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '").append("com.samsung.android.coreapps").append("' AND ");
            if (!CommonFeature.SUPPORT_SYNC_SIM_CONTACT) {
                where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '").append(ContactComparator.SIM_ACCOUNT_TYPE).append("' AND ");
            }
            where.append(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER).append(" = ? AND ")
                    .append(ContactsContract.Data.MIMETYPE).append(" IS '").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'");

            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    projection,
                    where.toString(),
                    new String[]{msisdn}, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    canFindMsisdn = true;
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }

        return canFindMsisdn;
    }

    /**
     * Reads the profile's raw contacts for the phone account, given as both account name and type
     * in query parameters. Returns SYNC4 from the first row, or null when there is no row or the
     * query fails.
     */
    public static String getProfileStatusMessage(Context context) {
        String profileMessage = null;
        Cursor cursor = null;
        Uri profileUri = ContactsContract.Profile.CONTENT_URI;
        profileUri = profileUri.buildUpon().appendEncodedPath("raw_contacts").build();
        profileUri = profileUri.buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").build();
        profileUri = profileUri.buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone").build();

        try {
            cursor = context.getContentResolver().query(profileUri,
                    new String[]{ContactsContract.RawContacts.SYNC4}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                profileMessage = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.SYNC4));
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }

        return profileMessage;
    }
}
