/*
 * Looks up phone-contact data through the platform contacts provider and copies it into mutable
 * Contact objects. Each static finder runs a query and copies the first row through fillContact.
 * It then builds a photo URI from the contact id. Most finders also attach a service id that
 * getServiceId reads from a separate data row of a custom MIME type. isSignedUpUser then tests one
 * bit of that id, and each finder closes its cursor before returning.
 */
package com.samsung.android.coreapps.rshare.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;

public class Contact {

    public static final String TAG = "ContactManager";

    private static final Uri PHONES_WITH_PRESENCE_URI = ContactsContract.Data.CONTENT_URI;

    /**
     * Matches phone_lookup rows whose min_match equals the caller-id key and whose normalized
     * number either equals the full number or is a suffix of it. The binds are minMatch, number,
     * length, number, length. Example: number "+15551234" (length 9) and stored "5551234" (length
     * 7) give substr(number, 9 - 7 + 1), which starts at position 3 and yields "5551234", a match.
     */
    private static final String CALLER_ID_SELECTION =
            " Data._ID IN "
                    + " (SELECT DISTINCT lookup.data_id "
                    + " FROM "
                    + " (SELECT data_id, normalized_number, length(normalized_number)"
                    + " as len "
                    + " FROM phone_lookup "
                    + " WHERE min_match = ?) AS lookup "
                    + " WHERE lookup.normalized_number = ? OR (lookup.len <= ? AND "
                    + " substr(?, ? - lookup.len + 1) = lookup.normalized_number))";

    /**
     * Same as CALLER_ID_SELECTION but without the equality branch, so it takes four binds:
     * minMatch, length, number, length.
     */
    private static final String CALLER_ID_SELECTION_WITHOUT_E164 =
            " Data._ID IN "
                    + " (SELECT DISTINCT lookup.data_id "
                    + " FROM "
                    + " (SELECT data_id, normalized_number, length(normalized_number)"
                    + " as len "
                    + " FROM phone_lookup "
                    + " WHERE min_match = ?) AS lookup "
                    + " WHERE  (lookup.len <= ? AND "
                    + " substr(?, ? - lookup.len + 1) = lookup.normalized_number))";

    /**
     * Column indexes into CONTACT_PROJECTION. They must stay in step with its order.
     */
    private static final int CONTACT_PROJECTION_COL_PHONE_ID = 0;

    private static final int CONTACT_PROJECTION_COL_NUMBER = 1;

    private static final int CONTACT_PROJECTION_COL_NAME = 2;

    private static final int CONTACT_PROJECTION_COL_CONTACT_ID = 3;

    private static final int CONTACT_PROJECTION_COL_NORMALIZED_NUMBER = 4;

    private static final String[] CONTACT_PROJECTION = {ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};

    private static final String MIME_TYPE_EASYSHARE =
            "vnd.sec.cursor.item/samsung_easysignup";

    /* voice number */
    public String number;

    /* Raw name */
    public String name;

    public long phoneId = -1;

    public long contactId = -1;

    public String normalizedNumber;

    public Uri thumbNailUri = null;

    public String service_id = "";

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public Contact(String number) {
        this.number = number;
        this.name = "";
    }

    public Contact() {
    }

    /**
     * Falls back to the number when the name is null or empty.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return number;
        }
    }

    public Uri getThnmbNailUri() {
        return thumbNailUri;
    }

    /**
     * Resolves a raw address by caller-id matching and never returns null. It returns a Contact
     * holding only the extracted number when that number or its min-match key is empty, or when
     * the query gives no cursor.
     */
    public static Contact get(String address) {
        String number = PhoneNumberUtils.extractNetworkPortion(address);
        Contact entry = new Contact(number);
        String minMatch = PhoneNumberUtils.toCallerIDMinMatch(number);

        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(minMatch)) {
            return entry;
        }

