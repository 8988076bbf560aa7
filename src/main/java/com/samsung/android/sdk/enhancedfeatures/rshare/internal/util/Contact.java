/*
 * Looks up phone contacts in the Android contacts provider and holds the result as a mutable
 * record of name, number, ids, photo URI and service id. get matches a raw number against
 * phone_lookup by caller-ID min match, either exactly or as a suffix, fills the record from the
 * first matching Data row, then adds a thumbnail URI and a service id read from rows of the
 * easysignup MIME type. getContactWithLookUpUri does the same starting from a contact lookup URI.
 * Both query through the context from CommonApplication and close every cursor they obtain.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

public class Contact{
    public static final String TAG = "ContactManager";

    /**
     * Used for numbers starting with '+', with arguments min match, number, length, number,
     * length; a row matches if its normalized number equals the number or equals its tail.
     * Example: number "+4915112345678" (length 14) and stored "15112345678" (length 11) give
     * substr(number, 14 - 11 + 1 = 4) = "15112345678", a match.
     */
    private static final String CALLER_ID_SELECTION = " Data._ID IN "
            + " (SELECT DISTINCT lookup.data_id "
            + " FROM "
            + " (SELECT data_id, normalized_number, length(normalized_number) as len "
            + " FROM phone_lookup "
            + " WHERE min_match = ?) AS lookup "
            + " WHERE lookup.normalized_number = ? OR (lookup.len <= ? AND "
            + " substr(?, ? - lookup.len + 1) = lookup.normalized_number))";
    /**
     * Same as above without the exact-equality branch, so it takes four arguments.
     */
    private static final String CALLER_ID_SELECTION_WITHOUT_E164 = " Data._ID IN "
            + " (SELECT DISTINCT lookup.data_id "
            + " FROM "
            + " (SELECT data_id, normalized_number, length(normalized_number) as len "
            + " FROM phone_lookup "
            + " WHERE min_match = ?) AS lookup "
            + " WHERE "
            + " (lookup.len <= ? AND "
            + " substr(?, ? - lookup.len + 1) = lookup.normalized_number))";
    private static final Uri PHONES_WITH_PRESENCE_URI = Data.CONTENT_URI;
    /**
     * Column order must agree with the CONTACT_PROJECTION_COL_* indexes below.
     */
    private static final String[] CONTACT_PROJECTION = new String[] { Data._ID, // 0
            Phone.NUMBER, // 1
            Phone.DISPLAY_NAME, // 2
            Data.CONTACT_ID, // 3
            Phone.NORMALIZED_NUMBER }; // 4
    private static final int CONTACT_PROJECTION_COL_PHONE_ID = 0;
    private static final int CONTACT_PROJECTION_COL_NUMBER = 1;
    private static final int CONTACT_PROJECTION_COL_NAME = 2;
    private static final int CONTACT_PROJECTION_COL_CONTACT_ID = 3;
    private static final int CONTACT_PROJECTION_COL_NORMALIZED_NUMBER = 4;
    private static final String MIME_TYPE_EASYSHARE = "vnd.sec.cursor.item/samsung_easysignup";
    public String name;
    public String number;
    /**
     * Stays -1 until filled from a matching row.
     */
    public long phoneId = -1;
    public long contactId = -1;
    public String normalizedNumber;
    public Uri thumbNailUri = null;
    /**
     * Stays empty when no service id row is found.
     */
    public String service_id = "";

    public Contact(String number) {
        this.number = number;
        this.name = "";
    }

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public Contact() {
    }

    /**
     * Falls back to the number when the name is null or empty.
     */
    public String getName() {
        return (!TextUtils.isEmpty(name)) ? name : number;
    }

    public static Contact get(String number) {
        // Drops non-dialable characters, for example "(555) 123-4567" becomes "5551234567".
        number = PhoneNumberUtils.extractNetworkPortion(number);
        Contact entry = new Contact(number);
        final String minMatchNumber = PhoneNumberUtils.toCallerIDMinMatch(number);
        // An empty number or min match gives a Contact holding only the cleaned number and an
        // empty name.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(minMatchNumber))
            return entry;

        String[] args;
        String lengthNumber = String.valueOf(number.length());
        String selection;

        if (number.startsWith("+")) {
            selection = CALLER_ID_SELECTION;
            args = new String[] { minMatchNumber, number, lengthNumber, number, lengthNumber };
        } else {
            selection = CALLER_ID_SELECTION_WITHOUT_E164;
            args = new String[] { minMatchNumber, lengthNumber, number, lengthNumber };
        }
        Cursor cs = CommonApplication.getContext().getContentResolver().query(
                PHONES_WITH_PRESENCE_URI, CONTACT_PROJECTION, selection, args, null);

        if (cs == null) {
            RLog.e("Cursor is null", TAG);
        } else {
            // Only the first row is used; with no row the name stays "" and both ids stay -1.
            if (cs.moveToFirst()) {

                fillContact(entry, cs);
            }
            // Computed even when no row matched, in which case it is built from contactId -1.
            entry.thumbNailUri = getThumbNailUribyId(entry.contactId);
            // The service id is matched on the cleaned number here, not on the normalized one.
            String sId = getServiceId(CommonApplication.getContext(), number);
            if(sId != null) {
                entry.service_id = sId;
            }
            cs.close();
        }

        return entry;
    }

    /**
     * Returns null when the cursor is null or no row matches the lookup key.
     */
    public static Contact getContactWithLookUpUri(Uri uri) {
        Contact ct = null;

        String key = uri.getLastPathSegment();
        // Identify the column name by which the lookup is being done.
        Cursor cs = CommonApplication.getContext().getContentResolver()
                .query(Phone.CONTENT_URI,
                CONTACT_PROJECTION,
                ContactsContract.Contacts.LOOKUP_KEY + "=?",
                new String[] { key }, null);

        if (cs == null) {
            RLog.e("Cursor is null", TAG);
        } else {
            if (cs.moveToFirst()){
                ct = new Contact();
                fillContact(ct, cs);
                // fillContact does not set the number, so it is copied from the row here.
                ct.number = cs.getString(CONTACT_PROJECTION_COL_NUMBER);
                // Here the normalized number is used; if it is null getServiceId returns null and
                // service_id stays "".
                String sId = getServiceId(CommonApplication.getContext(), ct.normalizedNumber);
                if(sId != null) {
                    ct.service_id = sId;
                }
                ct.thumbNailUri = getThumbNailUribyId(ct.contactId);
                cs.close();
                RLog.i("Contact has been found = " + uri.toString(),TAG);
            } else {
                cs.close();
                RLog.i("unable to find contact = " + uri.toString(),TAG);
            }
        }

        return ct;
    }

    /**
     * Reads by projection index and expects the caller to have positioned the cursor on a row.
     */
    private static void fillContact(Contact ct, Cursor cs) {

        ct.phoneId = cs.getLong(CONTACT_PROJECTION_COL_PHONE_ID);
        ct.name = cs.getString(CONTACT_PROJECTION_COL_NAME);
        ct.contactId = cs.getLong(CONTACT_PROJECTION_COL_CONTACT_ID);
        ct.normalizedNumber = cs.getString(CONTACT_PROJECTION_COL_NORMALIZED_NUMBER);
    }

    public static Uri getThumbNailUribyId(long contactId) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(uri, Contacts.Photo.CONTENT_DIRECTORY);
    }

    public long getID() {
        return contactId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(" [");
        sb.append("number=").append(number);
        sb.append("\\nname=").append(name);
        sb.append("\\serviceID=").append(service_id);
        sb.append("\\nphoneId=").append(phoneId);
        sb.append("\\ncontactId=").append(contactId);
        sb.append("\\nnormalizedNumber=").append(normalizedNumber);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Returns null for a null or empty number, a null cursor or no matching row.
     */
    private static String getServiceId(Context context, String number) {
        String serviceID = null;
        if (number == null || number.equals("")) {
            return null;
        }
        // Leading zeros are stripped and matched as a LIKE suffix, so "01012345678" matches any
        // DATA1 ending in "1012345678".
        String ruleExp = number.replaceFirst("^0*", "");
        String selection = Data.MIMETYPE + " = ? AND " + Data.DATA1 + " like ?";
        String[] selectionArgs = new String[] { MIME_TYPE_EASYSHARE, "%" + ruleExp };
        String[] projection = new String[] { Data.DATA4, Data.DATA2 };

        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, selection,
                selectionArgs, null);

        if (cursor == null) {
            RLog.e("getServiceId : cursor is null", TAG);
            return null;
        } else {
            if (cursor.getCount() == 0) {
                cursor.close();
                RLog.e("getServiceId : cursor.getCount() = 0", TAG);
                return null;
            } else {
                cursor.moveToFirst();
                // Index 1 is DATA2 in the projection above.
                serviceID = cursor.getString(1);
                RLog.i("getServiceId : serviceID = [ " + serviceID + " ]", TAG);
                cursor.close();
            }
        }
        return serviceID;
    }

}
