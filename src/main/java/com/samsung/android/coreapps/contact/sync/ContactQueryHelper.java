/*
 * Static helpers that read and write the Android contacts provider for the sync layer, with no
 * state shared between calls except the log tag. Most lookups send a parameterized query to the
 * Data, RawContacts or Contacts tables, read only the first matching row, log and swallow any
 * exception, and return null, -1, false or an empty list when nothing is found. Several lookups
 * use rows with the custom "vnd.sec.cursor.item/samsung_easysignup" mimetype, reading DATA1, DATA2
 * and DATA4 (for example a raw contact id by DATA4, or DATA1 by DATA4). Builder methods only
 * create ContentProviderOperations, and updateDeltaInformaion appends them to a caller's list, so
 * nothing changes until the caller applies the batch. The status and photo methods write directly
 * through the ContentResolver.
 */
package com.samsung.android.coreapps.contact.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.StatusUpdates;
import android.text.TextUtils;

import com.samsung.android.coreapps.contact.account.ContactAccountManager;
import com.samsung.android.coreapps.contact.sync.data.PhoneData;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AddressDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EmailDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EventDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.QueryHelper;

import java.util.ArrayList;

public class ContactQueryHelper extends QueryHelper {
	private static final String TAG = ContactQueryHelper.class.getSimpleName();

	/**
	 * Builds a delete on Data but does not run it. The `mimetype` argument is a column name joined
	 * into the SQL text, and only its value is bound. Callers pass Data.MIMETYPE with a kind such
	 * as the postal mimetype. The contactId argument is compared with RAW_CONTACT_ID, and every
	 * matching row is removed, for example all postal rows of one raw contact.
	 */
	public static ContentProviderOperation buildDataOpForDelete(
			String contactId, String mimetype, String mimetypeValue) {
		// Selection criteria
		String selection = RawContacts.Data.RAW_CONTACT_ID + " = ?" + " AND "
				+ mimetype + " = ?";
		String[] selectionArgs = { contactId, mimetypeValue };

		Builder builder = ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(selection, selectionArgs);

		return builder.build();
	}

	/**
	 * Returns true when at least one Data row matches the raw contact id and the column/value
	 * pair. A null `type` drops the third condition, and typeValue is then ignored. A failed query
	 * is logged and gives false, so false means either no rows or an error. updateDeltaInformaion
	 * calls this with Event.TYPE and String.valueOf(TYPE_BIRTHDAY) to test for a birthday row.
	 */
	public static boolean isDataAvailable(Context context, String contactId,
			String mimetype, String mimetypeValue, String type, String typeValue) {
		boolean isAvailable = false;
		String selection;
		String[] selectionArgs;
		if (type == null) {
			selection = RawContacts.Data.RAW_CONTACT_ID + " = ?" + " AND "
					+ mimetype + " = ?";
			selectionArgs = new String[] { contactId, mimetypeValue };
		} else {
			selection = RawContacts.Data.RAW_CONTACT_ID + " = ?" + " AND "
					+ mimetype + " = ?" + " AND " + type + " = ?";
			selectionArgs = new String[] { contactId, mimetypeValue, typeValue };
		}

		Cursor c = null;
		try {
			// A null projection asks for all columns, but only the row count is used.
			c = context.getContentResolver().query(Data.CONTENT_URI, null,
					selection, selectionArgs, null);

			if (c != null) {
				if (c.getCount() > 0) {
					isAvailable = true;
				}
			}

		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			// Runs in finally, so the cursor is handed to closeCursor whether the query succeeded
			// or threw.
			closeCursor(c);
		}

		return isAvailable;
	}

	/**
	 * Builds (without running) a delete of status update rows whose IM handle equals the given
	 * number and whose custom protocol equals the package-style string used here. Rows written
	 * with any other custom protocol value are not matched.
	 */
	public static ContentProviderOperation deletePresence(String phoneNumber) {
		Builder builder = ContentProviderOperation
				.newDelete(StatusUpdates.CONTENT_URI)
				.withSelection(
						StatusUpdates.IM_HANDLE + " = ?" + " AND "
								+ StatusUpdates.CUSTOM_PROTOCOL + " = ?",
						new String[] { phoneNumber,
								"com.samsung.android.coreapps" });
		return builder.build();
	}

	/**
	 * Inserts or updates one photo row, keyed by raw contact, Photo mimetype and the slot number
	 * stored as text in SYNC1. Slot 1 is marked primary and super-primary, and every other slot
	 * gets 0. For example, imgNo 2 with no existing row inserts a row with IS_PRIMARY 0 and SYNC1
	 * "2". Only the lookup is inside try, so an exception from the insert or update reaches the
	 * caller.
	 */
	public static void saveExtraProfilePhoto(Context context, int rawContactId,
			int imgNo, byte[] imgContent) {
		int dataID = -1;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					Data.CONTENT_URI,
					new String[] { Data._ID },
					Data.RAW_CONTACT_ID + " = ?" + " AND " + Data.MIMETYPE
							+ " = ?" + " AND " + Data.SYNC1 + " = ?",
					new String[] { Integer.toString(rawContactId),
							Photo.CONTENT_ITEM_TYPE,
							Integer.toString(imgNo) }, null);
			if (c != null && c.getCount() > 0) {
				// When duplicate rows share the same slot, only the first row's _ID is used.
				c.moveToFirst();
				dataID = c.getInt(0);
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}