        // A leading '+' picks the selection with the equality branch and five bind values.
        // Otherwise the four-value variant is used, and each bind array must match the '?' count
        // of its selection.
        final Cursor cursor = CommonApplication.getContext().getContentResolver().query(
                PHONES_WITH_PRESENCE_URI, CONTACT_PROJECTION,
                number.startsWith("+") ? CALLER_ID_SELECTION : CALLER_ID_SELECTION_WITHOUT_E164,
                number.startsWith("+") ? new String[] {minMatch, number,
                        String.valueOf(number.length()), number, String.valueOf(number.length())}
                        : new String[] {minMatch, String.valueOf(number.length()),
                                number, String.valueOf(number.length())}, null);

        if (cursor == null) {
            RLog.e("Cursor is null", TAG);
        } else {
            if (cursor.moveToFirst()) {
                fillContact(entry, cursor);
            }
            // This runs even when no row matched, in which case the URI is built from contactId
            // -1.
            entry.thumbNailUri = getThumbNailUribyId(entry.contactId);
            String serviceId = getServiceId(CommonApplication.getContext(), number);
            if (serviceId != null) {
                entry.service_id = serviceId;
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Returns null only when the query gives no cursor. With an empty cursor it returns a Contact
     * whose ids stay -1, and no service id is looked up.
     */
    public static Contact getContact(Uri contact_uri) {
        Contact contact = null;
        Cursor phone = CommonApplication.getContext().getContentResolver().query(contact_uri,
                CONTACT_PROJECTION, null, null, null);
        if (phone == null) {
            RLog.e("Cursor is null", TAG);
        } else {
            contact = new Contact();
            if (phone.moveToFirst()) {
                fillContact(contact, phone);
                // fillContact does not read the number column, so it is copied here.
                contact.number = phone.getString(CONTACT_PROJECTION_COL_NUMBER);
                contact.normalizedNumber = phone.getString(CONTACT_PROJECTION_COL_NORMALIZED_NUMBER);
            }

            contact.thumbNailUri = getThumbNailUribyId(contact.contactId);
            phone.close();
        }
        return contact;
    }

    /**
     * Uses the last path segment as the lookup key. Returns null when the cursor is null or has no
     * rows.
     */
    public static Contact getContactWithLookUpUri(Uri uri) {
        Contact contact = null;
        String lookUpKey;

        lookUpKey = uri.getLastPathSegment();

        final Cursor phone =
                CommonApplication
                        .getContext()
                        .getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                CONTACT_PROJECTION, "lookup=?", new String[] {
                                    lookUpKey
                                },
                                null);

        if (phone == null) {
            RLog.e("Cursor is null", TAG);
        } else {
            if (phone.moveToFirst()) {
                contact = new Contact();
                fillContact(contact, phone);
                contact.number = phone.getString(CONTACT_PROJECTION_COL_NUMBER);
            } else {
                phone.close();
                RLog.i("unable to find contact = " + uri.toString(), TAG);
                return contact;
            }

            // The normalized number may be null, in which case getServiceId returns null and
            // service_id stays empty.
            String serviceId = getServiceId(CommonApplication.getContext(), contact.normalizedNumber);
            if (serviceId != null) {
                contact.service_id = serviceId;
            }
            contact.thumbNailUri = getThumbNailUribyId(contact.contactId);
            phone.close();
            RLog.i("Contact has been found = " + uri.toString(), TAG);

        }
        return contact;
    }

    private static void fillContact(Contact contact, Cursor cursor) {
        contact.phoneId = cursor.getLong(CONTACT_PROJECTION_COL_PHONE_ID);
        contact.name = cursor.getString(CONTACT_PROJECTION_COL_NAME);
        contact.contactId = cursor.getLong(CONTACT_PROJECTION_COL_CONTACT_ID);
        contact.normalizedNumber = cursor
                .getString(CONTACT_PROJECTION_COL_NORMALIZED_NUMBER);
    }

    /**
     * Appends the id and the photo directory to the contacts URI without querying, so a URI is
     * returned whether or not a photo exists.
     */
    public static Uri getThumbNailUribyId(final long id) {
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, id);
        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    public long getID() {
        return contactId;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append(" [number=").append(number).append("\\nname=").append(name).append("\\serviceID=").append(service_id)
                .append("\\nphoneId=").append(phoneId).append("\\ncontactId=").append(contactId)
                .append("\\nnormalizedNumber=").append(normalizedNumber).append(']');
        return sb.toString();
    }

    /**
     * Passes the ';'-separated ids as selection arguments, with no selection string, to the
     * recent_share_contacts path. Only the first row is read. With no row, the Contact keeps the
     * raw dataID as its number and an empty name.
     */
    public static Contact getContactWithRecentUri(final Context context, final String dataID) {

        Contact contact = new Contact(dataID);
        String dataIDS;

        // A trailing ';' is dropped before splitting, so "12;34;" gives the arguments "12" and
        // "34".
        if (dataID.endsWith(";")) {
            dataIDS = dataID.substring(0, dataID.length() - 1);
        } else {
            dataIDS = dataID;
        }

        final String[] selectionArgs = dataIDS.split(";");

        final String[] PROJECTION = new String[] {
                "contact_id", "display_name", "number", "photo_thumb_uri", "service_id"
        };

        final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "recent_share_contacts").buildUpon()
                .build();
        final Cursor c;
        try {
            c = context.getContentResolver().query(uri, PROJECTION, null, selectionArgs, null);

        } catch (IllegalArgumentException e) {
            // In this fallback each id is resolved with get and replaces the previous result, so
            // the Contact for the last id is returned.
            for (String num : selectionArgs) {
                contact = get(num);
            }
            return contact;
        }

        if (c != null) {

            if (c.moveToFirst()) {
                // These indexes follow PROJECTION: 1 is the name, 2 the number, 3 the thumbnail
                // URI and 4 the service id.
                String name = c.getString(1);
                String number = c.getString(2);
                String contact_thumb_uri = c.getString(3);
                String service_id = c.getString(4);

                contact.name = name;
                contact.number = number;
                if (contact_thumb_uri != null)
                    contact.thumbNailUri = Uri.parse(contact_thumb_uri);
                // An empty service id is replaced by a lookup on the returned number. If that
                // lookup finds nothing, the provider's value is stored as it is.
                if (TextUtils.isEmpty(service_id)) {
                    String serviceId = Contact.getServiceId(context, number);
                    if (serviceId != null) {
                        service_id = serviceId;
                    }
                }
                contact.service_id = service_id;

            }

            c.close();
        }

        return contact;
    }

