/*
 * Reads and writes the agent's local CAgentProvider tables: contacts, profile, sync_raw_contacts
 * and sync_data. Each read helper opens a cursor and copies the first or every matching row into
 * plain values or ContactRequestInfo, PresenceBody and ImageMetaInfo objects. Most of them log any
 * exception and close the cursor in a finally block. Some write helpers only return a CustomCPO
 * for the caller to batch, while the clearing, presence, image-info and core-apps deletion methods
 * run their writes at once. sync_data rows are keyed by contact_id, which holds a
 * sync_raw_contacts _id found by DUID or number, and are told apart by an integer mimetype: 0, 5
 * or 6 in this code.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.ImageFileManager;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.PresenceBody;
import com.samsung.android.sdk.ssf.contact.io.PresenceList;
import com.samsung.android.sdk.ssf.contact.io.SvcListInfo;

import java.util.ArrayList;

/**
 * Static helpers only; QueryHelper supplies closeCursor, which every reader calls in its finally
 * block.
 */
public class AgentQueryHelper extends QueryHelper {
	private static final String TAG = AgentQueryHelper.class.getSimpleName();

	/**
	 * Reads every row of the agent contacts table into a ContactRequestInfo with only name and
	 * number set; contacts_id is not copied. On an exception the rows already read are kept, so
	 * the list is never null but may be partial.
	 */
	public static ArrayList<ContactRequestInfo> getContacts(Context context) {
		Cursor cursor = null;
		ArrayList<ContactRequestInfo> contacts = new ArrayList<ContactRequestInfo>();
		try {
			CAgentProvider helper = new CAgentProvider(context);
			// A null projection returns all columns, so both name and number are present for the
			// index lookups below.
			cursor = helper.query("contacts", null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					final int contactNameColumnIndex = cursor.getColumnIndex("contacts_name");
					// conatct_number is the column name used by every query and write on the
					// contacts table in this class, so it must stay the same in all of them.
					final int contactNumberColumnIndex = cursor.getColumnIndex("conatct_number");
					while (cursor.moveToNext()) {
						ContactRequestInfo info = new ContactRequestInfo();
						info.setName(cursor.getString(contactNameColumnIndex));
						info.setPhoneNumber(cursor.getString(contactNumberColumnIndex));
						contacts.add(info);
					}
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return contacts;
	}

	public static ContactRequestInfo extractContactEntry(Cursor aCursor) {
		return extractContactEntry(aCursor, false);
	}

	/**
	 * Reads the current row of an agent contacts cursor, which the caller must already have
	 * positioned. With verification on, the number is cut to its network portion and parsed with
	 * no default region. Only success matters; the parsed value is discarded. A number without a
	 * leading + and country code then throws NumberParseException and null is returned:
	 * +821012345678 passes, 01012345678 does not.
	 */
	public static ContactRequestInfo extractContactEntry(Cursor aCursor, boolean bVerifyMsisdn) {
		ContactRequestInfo info = null;
		if (aCursor != null) {
			// Reject entries whose number cannot be parsed.
			if (bVerifyMsisdn) {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				try {
					phoneUtil.parse(
							PhoneNumberUtils.extractNetworkPortion(aCursor.getString(aCursor
									.getColumnIndex("conatct_number"))), null);
				} catch (NumberParseException e) {
					CLog.e(e, TAG);
					return info;
				}
			}
			// The stored number is the network portion, so separators such as dashes and spaces
			// are dropped, and anything from a pause or wait character on is cut off.
			info = new ContactRequestInfo(aCursor.getString(aCursor
					.getColumnIndex("contacts_id")), PhoneNumberUtils.extractNetworkPortion(aCursor
					.getString(aCursor.getColumnIndex("conatct_number"))), aCursor.getString(aCursor
					.getColumnIndex("contacts_name")));
		}
		return info;
	}

	/**
	 * Builds, but does not run, an insert into the agent contacts table from a cursor over the
	 * source contacts. Extraction is done by ContactQueryHelper, and a null entry from it yields
	 * null here. The cursor must also project DATA_VERSION and STARRED, because they are read by
	 * those names.
	 */
	public static CustomCPO insertContact(Cursor cCursor) {
		if (cCursor == null) {
			CLog.e("insertContact() cursor is null -return", TAG);
			return null;
		}
		final ContactRequestInfo contactInfo = ContactQueryHelper.extractContactEntry(cCursor);
		if (contactInfo != null) {
			CustomCPO.Builder builder = CustomCPO.newInsert("contacts");
			int columnIndex = 0;
			builder.withValue("contacts_id", contactInfo.getId());
			builder.withValue("conatct_number", contactInfo.getPhoneNumber());
			builder.withValue("contacts_name", contactInfo.getName());
			columnIndex = cCursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
			builder.withValue("contacts_version", cCursor.getInt(columnIndex));
			columnIndex = cCursor.getColumnIndex(ContactsContract.Contacts.STARRED);
			builder.withValue("contacts_starred", cCursor.getInt(columnIndex));
			return builder.build();
		}

		return null;
	}

	/**
	 * Builds an update of the agent row whose contacts_id comes from the agent cursor aCursor. It
	 * overwrites number, name, version and starred with values from the source cursor cCursor.
	 * Both cursors must sit on matching rows. The id itself is never rewritten. If either entry
	 * cannot be extracted, null is returned and the builder is discarded.
	 */
	public static CustomCPO updateContact(Cursor cCursor, Cursor aCursor) {
		if (cCursor == null || aCursor == null) {
			CLog.e("deleteContact() cursor is null -return", TAG);
			return null;
		}

		CustomCPO.Builder builder = CustomCPO.newUpdate("contacts");

		final ContactRequestInfo contactInfo = ContactQueryHelper.extractContactEntry(cCursor);
		final ContactRequestInfo agentContactInfo = extractContactEntry(aCursor);
		if (agentContactInfo != null && contactInfo != null) {
			builder.withSelection("contacts_id=?",
					new String[] { String.valueOf(agentContactInfo.getId()) });
			builder.withValue("conatct_number", contactInfo.getPhoneNumber());
			builder.withValue("contacts_name", contactInfo.getName());
			int columnIndex = cCursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
			builder.withValue("contacts_version", cCursor.getInt(columnIndex));
			columnIndex = cCursor.getColumnIndex(ContactsContract.Contacts.STARRED);
			builder.withValue("contacts_starred", cCursor.getInt(columnIndex));
			return builder.build();
		}
		return null;
	}

	/**
	 * Builds a delete of the agent contacts row with this cursor's contacts_id. The one-argument
	 * extractContactEntry passes false, so the number is not parsed first.
	 */
	public static CustomCPO deleteContact(Cursor aCursor) {
		if (aCursor == null) {
			CLog.e("deleteContact() cursor is null -return", TAG);
			return null;
		}

		final ContactRequestInfo info = extractContactEntry(aCursor);
		if (info != null) {
			CustomCPO.Builder builder = CustomCPO.newDelete("contacts");
			builder.withSelection("contacts_id=?", new String[] { String.valueOf(info.getId()) });
			return builder.build();
		}
		return null;
	}

	/**
	 * Clears four tables through four separate provider deletes rather than one batch. If one
	 * delete throws, the tables cleared before it stay empty and the later ones are untouched.
	 */
	public static void clearLocalDB(Context context) {
		clearContactsTable(context);
		clearProfileTable(context);

		clearSyncRawTable(context);
		clearSyncDataTable(context);
	}

	public static void clearProfileTable(Context context) {
		CAgentProvider provider = new CAgentProvider(context);
		// A null selection deletes every row of the table.
		provider.delete("profile", null, null);
	}

	public static void clearContactsTable(Context context) {
		CAgentProvider provider = new CAgentProvider(context);
		provider.delete("contacts", null, null);
	}

	public static void clearSyncRawTable(Context context) {
		CAgentProvider provider = new CAgentProvider(context);
		provider.delete("sync_raw_contacts", null, null);
	}

	public static void clearSyncDataTable(Context context) {
		CAgentProvider provider = new CAgentProvider(context);
		provider.delete("sync_data", null, null);
	}

	/**
	 * Builds an insert into profile that copies _id, data_version, mimetype and data1 to data15
	 * from a ContactsContract.Data cursor row. The StructuredName DATAn constants are the generic
	 * dataN column names, so they work for any mimetype. Photo rows take data12 and data13 from
	 * the arguments instead of the cursor, and data15 (Photo.PHOTO) is copied as bytes. Other rows
	 * copy all three as strings.
	 */
	public static CustomCPO insertProfileData(Cursor cCursor, String data13, String data12) {
		if (cCursor == null) {
			CLog.e("deleteContact() cursor is null -return", TAG);
			return null;
		}
		CustomCPO.Builder builder = CustomCPO.newInsert("profile");
		int columnIndex = 0;
		columnIndex = cCursor.getColumnIndex(ContactsContract.Data._ID);
		builder.withValue("_id", cCursor.getLong(columnIndex));
		columnIndex = cCursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
		builder.withValue("data_version", cCursor.getInt(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
		builder.withValue("mimetype", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1);
		builder.withValue("data1", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA2);
		builder.withValue("data2", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA3);
		builder.withValue("data3", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA4);
		builder.withValue("data4", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA5);
		builder.withValue("data5", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA6);
		builder.withValue("data6", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA7);
		builder.withValue("data7", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA8);
		builder.withValue("data8", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA9);
		builder.withValue("data9", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA10);
		builder.withValue("data10", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA11);
		builder.withValue("data11", cCursor.getString(columnIndex));

		// Precondition: the row's mimetype is non-null, since equals is called on it directly.
		if (!cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA12);
			builder.withValue("data12", cCursor.getString(columnIndex));

			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA13);
			builder.withValue("data13", cCursor.getString(columnIndex));

			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA15);
			builder.withValue("data15", cCursor.getString(columnIndex));

		} else {
			builder.withValue("data12", data12);
			builder.withValue("data13", data13);
			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA15);
			// Photo bytes are read with getBlob; getString on a blob column throws on SQLite
			// cursors.
			builder.withValue("data15", cCursor.getBlob(columnIndex));
		}
		// data14 is written for both kinds of row.
		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA14);
		builder.withValue("data14", cCursor.getString(columnIndex));

