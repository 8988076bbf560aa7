/*
 * Works out which phone numbers changed between the device contacts and the agent's own "contacts"
 * table, and returns the changes as SET or WITHDRAW requests. compareNumber runs two queries, both
 * sorted by id as text. It walks them together with a CursorJoiner. For each row found only on the
 * device, only in the agent table, or in both, it calls the ContactChangeAction callback and may
 * build a ContactRequestInfo. Changes to the starred flag alone are collected as batch operations
 * and applied to the agent provider after both cursors are closed.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactComparator {

    /**
     * Account type of SIM contacts, which is left out of the phone queries here and in
     * ContactQueryHelper unless SUPPORT_SYNC_SIM_CONTACT is set.
     */
    public static final String SIM_ACCOUNT_TYPE = "vnd.sec.contact.sim";
    private static final String TAG = ContactComparator.class.getSimpleName();

    /**
     * Returns null when either query gives no cursor, otherwise the delta list, which may be
     * empty. Device contacts are read through the application context, but the agent provider is
     * built from callerContext. On the first run inserted entries keep their default type; on
     * later runs they are marked SET.
     */
    public static List<ContactRequestInfo> compareNumber(Context callerContext, ContactChangeAction action, boolean isFirstTime) throws RemoteException, OperationApplicationException {
        Context context = CommonApplication.getContext();
        ContentResolver cResolver = context.getContentResolver();

        CAgentProvider agentProvider = new CAgentProvider(callerContext);

        // 택배 배송 리스트(starred가 변경됐을때 update 해야할 상대)
        ArrayList<CustomCPO> cpo = new ArrayList<CustomCPO>();

        List<ContactRequestInfo> deltaContacts = new ArrayList<ContactRequestInfo>();

        // Keeps only phone-type data rows that have a normalized number and a non-null account
        // type, excluding the coreapps account type and, unless SIM sync is supported, SIM rows.
        StringBuilder where = new StringBuilder();
        where.append(ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NOT NULL AND ");
        where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '").append("com.samsung.android.coreapps").append("' AND ");
        if (!CommonFeature.SUPPORT_SYNC_SIM_CONTACT) {
            where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '").append(SIM_ACCOUNT_TYPE).append("' AND ");
        }
        where.append(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER).append(" IS NOT NULL AND ")
                .append(ContactsContract.Data.MIMETYPE).append(" IS '").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'");
        // Both queries must sort ascending on their join key as text, because CursorJoiner walks
        // the two cursors in step, compares keys as strings and relies on that order.
        Cursor cCursor = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, where.toString(), null, "CAST(" + ContactsContract.CommonDataKinds.Phone._ID + " AS TEXT) ASC");

        // Agent_contacts
        Cursor aCursor = agentProvider.query("contacts", null, null, null, "CAST(contacts_id AS TEXT) ASC");

        // cCursor is left and aCursor is right
        if (cCursor != null && aCursor != null) {
            CLog.i("cCursor count is : " + cCursor.getCount(), TAG);
            CLog.i("aCursor count is : " + aCursor.getCount(), TAG);
        } else {
            // Whichever cursor did open is closed before returning null, so it does not leak.
            CLog.e("a cursor is null", TAG);
            if (cCursor != null) {
                cCursor.close();
            }

            if (aCursor != null) {
                aCursor.close();
            }
            return null;
        }

        // Rows are matched by the device Phone._ID against the agent's contacts_id, so each id
        // comes out as LEFT (device only), RIGHT (agent only) or BOTH.
        CursorJoiner joiner = new CursorJoiner(cCursor, new String[]{ContactsContract.CommonDataKinds.Phone._ID},
                aCursor, new String[]{"contacts_id"});

        for (CursorJoiner.Result joinerResult : joiner) {
            switch (joinerResult) {
                case LEFT:
                    // insert
                    CLog.d("Added : name=" + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                            + " phonenumber=" + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)), TAG);

                    // The callback runs before the entry is built, so the callback sees the row
                    // even when the entry is later rejected.
                    action.onInserted(cCursor, aCursor);

                    // A newly added starred number counts as a change to the starred set. The
                    // action is cast to ActionContactChanged here and in the other two cases to
                    // report this.
                    if (cCursor.getInt(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) > 0) {
                        ((ActionContactChanged) action).setStarredChanged(true);
                    }

                    // Extracted with MSISDN verification, so a number that fails to parse gives
                    // null and is left out of the delta.
                    ContactRequestInfo addEntry = ContactQueryHelper.extractContactEntry(cCursor, true);
                    if (addEntry != null) {
                        if (!isFirstTime) {
                            addEntry.setType(Constant.SetContactType.SET.getValue());
                        }
                        if (addEntry.getPhoneNumber() != null) {
                            deltaContacts.add(addEntry);
                        }
                    }
                    break;

                case RIGHT:
                    // delete
                    CLog.d("Deleted : name=" + aCursor.getString(aCursor.getColumnIndex("contacts_name"))
                            + " phonenumber=" + aCursor.getString(aCursor.getColumnIndex("conatct_number")), TAG);

                    // Here aCursor is on the removed agent row. onDeleted is called even if no
                    // WITHDRAW is sent below.
                    action.onDeleted(cCursor, aCursor);

                    if (aCursor.getInt(aCursor.getColumnIndex("contacts_starred")) > 0) {
                        ((ActionContactChanged) action).setStarredChanged(true);
                    }

                    ContactRequestInfo deleteEntry = AgentQueryHelper.extractContactEntry(aCursor, true);
                    String phoneNumber = aCursor.getString(aCursor.getColumnIndex("conatct_number"));
                    if (deleteEntry != null) {
                        // A WITHDRAW is sent only when no phone row in the contacts provider still
                        // holds the same normalized number. For example, if two contacts share a
                        // number and one is deleted, that number stays registered.
                        if (ContactQueryHelper.isContact(context, phoneNumber)) {
                            int stringlength = phoneNumber.length();
                            // Only the last four digits are logged when the number is longer than
                            // four characters.
                            if (stringlength > 4) {
                                CLog.e("Same phone number is contact.db : " + phoneNumber.substring(stringlength - 4, stringlength), TAG);
                            } else {
                                CLog.e("Same phone number is contact.db : " + phoneNumber, TAG);
                            }
                        } else {
                            deleteEntry.setType(Constant.SetContactType.WITHDRAW.getValue());
                            deltaContacts.add(deleteEntry);
                        }
                    }

                    break;

                case BOTH:
                    // Starred can be changed
                    int starred_c = cCursor.getInt(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                    int starred_a = aCursor.getInt(aCursor.getColumnIndex("contacts_starred"));
                    String phone_c = cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                    String phone_a = aCursor.getString(aCursor.getColumnIndex("conatct_number"));
                    String name_c = cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String name_a = aCursor.getString(aCursor.getColumnIndex("contacts_name"));

                    // Only the network portion is kept, because ContactQueryHelper stores numbers
                    // that way. For example, "+821012345678,99" becomes "+821012345678" and still
                    // matches the stored value.
                    phone_c = PhoneNumberUtils.extractNetworkPortion(phone_c);

                    if (starred_c != starred_a) {
                        ((ActionContactChanged) action).setStarredChanged(true);
                    }

                    // A number change comes first. The old number from the agent row is withdrawn
                    // and the new one is set. A name change is checked only when the numbers are
                    // equal. A starred-only change adds nothing to the delta.
                    if (!TextUtils.equals(phone_c, phone_a)) {
                        CLog.i("BOTH : phoneNumber has some changed", TAG);
                        action.onChanged(cCursor, aCursor);

                        ContactRequestInfo updateBeforeEntry = AgentQueryHelper.extractContactEntry(aCursor, true);
                        if (updateBeforeEntry != null) {
                            updateBeforeEntry.setType(Constant.SetContactType.WITHDRAW.getValue());
                            deltaContacts.add(updateBeforeEntry);
                        }
                        ContactRequestInfo updateEntry = ContactQueryHelper.extractContactEntry(cCursor, true);
                        if (updateEntry != null) {
                            updateEntry.setType(Constant.SetContactType.SET.getValue());
                            deltaContacts.add(updateEntry);
                        }
                    } else if (!TextUtils.equals(name_c, name_a)) {
                        CLog.i("BOTH : Name has some changed", TAG);
                        action.onChanged(cCursor, aCursor);

                        ContactRequestInfo updateNameEntry = ContactQueryHelper.extractContactEntry(cCursor, true);
                        if (updateNameEntry != null) {
                            updateNameEntry.setType(Constant.SetContactType.SET.getValue());
                            deltaContacts.add(updateNameEntry);
                        }
                    } else if (starred_c != starred_a) {
                        CLog.i("starred has changed " + starred_a + "->" + starred_c, TAG);
                        // A starred change with the same number and name only updates the agent
                        // row, through the batch applied after the loop.
                        cpo.add(AgentQueryHelper.updateContact(cCursor, aCursor));
                    }
                    break;

                default:
                    break;
            }
        }

        // Both cursors are closed before the batch is applied and the list returned.
        cCursor.close();
        aCursor.close();

        // cpo가 있다면 택배동작 실행
        if (cpo.size() > 0) {
            // A new provider instance runs the batch, which is applied only when at least one
            // starred update was queued.
            agentProvider = new CAgentProvider(callerContext);
            agentProvider.applyBatch(cpo);
        }

        return deltaContacts;
    }

    /**
     * Receives both cursors for the current joined row. In onInserted only cCursor is on the
     * matched row, in onDeleted only aCursor, and in onChanged both are.
     */
    public interface ContactChangeAction {
        void onInserted(Cursor cCursor, Cursor aCursor);

        void onChanged(Cursor cCursor, Cursor aCursor);

        void onDeleted(Cursor cCursor, Cursor aCursor);
    }
}