    /**
     * Removes leading zeros and matches the rest as a LIKE suffix; for example, "01012" becomes
     * the pattern "%1012". Returns the second projected column of the first match. Returns null
     * for null or empty input, a null cursor, or no rows.
     */
    private static String getServiceId(final Context context, final String number) {
        String svcID = null;
        String num;

        if (number == null || number.equals("")) {
            return svcID;
        }

        num = number.replaceFirst("^0*", "");


        Cursor c_serviceID = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.DATA4,
                        ContactsContract.CommonDataKinds.Phone.DATA2
                },
                ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?" + " AND "
                        + ContactsContract.CommonDataKinds.Phone.DATA1 + " like ?", new String[] {
                    MIME_TYPE_EASYSHARE, "%" + num
                }, null);


        if (c_serviceID == null) {

            RLog.e("getServiceId : cursor is null", TAG);

        } else {
            if (c_serviceID.getCount() == 0) {
                c_serviceID.close();
                RLog.e("getServiceId : cursor.getCount() = 0", TAG);

            } else {
                c_serviceID.moveToFirst();
                svcID = c_serviceID.getString(1);
                RLog.i("getServiceId : serviceID = [ " + svcID + " ]", TAG);
                c_serviceID.close();

            }
        }

        return svcID;
    }

    /**
     * Checks whether bit 0x4 is set in the given service id.
     *
     * @param svcId service id as a decimal string
     * @return {@code true} if bit 0x4 is set, {@code false} otherwise.
     */
    public static boolean isSignedUpUser(final String svcId) {
        boolean r = false;

        if (!TextUtils.isEmpty(svcId)) {
            // Parses the decimal string and tests bit 2: "5" (binary 101) gives true and "3"
            // (binary 011) gives false. A non-numeric string makes Integer.valueOf throw
            // NumberFormatException.
            r = (Integer.valueOf(svcId) & 0x4) == 0x4;
        }
        RLog.i("isSignedUpUser : svcId = [ " + svcId + " ] = " + r, TAG);
        return r;
    }

}