		return builder.build();
	}

	/**
	 * Deletes the profile row whose _id equals the cursor's current data _id. This matches because
	 * insertProfileData stores the source _id unchanged.
	 */
	public static CustomCPO deleteProfileData(Cursor aCursor) {
		if (aCursor == null) {
			CLog.e("deleteContact() cursor is null -return", TAG);
			return null;
		}

		CustomCPO.Builder builder = CustomCPO.newDelete("profile");
		builder.withSelection("_id=?",
				new String[] { aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data._ID)) });

		return builder.build();
	}

	/**
	 * Deletes every profile row of one mimetype; unlike deleteProfileDataByMimeType it only builds
	 * the operation.
	 */
	public static CustomCPO deleteProfileData(String mimetype) {

		CustomCPO.Builder builder = CustomCPO.newDelete("profile");
		builder.withSelection("mimetype=?", new String[] { mimetype });

		return builder.build();
	}

	/**
	 * Builds an update of the profile row with the cursor's _id, refreshing data_version and data1
	 * to data15. mimetype is never rewritten. For photo rows data12 and data13 are left as stored,
	 * unlike insertProfileData, and data15 is copied as bytes. For other rows data15 is copied as
	 * a string.
	 */
	public static CustomCPO updateProfileData(Cursor cCursor) {
		if (cCursor == null) {
			CLog.e("deleteContact() cursor is null -return", TAG);
			return null;
		}

		CustomCPO.Builder builder = CustomCPO.newUpdate("profile");
		// ContactsContract.Data._ID is the plain name _id, the same key insertProfileData writes.
		builder.withSelection(ContactsContract.Data._ID + "=?",
				new String[] { cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data._ID)) });

		int columnIndex = 0;

		columnIndex = cCursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
		builder.withValue("data_version", cCursor.getInt(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1);
		builder.withValue("data1", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA2);
		builder.withValue("data2", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA3);
		builder.withValue("data3", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA4);
		builder.withValue("data4", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA5);
		builder.withValue("data5", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA6);
		builder.withValue("data6", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA7);
		builder.withValue("data7", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA8);
		builder.withValue("data8", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA9);
		builder.withValue("data9", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA10);
		builder.withValue("data10", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA11);
		builder.withValue("data11", cCursor.getString(columnIndex));

		columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA14);
		builder.withValue("data14", cCursor.getString(columnIndex));

		if (!cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA12);
			builder.withValue("data12", cCursor.getString(columnIndex));

			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA13);

			builder.withValue("data13", cCursor.getString(columnIndex));

			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA15);
			builder.withValue("data15", cCursor.getString(columnIndex));

		} else {
			columnIndex = cCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA15);
			builder.withValue("data15", cCursor.getBlob(columnIndex));
		}

		return builder.build();
	}

	/**
	 * Returns data1 of the first mimetype 6 sync_data row for this raw id and image number, or
	 * null when none matches or the query throws. The image number is stored in data3, so no = 2
	 * is bound as "2".
	 */
	public static String getContactImageUrl(Context context, String _id, int no) {
		Cursor cursor = null;
		String data = null;
		try {
			CAgentProvider helper = new CAgentProvider(context);
			String selection = "contact_id = ? AND mimetype = ? AND data3 = ?";
			cursor = helper.query("sync_data", new String[] { "data1" }, selection, new String[] { _id,
					String.valueOf(6), String.valueOf(no) }, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					data = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return data;
	}

	/**
	 * Runs at once and returns the provider's count of deleted rows.
	 */
	public static int deleteProfileDataByMimeType(Context context, String value) {
		CAgentProvider provider = new CAgentProvider(context);
		return provider.delete("profile", "mimetype = ?", new String[] { value });
	}

	/**
	 * Maps a DUID to a sync_raw_contacts _id. With several matches the first row in the provider's
	 * order wins; there is no match or an error gives null.
	 */
	public static String getCoreAppsContactRawIdByDUID(Context context, String duid) {
		Cursor cursor = null;
		String rawId = null;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_raw_contacts", new String[] { "_id" },
					"raw_contact_duid = ?", new String[] { duid }, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					rawId = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return rawId;
	}

	/**
	 * Removes one core-apps contact in a single provider batch: contacts rows with this number,
	 * the raw row by _id, and all its sync_data rows by contact_id. Returns true only when
	 * applyBatch returns without throwing. An empty rawId writes nothing and returns false.
	 */
	public static boolean deleteCoreAppsContact(Context context, String rawId, String msisdn) {
		boolean result = false;
		if (TextUtils.isEmpty(rawId)) {
			CLog.e("deleteCoreAppsContact() raw id is null - return", TAG);
		} else {
			ArrayList<CustomCPO> operationList = new ArrayList<CustomCPO>();
			CustomCPO.Builder builder;
			builder = CustomCPO.newDelete("contacts");
			// Matches by number, so every contacts row holding this exact number string is
			// deleted, not just one.
			builder.withSelection("conatct_number = ?", new String[] { msisdn });
			operationList.add(builder.build());

			builder = CustomCPO.newDelete("sync_raw_contacts");
			builder.withSelection("_id = ?", new String[] { rawId });
			operationList.add(builder.build());

			builder = CustomCPO.newDelete("sync_data");
			builder.withSelection("contact_id = ?", new String[] { rawId });
			operationList.add(builder.build());

			// Image files are removed before the batch runs, so they are gone even if the batch
			// then fails.
			ImageFileManager.deleteUserProfile(context, rawId);
			try {
				CAgentProvider provider = new CAgentProvider(context);
				provider.applyBatch(operationList);
				result = true;
			} catch (Exception e) {
				CLog.e(e, TAG);
			}
		}
		return result;
	}

	/**
	 * Same lookup as by DUID, but matching raw_contact_number exactly as stored.
	 */
	public static String getCoreAppsContactRawIdByMSISDN(Context context, String msisdn) {
		Cursor cursor = null;
		String rawId = null;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_raw_contacts", new String[] { "_id" },
					"raw_contact_number = ?", new String[] { msisdn }, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					rawId = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return rawId;
	}

	/**
	 * Tells whether any sync_data row exists for rawId and a mimetype value, optionally narrowed
	 * by one more column. mimeType and distColumnName are column names pasted into the SQL text;
	 * only the values are bound. Example: (rawId "7", "mimetype", 6, "data3", "1") gives
	 * contact_id = ? AND mimetype = ? AND data3 = ? with args 7, 6, 1. A query error counts as not
	 * available.
	 */
	public static boolean isDataAvailable(Context context, String rawId, String mimeType, int mimeTypeValue,
			String distColumnName, String distColumnValue) {
		String whereClause;
		String[] whereArgs;
		if (distColumnName == null) {
			whereClause = "contact_id = ? AND " + mimeType + " = ?";
			whereArgs = new String[] { rawId, String.valueOf(mimeTypeValue) };
		} else {
			whereClause = "contact_id = ? AND " + mimeType + " = ? AND " + distColumnName + " = ?";
			whereArgs = new String[] { rawId, String.valueOf(mimeTypeValue), distColumnValue };
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", null, whereClause, whereArgs, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Builds a delete of every sync_data row with that mimetype value for the raw id; mimeType is
	 * again a column name placed into the SQL text.
	 */
	public static CustomCPO buildDataOpForDelete(String rawId, String mimeType, int mimeTypeValue) {
		String whereClause = "contact_id = ? AND " + mimeType + " = ?";
		String[] whereArgs = new String[] { rawId, String.valueOf(mimeTypeValue) };
		CustomCPO.Builder builder = CustomCPO.newDelete("sync_data").withSelection(whereClause, whereArgs);
		return builder.build();
	}

	/**
	 * Replaces stored mimetype 5 data for each PresenceList whose DUID maps to a raw contact. For
	 * each one it queues a delete of the old rows, then one insert per PresenceBody of each
	 * service, with the service id in data15. Unknown DUIDs are skipped. Everything runs in one
	 * applyBatch at the end, and exceptions from it are not caught here.
	 */
	public static void insertOrUpdatePresenceDetails(Context context, ArrayList<PresenceList> presenceListArray) {
		ArrayList<CustomCPO> operationList = new ArrayList<CustomCPO>();
		for (PresenceList presenceList : presenceListArray) {
			// One query per entry, run before the batch, so a list of N entries costs N lookups.
			String rawId = getCoreAppsContactRawIdByDUID(context, presenceList.duid);
			if (!TextUtils.isEmpty(rawId)) {
				CustomCPO.Builder builder;
				{ // delete previous details.
					String whereClause = "mimetype = ? AND contact_id = ?";
					// The bound values follow the clause order: mimetype first, then the raw id.
					String[] whereArgs = new String[] { String.valueOf(5), rawId };
					builder = CustomCPO.newDelete("sync_data").withSelection(whereClause, whereArgs);
					// The delete is queued before the inserts for the same contact, so the batch
					// order keeps the new rows from being removed with the old ones.
					operationList.add(builder.build());
				}

				// svcList and prsc are iterated directly and must not be null.
				for (SvcListInfo svcListInfo : presenceList.svcList) {
					for (PresenceBody presenceBody : svcListInfo.prsc) {
						builder = CustomCPO.newInsert("sync_data");
						builder.withValue("contact_id", rawId);
						builder.withValue("mimetype", Integer.valueOf(5));
						builder.withValue("data1", presenceBody.msg);
						builder.withValue("data2", presenceBody.id);
						builder.withValue("data3", presenceBody.val);
						// getPresence reads expr_hh back from data4 with getInt, and the service
						// id from data15.
						builder.withValue("data4", Integer.valueOf(presenceBody.expr_hh));
						builder.withValue("data15", Integer.valueOf(svcListInfo.sid));
						operationList.add(builder.build());
					}
				}
			}
		}

		// The batch is applied even when the list is empty, for example when no DUID matched.
		CAgentProvider provider = new CAgentProvider(context);
		provider.applyBatch(operationList);
	}

	/**
	 * Rebuilds PresenceBody objects from the mimetype 5 rows for this DUID's raw contact and one
	 * service id. It maps data1 to data4 back to msg, id, val and expr_hh, the reverse of
	 * insertOrUpdatePresenceDetails. No match or a caught exception gives an empty list, not null.
	 */
	public static ArrayList<PresenceBody> getPresence(Context context, String duid, int sid) {
		ArrayList<PresenceBody> bodies = new ArrayList<PresenceBody>();
		Cursor cursor = null;
		String rawId = getCoreAppsContactRawIdByDUID(context, duid);
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", null, "mimetype = ? AND contact_id = ? AND data15 = ?",
					new String[] { String.valueOf(5), rawId, String.valueOf(sid) }, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						PresenceBody body = new PresenceBody();
						body.msg = cursor.getString(cursor.getColumnIndex("data1"));
						body.id = cursor.getString(cursor.getColumnIndex("data2"));
						body.val = cursor.getString(cursor.getColumnIndex("data3"));
						body.expr_hh = cursor.getInt(cursor.getColumnIndex("data4"));
						bodies.add(body);
					}
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return bodies;
	}

	/**
	 * Deletes this DUID's mimetype 5 rows at once. Unlike the batch path, rawId is not checked, so
	 * an unknown DUID binds null as the contact_id argument.
	 */
	public static void deletePresence(Context context, String duid) {
		String rawId = getCoreAppsContactRawIdByDUID(context, duid);
		CAgentProvider provider = new CAgentProvider(context);
		provider.delete("sync_data", "mimetype = ? AND contact_id = ?",
				new String[] { String.valueOf(5), rawId });
	}

	/**
	 * Stores the local file path in data2 for image imgNo of a raw contact. If no matching
	 * mimetype 6 row exists, a row is inserted with the URL in data1 and the number in data3.
	 * Otherwise only data2 changes and the stored URL is kept. The existence check and the write
	 * are two separate provider calls.
	 */
	public static void insertOrUpdateProfileImageInfo(Context context, String rawId, int imgNo, String imageUrl,
			String imageLocalFilePath) {
		CustomCPO.Builder builder;
		if (!isDataAvailable(context, rawId, "mimetype", 6, "data3",
				String.valueOf(imgNo))) {
			builder = CustomCPO.newInsert("sync_data");
			builder.withValue("contact_id", rawId);
			builder.withValue("mimetype", 6);
			builder.withValue("data1", imageUrl);
			builder.withValue("data3", imgNo);
		} else {
			builder = CustomCPO.newUpdate("sync_data").withSelection(
					"contact_id = ? AND mimetype = ? AND data3 = ?",
					new String[] { rawId, String.valueOf(6), String.valueOf(imgNo) });
		}
		builder.withValue("data2", imageLocalFilePath);
		CustomCPO op = builder.build();
		CAgentProvider provider = new CAgentProvider(context);
		provider.execute(op);
	}

	/**
	 * Records a new image URL for imgNo and skips the write when it equals the stored one. When an
	 * existing row changes, data2 is cleared, so getImageInfoList lists it again and
	 * getProfileImage stops returning the old path. A null imgUrl always writes and clears data1.
	 */
	public static void insertProfileImageInfo(Context context, String rawId, int imgNo, String imgUrl) {
		String strExistingUrl = getContactImageUrl(context, rawId, imgNo);
		// Example: stored URL "a", imgUrl "a" does nothing; imgUrl "b" writes "b" and nulls data2.
		if ((imgUrl == null) || (!imgUrl.equals(strExistingUrl))) {
			CustomCPO.Builder builder;
			if (!isDataAvailable(context, rawId, "mimetype", 6, "data3",
					String.valueOf(imgNo))) {
				builder = CustomCPO.newInsert("sync_data");
				builder.withValue("contact_id", rawId);
				builder.withValue("mimetype", 6);
				builder.withValue("data3", imgNo);
			} else {
				builder = CustomCPO
						.newUpdate("sync_data")
						.withSelection(
								"contact_id = ? AND mimetype = ? AND data3 = ?",
								new String[] { rawId, String.valueOf(6), String.valueOf(imgNo) });
				builder.withValue("data2", null);
			}
			builder.withValue("data1", imgUrl);
			CustomCPO op = builder.build();
			CAgentProvider provider = new CAgentProvider(context);
			provider.execute(op);
		}
	}

	/**
	 * Returns the local path only from a row whose data2 is set, else null. There is no catch
	 * here, so provider exceptions reach the caller while finally still closes the cursor.
	 */
	public static String getProfileImage(Context context, String rawId, int imgNo) {
		String localPath = null;
		String[] contact_columns = {
			"data2" };
		String seletion = "contact_id = ? AND mimetype = ? AND data3 = ? AND data2 IS NOT NULL ";
		String[] selection_Args = new String[] { rawId, String.valueOf(6),
				Integer.toString(imgNo) };

		Cursor cursor = null;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", contact_columns, seletion, selection_Args, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					localPath = cursor.getString(cursor.getColumnIndex("data2"));
				}

			}
		} finally {
			closeCursor(cursor);
		}
		return localPath;
	}

	/**
	 * Returns the stored URL whether or not a local path exists; like getProfileImage, exceptions
	 * propagate.
	 */
	public static String getProfileImageUrl(Context context, String rawId, int imgNo) {
		String imageUrl = null;
		String[] contact_columns = {
			"data1", "data2" };
		String seletion = "contact_id = ? AND mimetype = ? AND data3 = ? ";
		String[] selection_Args = new String[] { rawId, String.valueOf(6),
				Integer.toString(imgNo) };

		Cursor cursor = null;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", contact_columns, seletion, selection_Args, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					imageUrl = cursor.getString(cursor.getColumnIndex("data1"));
					cursor.getString(cursor.getColumnIndex("data2"));
				}
			}
		} finally {
			closeCursor(cursor);
		}
		return imageUrl;
	}

	/**
	 * Counts this raw contact's mimetype 6 rows that have a local path; rows with data2 NULL, as
	 * left by insertProfileImageInfo, are not counted.
	 */
	public static int getProfileImageNumber(Context context, String rawId) {
		int count = 0;
		String[] contact_columns = {
			"data2" };
		String seletion = "contact_id = ? AND mimetype = ? AND data2 IS NOT NULL ";
		String[] selection_Args = new String[] { rawId, String.valueOf(6) };

		Cursor cursor = null;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", contact_columns, seletion, selection_Args, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					count = cursor.getCount();
				}
			}
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * This method is to print contact entry for debugging purpose
	 */
	public static void printCoreAppsContacts(Context context) {
		Cursor cursor = null;
		final String[] projection = { "data1", "data2", "data4" };
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", projection, "mimetype = ? ",
					new String[] { String.valueOf(0) }, null);
			if (cursor != null) {
				if (cursor.getCount() <= 0) {
					CLog.e("printCoreAppsContacts() - no coreApps contact - count is zero", TAG);
				} else {
					CLog.i("printCoreAppsContacts() - Start print", TAG);
					cursor.moveToFirst();
					do {
						// Indexes 2, 0 and 1 follow the projection, so each line logs
						// data4;data1;data2.
						CLog.d(cursor.getString(2) + ";" + cursor.getString(0) + ";" + cursor.getString(1), TAG);
					} while (cursor.moveToNext());
					CLog.i("printCoreAppsContacts() - End print", TAG);
				}
			} else {
				CLog.e("printCoreAppsContacts() - no coreApps contact - cursor is null", TAG);
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Gathers every mimetype 6 row with data2 NULL, across all contacts, into ImageMetaInfo(raw
	 * id, image number, URL). The list is set on the returned ImageMetaList even when it is empty
	 * or after an error, so the result is never null.
	 */
	public static ImageMetaList getImageInfoList(Context context) {
		Cursor cursor = null;
		final String[] projection = { "contact_id", "data1", "data3" };
		ImageMetaList metaList = new ImageMetaList();
		ArrayList<ImageMetaInfo> imageMetaInfoArrayList = new ArrayList<ImageMetaInfo>();
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", projection, "mimetype = ? AND data2 is NULL ",
					new String[] { String.valueOf(6) }, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					do {

						int imgNo = cursor.getInt(cursor.getColumnIndex("data3"));
						String imgUrl = cursor.getString(cursor.getColumnIndex("data1"));
						String raw_id = cursor.getString(cursor.getColumnIndex("contact_id"));
						CLog.e("imgNo = " + imgNo + "imgUrl = " + imgUrl + "raw_id = " + raw_id, TAG);
						ImageMetaInfo imageMetaInfo = new ImageMetaInfo(raw_id, imgNo, imgUrl);
						imageMetaInfoArrayList.add(imageMetaInfo);

					} while (cursor.moveToNext());

				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		CLog.e("imageMetaInfoArrayList.size() = " + imageMetaInfoArrayList.size(), TAG);
		metaList.setImageList(imageMetaInfoArrayList);
		return metaList;
	}

	/**
	 * Takes the first mimetype 0 row whose data4 equals the DUID and parses its data2 as an int.
	 * Returns -1 when nothing matches, data2 is empty or it is not a plain integer: "3" gives 3,
	 * while "3,4" is logged and gives -1.
	 */
	public static int getSidsByDUID(Context context, String duid) {
		Cursor cursor = null;
		final String[] projection = { "data1", "data2", "data4" };
		int rsid = -1;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			cursor = provider.query("sync_data", projection, "mimetype = ? AND data4 = ?",
					new String[] { String.valueOf(0), duid }, null);
			if (cursor != null) {
				if (cursor.getCount() <= 0) {
					CLog.e("getSidsByDUID() - can't find " + duid, TAG);
				} else {
					CLog.i("getSidsByDUID() - find", TAG);
					cursor.moveToFirst();
					String sids = null;
					sids = cursor.getString(1);
					if (!TextUtils.isEmpty(sids)) {
						try {
							rsid = Integer.valueOf(sids);
						} catch (NumberFormatException e) {
							CLog.e(e, TAG);
						}
					}
				}
			} else {
				CLog.e("getSidsByDUID() - can't find " + duid, TAG);
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return rsid;
	}

	/**
	 * Returns DATA1 (the number) of the agent's easysignup row (mimetype 0) for this DUID, or null.
	 */
	public static String getMsisdnByDUID(Context context, String duid) {
		String numbers = null;
		Cursor cursor = null;
		final String[] PROJECTION = { ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
				ContactsContract.Data.DATA4 };
		// The DATA1, DATA2, DATA4 and MIMETYPE constants are the plain names data1, data2, data4
		// and mimetype, so this reads the same rows as getSidsByDUID and returns data1 instead.
		StringBuilder where = new StringBuilder();
		where.append(ContactsContract.Data.MIMETYPE);
		where.append(" = ? AND data4 = ?");
		String[] selectionArgs = { String.valueOf(0), duid };
		try {
			cursor = new CAgentProvider(context).query("sync_data", PROJECTION,
					where.toString(), selectionArgs, null);
			if (cursor != null) {
				if (cursor.getCount() <= 0) {
					CLog.d("getMsisdnByDUID() - can't find " + numbers, TAG);
				} else {
					CLog.i("getMsisdnByDUID() - find", TAG);
					cursor.moveToFirst();
					numbers = cursor.getString(0);
				}
			} else {
				CLog.d("getMsisdnByDUID() - can't find " + numbers, TAG);
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return numbers;
	}

	/**
	 * Returns data1 of every mimetype 0 row whose data6 is "1". An error stops reading and returns
	 * what was collected.
	 */
	public static ArrayList<String> getPhonenumbersForSelectedList(Context context) {
		Cursor c = null;
		ArrayList<String> phoneNumber = new ArrayList<String>();
		final String[] PROJECTION = { "data1" };
		StringBuilder where = new StringBuilder();
		where.append("mimetype");
		where.append("=? AND data6=?");
		String[] selectionArgs = { String.valueOf(0), "1" };
		try {
			c = new CAgentProvider(context).query("sync_data", PROJECTION, where.toString(), selectionArgs,
					null);
			if (c != null) {
				while (c.moveToNext()) {
					phoneNumber.add(c.getString(0));
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return phoneNumber;
	}

	/**
	 * Checks whether a contact entry with the given number exists.
	 */
	public static boolean contactExist(Context context, String phoneNumber) {
		Cursor cursor = null;
		boolean result = false;
		try {
			CAgentProvider provider = new CAgentProvider(context);
			// Exact string match on the stored number, so the same number written another way,
			// with or without a country code or separators, is not found. Errors give false.
			cursor = provider.query("contacts", null, "conatct_number = ?",
					new String[] { phoneNumber }, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}
}
