/*
 * Reads contacts-provider Data rows of the ESU mimetype, taking the number from DATA1, a service
 * bit field from DATA2 and a duid from DATA4, and turns them into MsisdnDuid or UserEntry lists.
 * It also sends revise-contact intents to a ContactService component. The duid lookup matches
 * DATA4 directly. The two phone-number lookups first normalize input through MsisdnBuilder and
 * getMsisdnListForContact so each number carries the leading '+' stored in DATA1, then strip it
 * again from results. The three lookups test the bit 1 << serviceId against DATA2 and build their
 * list lazily, so callers get null rather than an empty list when no row is added.
 */
package com.samsung.android.coreapps.chat.model.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.datainterface.CoreAppUserData;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;
import java.util.List;

public class CAgentUtil {
    private static final String TAG = CAgentUtil.class.getSimpleName();

    /**
     * Bound as the only selection argument for the MIMETYPE = ? clause in every query here, so
     * only ESU rows can match.
     */
    private static final String ESU_MIMETYPE = "vnd.sec.cursor.item/samsung_easysignup";

    /**
     * Returns null for a null context, a null or empty duidList, no matching rows, rows that all
     * lack the service bit, or an exception thrown before the first row is added. Duplicate duids
     * only repeat inside the IN list and do not duplicate result rows.
     */
    public static ArrayList<MsisdnDuid> getMsisdnDuidListFromDuidList(Context context,
                                                                      ArrayList<Long> duidList, int serviceId) {
        ArrayList<MsisdnDuid> msisdnDuidList = null;
        Cursor cursor = null;

        if (context == null) {
            FLog.e("getMsisdnDuidListFromDuidList. Invalid Context.", TAG);
        } else if (duidList == null || duidList.size() == 0) {
            FLog.e("getMsisdnDuidListFromDuidList. Invalid duidList.", TAG);
        } else {
            try {
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append(ContactsContract.Data.MIMETYPE).append(" = ?");
                selectionBuilder.append(" AND ").append(ContactsContract.Data.DATA4).append(" IN (");
                boolean append = false;
                for (long duid : duidList) {
                    if (append) {
                        selectionBuilder.append(", ");
                    }
                    // Each duid goes in as a quoted literal; for duidList [5, 7] the selection
                    // becomes mimetype = ? AND data4 IN ('5', '7').
                    selectionBuilder.append("'" + duid + "'");
                    append = true;
                }
                selectionBuilder.append(")");
                String selection = selectionBuilder.toString();
                FLog.i("getMsisdnDuidListFromDuidList. selection: " + selection, TAG);
                cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{
                                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                                ContactsContract.Data.DATA4
                        },
                        selection,
                        new String[]{
                                ESU_MIMETYPE
                        }, null, null);

                if (cursor == null || cursor.getCount() == 0) {
                    FLog.e("getMsisdnDuidListFromDuidList. Invalid Cursor.", TAG);
                } else {
                    // The non-zero count checked above ensures there is a first row, so the
                    // do-while reads it before any moveToNext.
                    cursor.moveToFirst();

                    do {
                        String msisdn = cursor.getString(0);
                        int sid = cursor.getInt(1);
                        long duid = cursor.getLong(2);
                        // One bit per service id. With serviceId 1, tempSid is 2: sid 6 passes (6
                        // & 2 == 2) and sid 4 fails. Java masks int shift counts to 5 bits, so 32
                        // acts as 0 and 31 gives a negative mask.
                        int tempSid = (1 << serviceId);
                        if ((sid & tempSid) != tempSid) {
                            FLog.i("getMsisdnDuidListFromDuidList. But he might turn off the service. sid: "
                                    + sid + ", tempSid: " + tempSid, TAG);
                            // In a do-while, continue jumps to the while condition, so moveToNext
                            // still runs and the skipped row does not stall the loop.
                            continue;
                        }

                        if (msisdnDuidList == null) {
                            msisdnDuidList = new ArrayList<MsisdnDuid>();
                        }

                        // Drops the first character whatever it is, relying on DATA1 being stored
                        // with a leading '+'; '+8210' becomes '8210'. An empty DATA1 throws, and
                        // the catch below then ends the loop with the rows gathered so far.
                        msisdn = msisdn.substring(1);   // remove '+'
                        FLog.d("getMsisdnDuidListFromDuidList. msisdn: " + msisdn, TAG);
                        MsisdnDuid msisdnDuid = new MsisdnDuid(msisdn, duid);
                        msisdnDuidList.add(msisdnDuid);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Exceptions from the query or the cursor reads are logged and swallowed. The list
                // built up to that point, possibly null, is still returned.
                FLog.e(e, TAG);
            } finally {
                // Closed in finally so the cursor is released on every path, including after an
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return msisdnDuidList;
    }

    /**
     * @param phoneNumberList  normal phoneNumber(not msisdn format)
     */
    public static ArrayList<MsisdnDuid> getMsisdnDuidListFromPhoneNumberList(Context context,
                                                                             ArrayList<String> phoneNumberList, int serviceId) {
        // Unlike the duid lookup, rows lacking the service bit are kept with duid -1, so every
        // found number is reported. Null comes back on invalid input, a null or empty normalized
        // list, no rows, or an exception before the first row.
        ArrayList<MsisdnDuid> msisdnDuidList = null;
        Cursor cursor = null;

        if (context == null) {
            FLog.e("getMsisdnDuidListFromPhoneNumberList. Invalid Context.", TAG);
            return null;
        }
        if (phoneNumberList == null || phoneNumberList.size() == 0) {
            FLog.e("getMsisdnDuidListFromPhoneNumberList. Invalid phoneNumberList.", TAG);
            return null;
        }

        String aPhoneNumber = null;
        // Only checks that at least one non-empty number exists. Empty entries are not removed
        // here; they go on to MsisdnBuilder, and getMsisdnListForContact later drops any empty
        // results.
        for (String phoneNumber : phoneNumberList) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                aPhoneNumber = phoneNumber;
                break;
            }
        }

        if (TextUtils.isEmpty(aPhoneNumber)) {
            FLog.e("getMsisdnDuidListFromPhoneNumberList. There is no valid phoneNumber.", TAG);
            return null;
        }

        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
        // convert to msisdn with leading '+'
        msisdnList = getMsisdnListForContact(msisdnList);

        // getMsisdnListForContact returns null for a null or empty list, and an empty list when
        // every entry is empty. Both cases end here with a null result.
        if (msisdnList == null || msisdnList.size() == 0) {
            FLog.e("getMsisdnDuidListFromPhoneNumberList. Invalid msisdnList.", TAG);
        } else {
            try {
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append(ContactsContract.Data.MIMETYPE).append(" = ?");
                selectionBuilder.append(" AND ").append(ContactsContract.Data.DATA1).append(" IN (");
                boolean append = false;
                for (String msisdn : msisdnList) {
                    if (append) {
                        selectionBuilder.append(", ");
                    }
                    // sqlEscapeString wraps the value in single quotes and doubles any embedded
                    // quote, so a quote inside a number stays part of its literal.
                    selectionBuilder.append(DatabaseUtils.sqlEscapeString(msisdn));
                    append = true;
                }
                selectionBuilder.append(")");
                String selection = selectionBuilder.toString();
                FLog.i("getMsisdnDuidListFromPhoneNumberList.", TAG);
                FLog.d("selection: " + selection, TAG);
                cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{
                                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                                ContactsContract.Data.DATA4
                        },
                        selection,
                        new String[]{
                                ESU_MIMETYPE
                        }, null, null);

                if (cursor == null || cursor.getCount() == 0) {
                    FLog.e("getMsisdnDuidListFromPhoneNumberList. Invalid Cursor.", TAG);
                } else {
                    cursor.moveToFirst();

                    do {
                        String msisdn = cursor.getString(0);
                        int sid = cursor.getInt(1);
                        long duid = cursor.getLong(2);
                        int tempSid = (1 << serviceId);
                        if ((sid & tempSid) != tempSid) {
                            FLog.i("getMsisdnDuidListFromPhoneNumberList. But he might turn off the service. sid: "
                                    + sid + ", tempSid: " + tempSid, TAG);
                            // Marks a number that exists as an ESU contact but lacks the bit for
                            // serviceId. With serviceId 1 and sid 4, 4 & 2 is 0, so the entry is
                            // added with duid -1.
                            duid = -1L;
                        }

                        if (msisdnDuidList == null) {
                            msisdnDuidList = new ArrayList<MsisdnDuid>();
                        }

                        msisdn = msisdn.substring(1);   // remove '+'
                        FLog.i("getMsisdnDuidListFromPhoneNumberList. Find him.", TAG);
                        FLog.d("msisdn: " + msisdn, TAG);
                        MsisdnDuid msisdnDuid = new MsisdnDuid(msisdn, duid);
                        msisdnDuidList.add(msisdnDuid);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FLog.e(e, TAG);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return msisdnDuidList;
    }

    /**
     * @param phoneNumberList  normal phoneNumber(not msisdn format)
     * @param serviceId(free message/mvoip service)
     */
    public static ArrayList<UserEntry> getUserEntryListFromPhoneNumberList(Context context,
                                                                           ArrayList<String> phoneNumberList, int serviceId) {
        // All-or-nothing variant. Besides the invalid-input cases shared with the other number
        // lookup, it returns null when the matched row count differs from the input size. It also
        // skips rows lacking the service bit, so the result can still be shorter than the input.
        ArrayList<UserEntry> userEntryList = null;
        Cursor cursor = null;

        if (context == null) {
            FLog.e("getUserEntryListFromPhoneNumberList. Invalid Context.", TAG);
            return null;
        }
        if (phoneNumberList == null || phoneNumberList.size() == 0) {
            FLog.e("getUserEntryListFromPhoneNumberList. Invalid phoneNumberList.", TAG);
            return null;
        }

        String aPhoneNumber = null;
        for (String phoneNumber : phoneNumberList) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                aPhoneNumber = phoneNumber;
                break;
            }
        }

        if (TextUtils.isEmpty(aPhoneNumber)) {
            FLog.e("getUserEntryListFromPhoneNumberList. There is no valid phoneNumber.", TAG);
            return null;
        }

        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
        // convert to msisdn with leading '+'
        msisdnList = getMsisdnListForContact(msisdnList);

        if (msisdnList == null || msisdnList.size() == 0) {
            FLog.e("getUserEntryListFromPhoneNumberList. Invalid msisdnList.", TAG);
        } else {
            try {
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append(ContactsContract.Data.MIMETYPE).append(" = ?");
                selectionBuilder.append(" AND ").append(ContactsContract.Data.DATA1).append(" IN (");
                boolean append = false;
                for (String msisdn : msisdnList) {
                    if (append) {
                        selectionBuilder.append(", ");
                    }
                    selectionBuilder.append(DatabaseUtils.sqlEscapeString(msisdn));
                    append = true;
                }
                selectionBuilder.append(")");
                String selection = selectionBuilder.toString();
                FLog.i("getUserEntryListFromPhoneNumberList.", TAG);
                FLog.d("selection: " + selection, TAG);
                cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{
                                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                                ContactsContract.Data.DATA4
                        },
                        selection,
                        new String[]{
                                ESU_MIMETYPE
                        }, null, null);

                if (cursor == null || cursor.getCount() == 0) {
                    FLog.e("getUserEntryListFromPhoneNumberList. Invalid Cursor.", TAG);
                } else {
                    // The count is compared with the raw input size, so empty or duplicate input
                    // entries, or a number with more than one ESU row, change the outcome; three
                    // numbers matching two rows return null. This return runs inside try, so
                    // finally still closes the cursor.
                    if (cursor.getCount() != phoneNumberList.size()) {
                        FLog.i("getUserEntryListFromPhoneNumberList. can't find all data.", TAG);
                        return null;
                    }

                    cursor.moveToFirst();
                    do {
                        String msisdn = cursor.getString(0);
                        int sid = cursor.getInt(1);
                        long duid = cursor.getLong(2);
                        int tempSid = (1 << serviceId);
                        if ((sid & tempSid) != tempSid) {
                            FLog.i("getUserEntryListFromPhoneNumberList. But he might turn off the service. sid: "
                                    + sid + ", tempSid: " + tempSid, TAG);
                            // Skipped rows still advance through the while condition, which is why
                            // the count check above does not promise one entry per input number.
                            continue;
                        }

                        if (userEntryList == null) {
                            userEntryList = new ArrayList<UserEntry>();
                        }

                        msisdn = msisdn.substring(1);   // remove '+'
                        FLog.d("getUserEntryListFromPhoneNumberList. msisdn: " + msisdn, TAG);
                        UserEntry userEntry = new UserEntry(msisdn, duid, true);
                        userEntryList.add(userEntry);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FLog.e(e, TAG);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return userEntryList;
    }

    /**
     * Adds a '+' to each non-empty entry that lacks one and drops empty entries; ['8210', '+8211',
     * ''] becomes ['+8210', '+8211']. Returns null for null or empty input, but an empty list when
     * every entry is empty.
     */
    public static ArrayList<String> getMsisdnListForContact(ArrayList<String> msisdnList) {
        ArrayList<String> msisdnListForContact = null;

        if (msisdnList == null || msisdnList.size() == 0) {
            FLog.e("getMsisdnListForContact. Invalid msisdnList.", TAG);
        } else {
            msisdnListForContact = new ArrayList<String>();
            for (String msisdn : msisdnList) {
                if (TextUtils.isEmpty(msisdn)) {
                    continue;
                }

                String msisdnForContact = null;
                if (msisdn.startsWith("+")) {
                    msisdnForContact = msisdn;
                } else {
                    msisdnForContact = "+" + msisdn;
                }
                msisdnListForContact.add(msisdnForContact);
            }
        }

        return msisdnListForContact;
    }

    /**
     * Request update to contacts db
     */

    public static void requestReviseContact(List<CoreAppUserData> users) {

        // Serializes the whole list to one JSON string and sends it as the users_list extra of a
        // single explicit intent. A null or empty list is only logged.
        if (users != null && users.size() > 0) {


            // HTML escaping is disabled so characters such as '<', '>' and '=' are written as-is
            // in the JSON instead of as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String users_list = gson.toJson(users);

            Intent intent = new Intent("com.samsung.android.coreapps.contact.ACTION_REVISE_CONTACT");
            // An explicit component, so startService targets that one ContactService class in the
            // com.samsung.android.coreapps package instead of resolving the action.
            intent.setClassName("com.samsung.android.coreapps",
                    "com.samsung.android.coreapps.contact.transaction.ContactService");
            intent.putExtra("users_list", users_list);
            CommonApplication.getContext().startService(intent);

        } else {
            FLog.e("requestReviseContact, user list is empty ", TAG);
        }

    }

    /**
     * Request update to contacts db
     */

    public static void requestReviseContact(ArrayList<Long> duidList, String type, int status,
                                            int svcId) {
        // Batches every non-zero duid into one CoreAppUserData list. Each duid is unmasked through
        // DuidMasker and stored as a decimal string with the same type, svcId and status, and the
        // list overload then sends one intent.
        FLog.i("requestReviseContact, duidList: " + duidList, TAG);

        List<CoreAppUserData> users_list = new ArrayList<>();


        for (Long duid : duidList) {
            // duid is a Long, so the comparison unboxes it; zero entries are logged and left out.
            if (duid == 0L) {
                FLog.e("requestReviseContact, duid " + duid, TAG);
            } else {
                duid = DuidMasker.unmaskingServiceId(duid);

                CoreAppUserData user_data = new CoreAppUserData(String.valueOf(duid), type, svcId,
                        status);
                users_list.add(user_data);
            }
        }

        // If every duid was 0 the list is empty, and the overload only logs instead of sending.
        requestReviseContact(users_list);

    }

    /**
     * Request update to contacts db
     */
    public static void requestReviseContact(ArrayList<Long> duidList, boolean enableService, int serviceId) {
        // Unlike the batch overload, this sends one intent per non-zero duid. Each carries
        // service_id, revise_status 1 or 0 from enableService, and the unmasked duid as a string
        // in revise_duid.
        FLog.i("requestReviseContact, duidList: " + duidList, TAG);

        for (Long duid : duidList) {
            if (duid == 0L) {
                FLog.e("requestReviseContact, duid " + duid, TAG);
            } else {
                duid = DuidMasker.unmaskingServiceId(duid);
                Intent intent = new Intent("com.samsung.android.coreapps.contact.ACTION_REVISE_CONTACT");
                intent.setClassName("com.samsung.android.coreapps",
                        "com.samsung.android.coreapps.contact.transaction.ContactService");
                intent.putExtra("service_id", serviceId);
                if (enableService) {
                    intent.putExtra("revise_status", 1);
                } else {
                    intent.putExtra("revise_status", 0);
                }
                intent.putExtra("revise_duid", String.valueOf(duid));
                CommonApplication.getContext().startService(intent);
            }
        }
    }

}