		// -1 is the sentinel for "no row found". A failed lookup also leaves it at -1, so that
		// case falls through to an insert.
		if (dataID == -1) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Data.IS_PRIMARY, (imgNo == 1) ? 1 : 0);
			values.put(Data.IS_SUPER_PRIMARY, (imgNo == 1) ? 1 : 0);
			values.put(Photo.PHOTO, imgContent);
			values.put(Data.SYNC1, Integer.toString(imgNo));
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		} else if (dataID > 0) {
			ContentValues values = new ContentValues();
			values.put(Photo.PHOTO, imgContent);
			values.put(Data.IS_PRIMARY, (imgNo == 1) ? 1 : 0);
			values.put(Data.IS_SUPER_PRIMARY, (imgNo == 1) ? 1 : 0);
			values.put(Data.SYNC1, Integer.toString(imgNo));
			// The numeric _ID is joined into the selection instead of bound. This works only
			// because dataID is an int read from the cursor.
			context.getContentResolver().update(Data.CONTENT_URI, values,
					Data._ID + " = " + dataID, null);
		} else {
			CLog.e("update Data.RAW_CONTACT_ID default ", TAG);
		}
	}

	/**
	 * Returns the number of rows the provider deleted for that photo slot, so 0 means the slot was
	 * empty. There is no try block, so provider exceptions reach the caller.
	 */
	public static int deleteExtraProfilePhoto(Context context,
			String rawContactId, int imageNo) {
		String select = Data.RAW_CONTACT_ID + " = ?" + " AND " + Data.MIMETYPE
				+ " = ?" + " AND " + Data.SYNC1 + " = ? ";
		String[] selectionArgs = { rawContactId, Photo.CONTENT_ITEM_TYPE,
				Integer.toString(imageNo) };

		return context.getContentResolver().delete(Data.CONTENT_URI, select,
				selectionArgs);

	}

	/**
	 * Finds the raw contact id of the first custom-mimetype row whose DATA1 equals the msisdn.
	 * Returns null when no row matches or the query fails. getCoreAppsContactRawIdByDUID does the
	 * same lookup on DATA4.
	 */
	public static String getCoreAppsContactRawIdByMSISDN(Context context,
			String msisdn) {
		String rawID = null;
		Cursor c = null;
		try {
			c = context
					.getContentResolver()
					.query(Data.CONTENT_URI,
							new String[] { Data.RAW_CONTACT_ID },
							Data.MIMETYPE + " = ?" + " AND " + Data.DATA1
									+ " = ?",
							new String[] {
									"vnd.sec.cursor.item/samsung_easysignup",
									msisdn }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					rawID = c.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}

		return rawID;
	}

	/**
	 * Searches phone rows with is_sim = 0 whose DATA4 (the normalized number for phone rows)
	 * equals msisdn. It returns the raw id only when exactly one row matches and that row's
	 * account type is "com.samsung.android.coreapps". Zero matches, two or more matches, or one
	 * match in another account all give null. For example, the same normalized number saved in two
	 * raw contacts gives null even if one of them is in that account.
	 */
	public static String getCoreAppsContactRawIdByMSISDN2(Context context,
			String msisdn) {
		String rawID = null;
		Cursor c = null;
		try {
			c = context
					.getContentResolver()
					.query(Data.CONTENT_URI,
							new String[] { Data.RAW_CONTACT_ID,
									RawContacts.ACCOUNT_TYPE },
							Data.MIMETYPE + " IS '"
									+ CommonDataKinds.Phone.CONTENT_ITEM_TYPE
									+ "' AND " + "is_sim" + " = 0 AND "
									+ Data.DATA4 + " = ?", new String[] { msisdn },
							null);

			CLog.d("getCoreAppsContactRawIdByMSISDN2 msisdn : " + msisdn, TAG);
			if (c != null) {
				CLog.d("getCoreAppsContactRawIdByMSISDN2 cursor.getCount() : "
						+ c.getCount(), TAG);

				if (c.getCount() == 1) {
					c.moveToFirst();
					CLog.d(
							"getCoreAppsContactRawIdByMSISDN cursor.getString(1) : "
									+ c.getString(1), TAG);
					// A null account type makes equals throw a NullPointerException. The catch
					// below logs it, and the method returns null.
					if (c.getString(1).equals("com.samsung.android.coreapps")) {
						rawID = c.getString(0);
					} else {
						// Returning from inside try still runs the finally block, so the cursor is
						// still passed to closeCursor.
						return null;
					}
				} else if (c.getCount() == 0) {
					CLog.d("getCoreAppsContactRawIdByMSISDN2 cursor is null.",
							TAG);
					return null;
				} else {
					CLog.d("getCoreAppsContactRawIdByMSISDN2 cursor is over 1.",
							TAG);
					return null;
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}

		return rawID;
	}

	/**
	 * Reads the aggregate CONTACT_ID of a raw contact, but only when that raw contact has the
	 * hardcoded account type. Data._ID is the plain _id column, which on RawContacts is the raw
	 * contact's own id. Returns null for raw contacts in other accounts or when nothing matches.
	 */
	public static String getCoreAppsContactIdIdByRawId(Context context,
			String rawId) {
		String cotnactId = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[] { RawContacts.CONTACT_ID },
					RawContacts.ACCOUNT_TYPE + " = ?" + " AND " + Data._ID
							+ " = ?",
					new String[] { "com.samsung.android.coreapps", rawId },
					null);

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					cotnactId = c.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {

			closeCursor(c);
		}

		return cotnactId;
	}

	/**
	 * Reads the Contacts LOOKUP_KEY of the aggregate contact with the given id. Returns null when
	 * the id is unknown or the query fails.
	 */
	public static String getLockUpKeyByContactId(Context context, String cotnactId) {
		String lockupkey = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Contacts.CONTENT_URI,
					new String[] { Contacts.LOOKUP_KEY }, Contacts._ID + " = ?",
					new String[] { cotnactId }, null);

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					lockupkey = c.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return lockupkey;
	}

	/**
	 * A null or empty rawId returns null without touching the provider. Otherwise the method reads
	 * Contacts.DISPLAY_NAME through the Data view, using the raw contact's structured-name row to
	 * pick the row. That value is the aggregate contact's display name, not the name row's own
	 * column. Phone.RAW_CONTACT_ID is the same raw_contact_id column used by every Data kind.
	 */
	public static String getDisplayNameByRawId(Context context, String rawId) {
		String displayName = null;
		Cursor c = null;

		if (!TextUtils.isEmpty(rawId)) {
			try {
				c = context
						.getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] { Contacts.DISPLAY_NAME },
								Data.MIMETYPE
										+ " = ? AND "
										+ CommonDataKinds.Phone.RAW_CONTACT_ID
										+ " = ?",
								new String[] {
										CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
										rawId }, null);

				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						displayName = c.getString(c
								.getColumnIndex(Contacts.DISPLAY_NAME));
					}
				}
			} catch (Exception e) {
				CLog.e(e, TAG);
			} finally {
				closeCursor(c);
			}
			return displayName;
		} else {
			return null;
		}
	}

	/**
	 * Finds the first raw contact that has a non-null account type other than the hardcoded one
	 * and has any Data row whose DATA4 equals the number. There is no mimetype filter, so a row of
	 * any kind with a matching DATA4 qualifies. An empty or null number returns null without a
	 * query. NOT LIKE without wildcards works here as a plain inequality, which SQLite compares
	 * case-insensitively for ASCII.
	 */
	public static String getRawContactIdByNormallizedNumber(Context context,
			String normallizedNumber) {
		String rawContactId = null;
		Cursor c = null;
		if (!TextUtils.isEmpty(normallizedNumber)) {
			StringBuilder where = new StringBuilder();

			where.append(RawContacts.ACCOUNT_TYPE).append(" IS NOT NULL AND ");

			where.append(RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '")
					.append("com.samsung.android.coreapps").append("' AND ");

			where.append(Data.DATA4).append(" = ? ");

			try {
				c = context.getContentResolver().query(Data.CONTENT_URI,
						new String[] { Data.RAW_CONTACT_ID }, where.toString(),
						new String[] { normallizedNumber }, null);

				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						rawContactId = c.getString(c.getColumnIndex(Data.RAW_CONTACT_ID));
					}
				}
			} catch (Exception e) {
				CLog.e(e, TAG);
			} finally {
				closeCursor(c);
			}
			return rawContactId;
		} else {
			return null;
		}
	}

	/**
	 * Always returns a PhoneData object, never null. Its fields are set only from the first phone
	 * row outside the hardcoded account whose normalized number matches. Otherwise they keep
	 * whatever PhoneData starts with. Callers must check the fields rather than the reference to
	 * tell whether anything was found. Phone.TYPE is read as text.
	 */
	public static PhoneData getPhoneDataBynormalizedNumber(Context context,
			String normallizedNumber) {
		PhoneData phonedata = new PhoneData();
		Cursor c = null;
		try {
			String[] projection = {
					CommonDataKinds.Phone.NUMBER,
					CommonDataKinds.Phone.TYPE,
					CommonDataKinds.Phone.NORMALIZED_NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
			String selction = RawContacts.ACCOUNT_TYPE
					+ " IS NOT NULL AND "
					+ RawContacts.ACCOUNT_TYPE
					+ " NOT LIKE +"
					+ " '"
					+ "com.samsung.android.coreapps"
					+ "'"
					+ " AND "
					+ Data.MIMETYPE
					+ " IS '"
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
					+ "'" + " AND " + Data.DATA4 + " = ?";

			c = context.getContentResolver().query(Data.CONTENT_URI,
					projection, selction,
					new String[] { normallizedNumber }, null);

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					phonedata.setData1(c.getString(c
							.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
					phonedata.setData2(c.getString(c
							.getColumnIndex(CommonDataKinds.Phone.TYPE)));
					phonedata.setData4(c.getString(c
							.getColumnIndex(CommonDataKinds.Phone.NORMALIZED_NUMBER)));
					// DISPLAY_NAME is looked up by the Contacts constant. It names the same column
					// as the Phone.DISPLAY_NAME requested in the projection.
					phonedata
							.setDisplayName(c
					                .getString(c.getColumnIndex(Contacts.DISPLAY_NAME)));
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return phonedata;
	}

	/**
	 * Reads DATA1 of the raw contact's structured-name row, which for that kind is the row's own
	 * display name. getDisplayNameByRawId instead reads the aggregate name. There is no empty-id
	 * check here, so an empty id simply matches nothing.
	 */
	public static String displayNameByRawContactId(Context context, String rawContactId) {
		String displayName = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.DATA1 },
					Data.MIMETYPE + " = ?" + " AND " + Data.RAW_CONTACT_ID + " = ?",
					new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rawContactId },
					null);

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					displayName = c.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return displayName;
	}

	/**
	 * Same lookup as the msisdn version, but matching the custom row's DATA4 against the duid.
	 * Only the first match is returned, and the method returns null when nothing matches.
	 */
	public static String getCoreAppsContactRawIdByDUID(Context context, String duid) {
		String rawID = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.RAW_CONTACT_ID },
					Data.MIMETYPE + " = ?" + " AND " + Data.DATA4 + " = ?",
					new String[] { "vnd.sec.cursor.item/samsung_easysignup", duid }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					rawID = c.getString(0);
				}
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}

		return rawID;
	}

	/**
	 * Reverse of getCoreAppsContactRawIdByDUID: it returns DATA4 of the first custom row belonging
	 * to the raw contact, or null.
	 */
	public static String getCoreAppsContactDUIDByRawId(Context context,
			String rawId) {
		String duid = null;
		Cursor c = null;
		try {
			c = context
					.getContentResolver()
					.query(Data.CONTENT_URI,
							new String[] { Data.DATA4 },
							Data.MIMETYPE + " = ?" + " AND "
									+ Data.RAW_CONTACT_ID + " = ?",
									new String[] {
											"vnd.sec.cursor.item/samsung_easysignup",
											rawId }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					duid = c.getString(0);
				}

			}

		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}

		return duid;
	}

	/**
	 * Diagnostic only: each custom-mimetype row is logged as DATA4;DATA1;DATA2 in that order, and
	 * nothing is returned. No rows and a null cursor each log an error instead.
	 */
	public static void printCoreAppsContacts(Context context) {
		String[] PROJECTION = new String[] { Data.DATA1, Data.DATA2, Data.DATA4 };
		Cursor c = null;
		try {
			c = context
					.getContentResolver()
					.query(Data.CONTENT_URI,
							PROJECTION,
							Data.MIMETYPE + " = ? ",
							new String[] { "vnd.sec.cursor.item/samsung_easysignup" },
							null);

			if (c != null) {

				if (c.getCount() <= 0) {
					CLog.e("printCoreAppsContacts() - no coreApps contact - count is zero", TAG);

				} else {
					CLog.d("printCoreAppsContacts() - Start print", TAG);
					c.moveToFirst();
					do {
						CLog.d(c.getString(2) + ";"
								+ c.getString(0) + ";"
								+ c.getString(1), TAG);
					} while (c.moveToNext());
					CLog.d("printCoreAppsContacts() - End print", TAG);
				}
			} else {
				CLog.e("printCoreAppsContacts() - no coreApps contact - cursor is null", TAG);
			}
		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Parses DATA2 of the first custom row whose DATA4 equals the duid. Missing rows, an empty
	 * value, a non-numeric value and a failed query all give -1. For example, "12" gives 12, while
	 * "abc" throws a NumberFormatException that is logged and leaves -1.
	 */
	public static int getSidsByDUID(Context context, String duid) {
		String[] PROJECTION = new String[] { Data.DATA1, Data.DATA2, Data.DATA4 };
		Cursor c = null;
		int sids = -1;
		try {
			c = context
					.getContentResolver()
					.query(Data.CONTENT_URI,
							PROJECTION,
							Data.MIMETYPE + " = ?" + " AND " + Data.DATA4 + " = ?",
							new String[] { "vnd.sec.cursor.item/samsung_easysignup", duid },
							null);

			if (c != null) {
				if (c.getCount() <= 0) {
					CLog.e("getSidsByDUID() - can't find " + duid, TAG);
				} else {
					CLog.i("getSidsByDUID() - find", TAG);
					c.moveToFirst();

					String val = c.getString(1);

					if (!TextUtils.isEmpty(val)) {
						try {
							// Integer.valueOf returns a boxed Integer, which is unboxed into the
							// int result.
							sids = Integer.valueOf(val);
						} catch (NumberFormatException ne) {
							CLog.e(ne, TAG);
						}
					}
				}

			} else {
				CLog.e("getSidsByDUID() - can't find " + duid, TAG);
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return sids;
	}

	/**
	 * Returns the _ID of a raw contact in the hardcoded account that belongs to the given
	 * aggregate contact, or -1. If several raw contacts in that account are joined to the contact,
	 * the first row returned wins. Unlike most methods here there is no try block, so a query
	 * exception reaches the caller. The cursor is closed directly.
	 */
	public static int getRawContactIdByContactId(Context context, String contactId) {
		final String[] PROJECTION = new String[] { RawContacts._ID };
		final String SELECTION = RawContacts.CONTACT_ID + " = ? AND " + RawContacts.ACCOUNT_TYPE
				+ " = ?";
		final String[] SELECTION_ARGS = { contactId, "com.samsung.android.coreapps" };

		int rawContactId = -1;
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, PROJECTION,
				SELECTION, SELECTION_ARGS, null);

		if (c != null) {
			if (c.moveToFirst()) {
				rawContactId = c.getInt(c.getColumnIndex(RawContacts._ID));
			}
			c.close();
		}

		CLog.d("Contact Id: " + contactId + " Raw Contact Id: " + rawContactId, TAG);
		return rawContactId;
	}

	/**
	 * Returns DATA1 of the first custom row whose DATA4 equals the duid, or null when nothing
	 * matches or the query fails. The value is read from column 0 of the three-column projection.
	 */
	public static String getMsisdnByDUID(Context context, String duid) {
		String[] PROJECTION = new String[] { Data.DATA1, Data.DATA2, Data.DATA4 };
		Cursor c = null;
		String selected = null;
		try {
			c = context
					.getContentResolver()
					.query(Data.CONTENT_URI,
							PROJECTION,
							Data.MIMETYPE + " = ?" + " AND " + Data.DATA4 + " = ?",
							new String[] { "vnd.sec.cursor.item/samsung_easysignup", duid },
							null);

			if (c != null) {
				if (c.getCount() <= 0) {
					CLog.d("getMsisdnByDUID() - can't find " + selected, TAG);
				} else {

					CLog.i("getMsisdnByDUID() - find", TAG);
					c.moveToFirst();

					selected = c.getString(0);
				}

			} else {
				CLog.d("getMsisdnByDUID() - can't find " + selected, TAG);
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return selected;
	}

	/**
	 * Collects DATA1 from every custom-mimetype row whose DATA3 equals "1". Values are added as
	 * read, including null, and duplicates are kept. Returns an empty list when there are no rows
	 * or the query fails.
	 */
	public static ArrayList<String> getPhonenumbersForSelectedList(Context context) {
		ArrayList<String> phoneNumber = new ArrayList<String>();

		String[] PROJECTION = new String[] { Data.DATA1 };
		StringBuilder where = new StringBuilder();

		where.append(Data.MIMETYPE).append("=? AND ").append(Data.DATA3).append("=?");
		Cursor c = null;

		try {
			c = context.getContentResolver().query(Data.CONTENT_URI,
					PROJECTION,
					where.toString(),
					new String[] { "vnd.sec.cursor.item/samsung_easysignup", "1" },
					null);
			if (c != null) {
				// A fresh cursor sits before the first row, so moveToNext alone walks every row
				// starting from the first.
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
	 * Collects DATA4, the normalized number, from every phone row whose contact is starred.
	 * "vnd.android.cursor.item/phone_v2" is the platform phone mimetype. Null or empty values are
	 * skipped, but duplicates from several starred numbers are kept.
	 */
	public static ArrayList<String> getPhonenumbersForFavorites(Context context) {
		ArrayList<String> phoneNumber = new ArrayList<String>();
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					Data.CONTENT_URI,
					new String[] {Data.DATA4},
					Data.MIMETYPE + "=? AND " + Contacts.STARRED + "=?",
					new String[] { "vnd.android.cursor.item/phone_v2", "1"},
					null);

			if (cursor != null) {
				while(cursor.moveToNext()) {
					if (!TextUtils.isEmpty(cursor.getString(0))) {
						phoneNumber.add(cursor.getString(0));
					}
				}

			}
		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}

		return phoneNumber;
	}

	/**
	 * Loads DATA4 of every phone row on the device and compares each one in Java, stopping at the
	 * first exact match. The cost grows with the total number of phone rows. Because
	 * TextUtils.equals treats two nulls as equal, a null phoneNumber matches any phone row with a
	 * null DATA4.
	 */
	public static Boolean isContact(Context context, String phoneNumber) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] {Data.DATA4},
					Data.MIMETYPE + "=?", new String[] {"vnd.android.cursor.item/phone_v2"}, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String number = cursor.getString(0);
					if (TextUtils.equals(number, phoneNumber)) {
						result = true;
						break;
					}

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}
		// The result is logged at error level even when it is a normal true or false.
		CLog.e("isContact : "+result, TAG);
		return result;
	}

	/**
	 * Same linear scan as isContact, but over DATA1 of custom-mimetype rows in the hardcoded
	 * account. The account type and mimetype are written into the SQL as literals, so the query
	 * has no selection arguments. A null phoneNumber matches a row whose DATA1 is null.
	 */
	public static Boolean isCoreappsContact(Context context, String phoneNumber) {
		boolean result = false;
		Cursor c = null;
		StringBuilder where = new StringBuilder();
		where.append(RawContacts.ACCOUNT_TYPE).append(" IS '")
		.append("com.samsung.android.coreapps").append("' AND ");

		where.append(Data.MIMETYPE).append(" IS '")
		.append("vnd.sec.cursor.item/samsung_easysignup")
		.append("'");

		try {
			c = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.DATA1 }, where.toString(), null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						String number = c.getString(0);

						if (TextUtils.equals(number, phoneNumber)) {
							result = true;
							break;
						}

					} while (c.moveToNext());
				}

			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}

		CLog.d("isCoreappsContact is " + result, TAG);
		return result;
	}

	/**
	 * A null or empty rawId returns false without contacting the provider. Otherwise the method
	 * applies a one-operation batch built by deleteRawContact and returns true when applyBatch
	 * completes. It returns false when applyBatch throws RemoteException or
	 * OperationApplicationException. Runtime exceptions are not caught and reach the caller.
	 */
	public static boolean deleteCoreAppsContact(Context context, String rawId, String phoneNumber) {
		boolean result = false;

		if(TextUtils.isEmpty(rawId)) {
			CLog.e("deleteCoreAppsContact() raw id is null - return", TAG);
			return result;

		}

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		operationList.add(deleteRawContact(rawId));
		try {
			context.getContentResolver()
			.applyBatch(ContactsContract.AUTHORITY, operationList);
			result = true;
		} catch (RemoteException e) {
			CLog.e(e, TAG);
		} catch (OperationApplicationException e) {
			CLog.e(e, TAG);
		}

		return result;
	}

	/**
	 * Builds a delete on RawContacts/<rawID> marked as coming from a sync adapter. Under the
	 * contacts provider contract, that removes the raw contact outright instead of only flagging
	 * it deleted. appendEncodedPath inserts rawID without escaping, so it must already be a plain
	 * numeric id.
	 */
	public static ContentProviderOperation deleteRawContact(String rawID) {
		Builder builder = null;

		builder = ContentProviderOperation.newDelete(RawContacts.CONTENT_URI
				.buildUpon().appendEncodedPath(rawID)
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
						"true").build());

		return builder.build();
	}

	/**
	 * Reads SYNC4 from the first profile raw contact whose account name and type both equal
	 * "vnd.sec.contact.phone". Returns null when there is no such row or the query fails.
	 */
	public static String getProfileStatusMessage(Context context) {
		Cursor cursor = null;
		String message = null;
		// Each buildUpon step adds one piece to the URI: the raw_contacts path under the profile
		// URI, then the account_name parameter, then the account_type parameter.
		Uri uriWithAccount = Profile.CONTENT_URI.buildUpon().appendEncodedPath("raw_contacts").build();
		uriWithAccount = uriWithAccount.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone").build();
		uriWithAccount = uriWithAccount.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone").build();

		try {
			cursor = context.getContentResolver().query(
					uriWithAccount,
					new String[] { RawContacts.SYNC4 },
					null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					message = cursor.getString(cursor.getColumnIndex(RawContacts.SYNC4));
				}
			}
		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}

		return message;
	}

	/**
	 * Deletes the organization, email, event, postal and photo rows in one call. The account name
	 * from ContactAccountManager and the hardcoded account type are added as URI query parameters.
	 * Structured-name, phone and custom-mimetype rows are not in the list and are left in place.
	 * There is no try block, so provider exceptions reach the caller.
	 */
	public static void deleteCoreAppsAccountData(Context context) {
		CLog.i("deleteCoreAppsAccountData", TAG);
		Uri uri = Data.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, ContactAccountManager.getAccountName(context))
				.appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.samsung.android.coreapps").build();

		// Five OR'd conditions, bound in order to the five mimetypes in args. Adding a kind needs
		// both a new condition and a new argument.
		String where = Data.MIMETYPE + " = ? " + " OR " +
				Data.MIMETYPE + " = ? " + " OR " +
				Data.MIMETYPE + " = ? " + " OR " +
				Data.MIMETYPE + " = ? " + " OR " +
				Data.MIMETYPE + " = ? ";
		String[] args = new String[] {
				Organization.CONTENT_ITEM_TYPE,
				Email.CONTENT_ITEM_TYPE,
				Event.CONTENT_ITEM_TYPE,
				StructuredPostal.CONTENT_ITEM_TYPE,
				Photo.CONTENT_ITEM_TYPE};

		context.getContentResolver().delete(uri, where, args);

	}

	/**
	 * Sets SYNC4 to null on raw contacts through a URI carrying the account name and type, with no
	 * selection. getProfileStatusMessage and insertStatusmessage read the status text from this
	 * column. Exceptions from the update reach the caller.
	 */
	public static void deleteContactStatusMessage(Context context) {
		CLog.i("deleteContactStatusMessage", TAG);
		Uri uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, ContactAccountManager.getAccountName(context))
				.appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.samsung.android.coreapps").build();

		ContentValues cv = new ContentValues();
		cv.putNull(RawContacts.SYNC4);

		context.getContentResolver().update(uri, cv, null, null);

	}

	/**
	 * Joins the local phone rows (non-null account type other than the hardcoded one, non-null
	 * DATA4) with the agent table from EnhancedProfileWrapper, matching Phone._ID against
	 * "contacts_id". It returns true at the first row that exists on only one side, or at the
	 * first matched pair whose display names differ. It returns false when every row pairs up with
	 * equal names, or when either cursor is null.
	 */
	public static boolean compareContacts(Context context) {
		StringBuilder where = new StringBuilder();
		where.append(RawContacts.ACCOUNT_TYPE).append(" IS NOT NULL AND ");

		where.append(RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '")
		.append("com.samsung.android.coreapps").append("' AND ");

		where.append(Phone.DATA4).append(" IS NOT NULL AND ");

		where.append(Data.MIMETYPE).append(" IS '")
		.append(Phone.CONTENT_ITEM_TYPE).append("'");

		Cursor cCursor = context.getContentResolver().query(
				Phone.CONTENT_URI,
				null,
				where.toString(), null, Phone._ID);

		Cursor aCursor = EnhancedProfileWrapper.readAgentContactTable();

		if(cCursor != null && aCursor != null) {
			CLog.i("cCursor count is : "+cCursor.getCount(), TAG);
			CLog.i("aCursor count is : "+aCursor.getCount(), TAG);

			try{
				CursorJoiner joiner = new CursorJoiner(
						cCursor, new String[] {Phone._ID },
						aCursor, new String[] {"contacts_id"});

				// Once force is set it never goes back to 0, so the check after the switch ends
				// the loop on the first difference. The finally block still closes both cursors on
				// that early return.
				int force = 0;
				for (CursorJoiner.Result joinResult : joiner) {
					switch (joinResult) {
					case LEFT:
						CLog.d("Added : name=" + cCursor.getString(cCursor.getColumnIndex(Contacts.DISPLAY_NAME)) + " phonenumber=" + cCursor.getString(cCursor.getColumnIndex(Phone.DATA4)), TAG);
						force=1;
						break;

					case RIGHT:
						// The agent columns are read by the names "contacts_name" and
						// "conatct_number" exactly as written, so they must match the agent
						// table's column names character for character.
						CLog.d("Deleted : "+ "name=" + aCursor.getString(aCursor.getColumnIndex("contacts_name")) + " phonenumber=" + aCursor.getString(aCursor.getColumnIndex("conatct_number")), TAG);
						force=1;
						break;

					case BOTH:
						String localname = cCursor.getString(cCursor.getColumnIndex(Contacts.DISPLAY_NAME));
						String cariocaname = aCursor.getString(aCursor.getColumnIndex("contacts_name"));
						if(!TextUtils.equals(localname, cariocaname)) {
							force = 1;
						}
						break;
					}
					if(force == 1) {
						return true;
					}
				}

			} finally {
				cCursor.close();
				aCursor.close();
			}
		} else {
			CLog.e("a cursor is null", TAG);
			// Both cursors are closed here because the finally block above only covers the branch
			// where both are non-null.
			if(cCursor != null) {
				cCursor.close();
			}

			if(aCursor != null) {
				aCursor.close();
			}
		}

		return false;
	}

	/**
	 * Reads the _ID and number of the raw contact's first phone row, and the raw contact's SYNC4
	 * text. It then inserts a status update linked to that data row, with custom protocol
	 * "coreapp", PROTOCOL -1 (the platform's custom-protocol value) and presence 5 (the platform's
	 * available value). If no phone row exists, the insert is still attempted with a null handle
	 * and data id, and any exception it raises is logged.
	 */
	public static void insertStatusmessage(Context context, String rawId) {
		Cursor cCursor = null;
		Cursor aCursor = null;

		String DataId = null;
		String Phonenumber = null;
		String statusmessage = null;
		try {
			cCursor = context.getContentResolver()
					.query(Data.CONTENT_URI,
							new String[] { Data._ID, Phone.NUMBER },
							Data.MIMETYPE + "=? AND " +
									Data.RAW_CONTACT_ID + "=?",
									new String[] { Phone.CONTENT_ITEM_TYPE, rawId },
									null);
			aCursor  = context.getContentResolver().query(
					RawContacts.CONTENT_URI,
					new String[] { RawContacts.SYNC4 },
					RawContacts._ID + "=?",
					new String[] { rawId },
					null);

			if(cCursor != null && cCursor.getCount() > 0) {
				cCursor.moveToFirst();

				DataId = cCursor.getString(0);
				Phonenumber = cCursor.getString(1);
			}

			if(aCursor != null && aCursor.getCount() > 0) {
				aCursor.moveToFirst();

				statusmessage = aCursor.getString(0);
			}

			// The parsed URI is the same address as StatusUpdates.CONTENT_URI.
			Uri uri = Uri.parse("content://com.android.contacts/status_updates");

			ContentValues cv = new ContentValues();

			cv.put(StatusUpdates.IM_HANDLE, Phonenumber);
			cv.put(StatusUpdates.DATA_ID, DataId);
			cv.put(StatusUpdates.PROTOCOL, -1);
			cv.put(StatusUpdates.CUSTOM_PROTOCOL, "coreapp");
			cv.put(StatusUpdates.PRESENCE, 5);
			cv.put(StatusUpdates.STATUS, statusmessage);
			cv.put(StatusUpdates.CHAT_CAPABILITY, 1);

			context.getContentResolver().insert(uri, cv);

		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cCursor);
			closeCursor(aCursor);
		}

	}

	/**
	 * Same insert as insertStatusmessage, except that the status text comes from the caller
	 * instead of the raw contact's SYNC4. It inserts a new status row through insert and never
	 * calls update.
	 */
	public static void updateStatusmessage(Context context, String rawId, String statusmessage) {
		Cursor cCursor = null;

		String DataId = null;
		String Phonenumber = null;
		try {
			cCursor = context.getContentResolver()
					.query(Data.CONTENT_URI,
							new String[] { Data._ID, Phone.NUMBER },
							Data.MIMETYPE + "=? AND " +
									Data.RAW_CONTACT_ID + "=?",
									new String[] { Phone.CONTENT_ITEM_TYPE, rawId },
									null);

			if(cCursor != null && cCursor.getCount() > 0) {
				cCursor.moveToFirst();

				DataId = cCursor.getString(0);
				Phonenumber = cCursor.getString(1);
			}

			Uri uri = Uri.parse("content://com.android.contacts/status_updates");

			ContentValues cv = new ContentValues();

			cv.put(StatusUpdates.IM_HANDLE, Phonenumber);
			cv.put(StatusUpdates.DATA_ID, DataId);
			cv.put(StatusUpdates.PROTOCOL, -1);
			cv.put(StatusUpdates.CUSTOM_PROTOCOL, "coreapp");
			cv.put(StatusUpdates.PRESENCE, 5);
			cv.put(StatusUpdates.STATUS, statusmessage);
			cv.put(StatusUpdates.CHAT_CAPABILITY, 1);

			context.getContentResolver().insert(uri, cv);

		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cCursor);
		}
	}

	/**
	 * Compares the stored Data rows of one kind, chosen by subkey, for rawid against the incoming
	 * ProfileDetails, and appends delete, insert or update operations to operationList. Nothing is
	 * applied here, so the caller must run the list with applyBatch. Reassigning `builder` only
	 * changes the local copy. A subkey not handled here adds nothing. An exception such as a null
	 * list is logged, and operations appended before it stay in the list.
	 */
	public static void updateDeltaInformaion(Context context, String rawid, String key, String subkey, ProfileDetails entry, Builder builder, ArrayList<ContentProviderOperation> operationList) {
		Cursor cCursor = null;
		try {
			if(TextUtils.equals(subkey, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
				cCursor = context.getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] { Data.DATA1 },
								Data.MIMETYPE + "=? AND " +  Data.RAW_CONTACT_ID + "=?",
								new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rawid },
								null);
				String Name = null;

				if(cCursor != null) {

					if(cCursor.getCount() > 0) {
						cCursor.moveToFirst();
						Name = cCursor.getString(0);
					}
				}

				// Name is null when the raw contact has no name row, so any non-null incoming name
				// queues an update. If no name row exists, that update matches zero rows, because
				// nothing is inserted here.
				if(!TextUtils.equals(Name, entry.getName())) {
					CLog.d("entry.getName()is update", TAG);
					builder = ContentProviderOperation.newUpdate(
							ContactsContract.Data.CONTENT_URI);

					builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
							new String[] { rawid, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
					builder.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
					builder.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getName());
					operationList.add(builder.build());
				}
			} else if(TextUtils.equals(subkey, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {

				// When the raw contact has no postal rows, one insert is queued per incoming
				// address. An empty address list queues nothing.
				if(!isDataAvailable(context, rawid, Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, null)) {
					for (AddressDetails address : entry.getAddressList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(
										ContactsContract.Data.RAW_CONTACT_ID, rawid)
										.withValue(ContactsContract.Data.MIMETYPE,
												CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

										builder.withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getData1());
										builder.withValue(CommonDataKinds.StructuredPostal.TYPE, address.getType());
										builder.withValue(CommonDataKinds.StructuredPostal.LABEL, address.getLabel());
										builder.withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreet());
										builder.withValue(CommonDataKinds.StructuredPostal.POBOX, address.getPoBox());
										builder.withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.getData6());
										builder.withValue(CommonDataKinds.StructuredPostal.CITY, address.getCity());
										builder.withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion());
										builder.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode());
										builder.withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());

										operationList.add(builder.build());
					}

				} else {
					cCursor = context.getContentResolver()
							.query(Data.CONTENT_URI,
									new String[] { CommonDataKinds.StructuredPostal.STREET,
											CommonDataKinds.StructuredPostal.CITY,
											CommonDataKinds.StructuredPostal.REGION,
											CommonDataKinds.StructuredPostal.POSTCODE,
											CommonDataKinds.StructuredPostal.COUNTRY },
											Data.MIMETYPE + "=? AND " +  Data.RAW_CONTACT_ID + "=?",
											new String[] { CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, rawid },
											null);
					int im = 0;

					if(cCursor != null) {
						int count = cCursor.getCount();
						// A different row count discards the stored addresses. One delete of all
						// postal rows is queued first, then one insert per incoming address, so
						// the batch removes the old rows before adding new ones. For example, 2
						// stored and 3 incoming gives 1 delete and 3 inserts.
						if(count != entry.getAddressList().size()) {

							operationList.add(buildDataOpForDelete(rawid,
									Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE));


							for (AddressDetails address : entry.getAddressList()) {
								builder = ContentProviderOperation
										.newInsert(ContactsContract.Data.CONTENT_URI)
										.withValue(
												ContactsContract.Data.RAW_CONTACT_ID, rawid)
												.withValue(ContactsContract.Data.MIMETYPE,
														CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);


												builder.withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getData1());

												builder.withValue(CommonDataKinds.StructuredPostal.TYPE, address.getType());
												builder.withValue(CommonDataKinds.StructuredPostal.LABEL, address.getLabel());
												builder.withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreet());

												builder.withValue(CommonDataKinds.StructuredPostal.POBOX, address.getPoBox());
												builder.withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.getData6());

												builder.withValue(CommonDataKinds.StructuredPostal.CITY, address.getCity());
												builder.withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion());

												builder.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode());
												builder.withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());

												operationList.add(builder.build());
							}



						} else {
							// With equal counts, stored rows are paired with incoming addresses by
							// position, in the order the provider returned them, since no sort
							// order was given.
							String[] Street = new String[count];
							String[] City =  new String[count];
							String[] State =  new String[count];

							String[] Zipcode =  new String[count];
							String[] Country =  new String[count];
							if(cCursor != null) {
								if(cCursor.getCount() > 0) {
									cCursor.moveToFirst();
									for(int i = 0; i < count; i++) {
										Street[i] = cCursor.getString(0);
										City[i] = cCursor.getString(1);

										State[i] = cCursor.getString(2);
										Zipcode[i] = cCursor.getString(3);

										Country[i] = cCursor.getString(4);

										cCursor.moveToNext();
									}
								}
							}

							for (AddressDetails address : entry.getAddressList()) {
								// An update is queued when any of street, city, region, postcode
								// or country differs between the paired rows. Type, label, PO box
								// and neighborhood are written but not compared.
								if(!TextUtils.equals(address.getStreet() , Street[im]) ||
										!TextUtils.equals(address.getCity() , City[im]) ||
										!TextUtils.equals(address.getRegion() , State[im]) ||
										!TextUtils.equals(address.getPostCode() , Zipcode[im]) ||
										!TextUtils.equals(address.getCountry() , Country[im]))
								{
									CLog.d("entry.getAddressList()is update", TAG);
									builder = ContentProviderOperation.newUpdate(
											ContactsContract.Data.CONTENT_URI);

									// The update finds its target by the stored street. Every
									// postal row of this raw contact with that street is rewritten
									// with the incoming address.
									builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND " + CommonDataKinds.StructuredPostal.STREET + " = ?",
											new String[] { rawid, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, Street[im] });

									builder.withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getData1());
									builder.withValue(CommonDataKinds.StructuredPostal.TYPE, address.getType());
									builder.withValue(CommonDataKinds.StructuredPostal.LABEL, address.getLabel());
									builder.withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreet());
									builder.withValue(CommonDataKinds.StructuredPostal.POBOX, address.getPoBox());
									builder.withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, address.getData6());

									builder.withValue(CommonDataKinds.StructuredPostal.CITY, address.getCity());
									builder.withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion());
									builder.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostCode());
									builder.withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
									operationList.add(builder.build());
								}
								im++;
							}
						}
					}
				}
			} else if(TextUtils.equals(subkey, CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
				cCursor = context.getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] { CommonDataKinds.Email.DATA1},
								Data.MIMETYPE + "=? AND " +  Data.RAW_CONTACT_ID + "=?",
								new String[] { CommonDataKinds.Email.CONTENT_ITEM_TYPE, rawid },
								null);

				if(cCursor != null) {
					int count = cCursor.getCount();
					int core = 0;
					// Email follows the postal pattern. A count mismatch queues a delete of all
					// email rows followed by one insert per incoming address.
					if(count != entry.getMailList().size()) {
						operationList.add(buildDataOpForDelete(rawid,
								Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE));


						for (EmailDetails mail : entry.getMailList()) {
							builder = ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValue(
											ContactsContract.Data.RAW_CONTACT_ID, rawid)
											.withValue(ContactsContract.Data.MIMETYPE,
													CommonDataKinds.Email.CONTENT_ITEM_TYPE);

											builder.withValue(CommonDataKinds.Email.DATA, mail.getAddress());
											builder.withValue(CommonDataKinds.Email.TYPE, mail.getType());
											builder.withValue(CommonDataKinds.Email.LABEL, mail.getLabel());

											operationList.add(builder.build());
						}

					} else {
						String[] email = new String[count];
						if(cCursor !=  null) {
							if(cCursor.getCount() > 0) {
								cCursor.moveToFirst();
								for(int i =0;i<count; i++) {
									email[i] = cCursor.getString(0);


									cCursor.moveToNext();
								}

								// With equal counts, addresses are compared by position, and the
								// update finds its row by the old address. For example, stored [a,
								// b] and incoming [a, c] queue one update that turns b into c. A
								// null incoming address throws here, and the outer catch logs it.
								for (EmailDetails mail : entry.getMailList()) {
									if(!mail.getAddress().equals(email[core])) {
										CLog.d("entry.getMailList()is update", TAG);
										builder = ContentProviderOperation.newUpdate(
												ContactsContract.Data.CONTENT_URI);

										builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND " + CommonDataKinds.Email.DATA + " = ?",
												new String[] { rawid, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email[core]});

										builder.withValue(CommonDataKinds.Email.DATA, mail.getAddress());
										builder.withValue(CommonDataKinds.Email.TYPE, mail.getType());
										builder.withValue(CommonDataKinds.Email.LABEL, mail.getLabel());
										operationList.add(builder.build());
									}

									core++;
								}
							}
						}
					}
				}

			} else if(TextUtils.equals(subkey, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
				cCursor = context.getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] {
										CommonDataKinds.Organization.COMPANY,
										CommonDataKinds.Organization.TITLE,
										CommonDataKinds.Organization.DEPARTMENT },
										Data.MIMETYPE + "=? AND " +  Data.RAW_CONTACT_ID + "=?",
										new String[] { CommonDataKinds.Organization.CONTENT_ITEM_TYPE, rawid },
										null);
				// The single-space defaults stand in for "no organization row". An incoming empty
				// value then differs from them and still triggers the update check.
				String organization = " ";
				String position = " ";
				String department = " ";

				if(cCursor != null && cCursor.getCount() > 0) {
					cCursor.moveToFirst();
					organization = cCursor.getString(0);
					position = cCursor.getString(1);

					department = cCursor.getString(2);
				}
				// When company, position and department are all empty strings, a delete of the
				// organization row is queued. The comparison below runs regardless, so an update
				// can follow the delete in the same list.
				if(TextUtils.equals(entry.getOrganization().getCompany() , "") &&
						TextUtils.equals(entry.getOrganization().getPosition() , "") &&
						TextUtils.equals(entry.getOrganization().getDepartment() , "")) {
					builder = ContentProviderOperation.newDelete(
							ContactsContract.Data.CONTENT_URI);

					builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
							new String[] { rawid, CommonDataKinds.Organization.CONTENT_ITEM_TYPE });

					operationList.add(builder.build());
				}

				if(!TextUtils.equals(organization , entry.getOrganization().getCompany()) ||
						!TextUtils.equals(position , entry.getOrganization().getPosition()) ||
						!TextUtils.equals(department , entry.getOrganization().getDepartment())) {
					CLog.d("entry.getOrganization()is update", TAG);
					builder = ContentProviderOperation.newUpdate(
							ContactsContract.Data.CONTENT_URI);

					builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
							new String[] { rawid, CommonDataKinds.Organization.CONTENT_ITEM_TYPE });
					// TYPE is fixed at 1, and company is written even when it is null. Title and
					// department are written only when non-null, so a null leaves the stored value
					// unchanged. This is an update only: a raw contact without an organization row
					// gets no new row.
					builder.withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.TYPE, 1)
					.withValue(CommonDataKinds.Organization.COMPANY, entry.getOrganization().getCompany());

					if(entry.getOrganization().getPosition() != null) {
						builder.withValue(CommonDataKinds.Organization.TITLE, entry.getOrganization().getPosition());
					}

					if(entry.getOrganization().getDepartment() != null) {
						builder.withValue(CommonDataKinds.Organization.DEPARTMENT, entry.getOrganization().getDepartment());
					}
					operationList.add(builder.build());
				}
			} else if(TextUtils.equals(subkey, CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
				cCursor = context.getContentResolver()
						.query(Data.CONTENT_URI,
								new String[] { CommonDataKinds.Event.START_DATE },
								Data.MIMETYPE + "=? AND " +  Data.RAW_CONTACT_ID + "=?",
								new String[] { CommonDataKinds.Event.CONTENT_ITEM_TYPE, rawid },
								null);

				// Holds START_DATE of the first event row of any type, not only the birthday row,
				// and is null when there are no event rows.
				String birthday = null;
				if(cCursor != null && cCursor.getCount() > 0) {
					cCursor.moveToFirst();

					birthday = cCursor.getString(0);
				}

				// An empty incoming event list queues deletion of every event row of this raw
				// contact.
				if(entry.getEventList().size() == 0) {
					builder = ContentProviderOperation.newDelete(
							ContactsContract.Data.CONTENT_URI);

					builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
							new String[] { rawid, CommonDataKinds.Event.CONTENT_ITEM_TYPE });

					operationList.add(builder.build());
				}

				boolean hasBirthday = isDataAvailable(context, rawid, Data.MIMETYPE,
						CommonDataKinds.Event.CONTENT_ITEM_TYPE, CommonDataKinds.Event.TYPE,
						String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY));
				for (EventDetails event : entry.getEventList()) {
					// Only incoming events whose type text equals String.valueOf(TYPE_BIRTHDAY)
					// are handled. Other event types are skipped and queue no operation.
					if(TextUtils.equals(String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY), event.getType())) {
						if(!TextUtils.equals(birthday,  event.getDate())) {
							CLog.d("entry.getEventList()is update", TAG);
							if(hasBirthday) {
								builder = ContentProviderOperation.newUpdate(
										ContactsContract.Data.CONTENT_URI);
								// This selection matches only the birthday row of the raw contact.
								builder.withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND " + CommonDataKinds.Event.TYPE + " = ?",
										new String[] { rawid, CommonDataKinds.Event.CONTENT_ITEM_TYPE,
												String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY) });
							} else {
								// With no stored birthday row, a new event row is inserted instead
								// of updated.
								builder = ContentProviderOperation.newInsert(
										ContactsContract.Data.CONTENT_URI)
										.withValue(Data.RAW_CONTACT_ID, rawid)
										.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
							}
							// These values are shared by the update and insert paths, so both
							// write the same five event columns.
							builder.withValue(CommonDataKinds.Event.START_DATE, event.getDate());
							builder.withValue(CommonDataKinds.Event.TYPE, event.getType());
							builder.withValue(CommonDataKinds.Event.LABEL, event.getLabel());
							builder.withValue(CommonDataKinds.Event.DATA14, event.getData14());
							builder.withValue(CommonDataKinds.Event.DATA15, event.getData15());

							operationList.add(builder.build());
						}
					}
				}
			}

		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cCursor);
		}
	}

	/**
	 * Counts the photo rows of the raw contact; these are the slots saveExtraProfilePhoto writes.
	 * Returns 0 when there are none or the query fails.
	 */
	public static int getContactImageCount(Context context, String rawContactId) {
		String select = Data.RAW_CONTACT_ID + " = ?" + " AND " + Data.MIMETYPE
				+ " = ? ";
		String[] selectionArgs = { rawContactId, Photo.CONTENT_ITEM_TYPE };
		Cursor c = null;
		int imageCount = 0;

		try {
			c = context.getContentResolver().query(Data.CONTENT_URI, null, select,
					selectionArgs, null);
			if(c != null) {
				imageCount = c.getCount();
			}
		} catch(Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(c);
		}
		return imageCount;
	}

	/**
	 * Returns the aggregate CONTACT_ID of any raw contact whatever its account, unlike
	 * getCoreAppsContactIdIdByRawId, which only accepts the hardcoded account type. Returns null
	 * when the raw contact is unknown or the query fails.
	 */
	public static String getContactId(Context context, String rawId) {
		Cursor cursor = null;
		String contactId = null;

		try {
			cursor = context.getContentResolver().query(
					RawContacts.CONTENT_URI,
					new String[] { RawContacts.CONTACT_ID },
					RawContacts._ID + " = ? ",
					new String[] { rawId }, null);

			if (null != cursor && cursor.moveToFirst()) {
				contactId = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
			}
		} catch (Exception e) {
			CLog.e(e, TAG);
		} finally {
			closeCursor(cursor);
		}

		return contactId;
	}
}
