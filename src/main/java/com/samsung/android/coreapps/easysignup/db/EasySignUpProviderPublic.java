/*
 * Exposes read-only account data to other apps through a content provider. query maps the URI path
 * to one of seven codes and picks an IMSI from the URI or the SIM. It then answers either with an
 * in-memory MatrixCursor built from EnhancedAccountWrapper and CommonFeature results, or with a
 * SQLite query on the auth or data table through the shared EasySignUpDBHelper. onCreate
 * initialises the common modules and obtains that helper; insert, update, delete and getType do
 * nothing.
 */
package com.samsung.android.coreapps.easysignup.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.common.util.AESCryptoV02;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.EasySignUpLib;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

/*
 * This content provider has only query functions
 */
@SuppressWarnings("deprecation")
@Deprecated
public class EasySignUpProviderPublic extends ContentProvider {

	private static final String TAG = "EasySignUpProviderPublic";

	private static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup.public";

	/**
	 * Maps each path under CONTENT_AUTHORITY to one of the int codes below; a URI that matches
	 * none yields NO_MATCH and falls to the default case, which returns a null cursor.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// caller should call this PATTERN
	public static final String PATTERN_FEATURES = "features";
	private static final int FEATURES_CONTENT_ID = 201;

	public static final String PATTERN_IS_AUTH = "is_auth";
	private static final int IS_AUTH = 100;

	public static final String PATTERN_SIDS = "sids";
	private static final int SIDS = 300;

	public static final String PATTERN_JOIN_SIDS = "join_sids";
	private static final int JOIN_SIDS = 400;

	public static final String PATTERN_SDK_SIDS = "sdk_sids";
	private static final int SDK_SIDS = 600;

	public static final String PATTERN_IMSI = "imsi";
	private static final int IMSI = 500;

	public static final String PATTERN_CONTACT_SYNC_AGREEMENT = "contact_sync_agreement";
	private static final int CONTACT_SYNC_AGREEMENT = 700;

	static {
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_IS_AUTH, IS_AUTH);
		// The # wildcard accepts only digits, so features/7 matches and features/abc returns null;
		// the last segment is later read as the service id.
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_FEATURES + "/#", FEATURES_CONTENT_ID);
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_SIDS, SIDS);
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_JOIN_SIDS, JOIN_SIDS);
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_IMSI, IMSI);
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_SDK_SIDS, SDK_SIDS);
		sURLMatcher.addURI(CONTENT_AUTHORITY, PATTERN_CONTACT_SYNC_AGREEMENT, CONTACT_SYNC_AGREEMENT);
	}

	/**
	 * Shared database helper set in onCreate; the sdk_sids and contact_sync_agreement cases read
	 * through it.
	 */
	private EasySignUpDBHelper mDBHandler;
	private Context mContext;
	
	@Override
	public boolean onCreate() {
		ELog.i("onCreate", TAG);
		mContext = getContext();
		CommonFeature.init(getContext(), false);
		EasySignUpLib.init(getContext());
		ConnectivityUtils.init(getContext());
		CommonPref.init(mContext);
		CommonFeature.initDBEncryptionFeature();
		DeviceUtils.init(mContext);
		SDKInterface.initEnhancedFeatures(getContext());
		// Obtained after the common modules are initialised; the database-backed query cases need
		// it set before they run.
		mDBHandler = EasySignUpDBHelper.getInstance(mContext);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Writes are not supported: delete and update report zero affected rows, and insert
		// returns null.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Logs the first package registered for the calling uid; the uid is not used to restrict
		// which callers may query.
		int uid = Binder.getCallingUid();
		PackageManager pm = getContext().getPackageManager();
		if (pm != null) {
			String[] packageNames = pm.getPackagesForUid(uid);
			ELog.i("packageName : " + packageNames[0], TAG);
		}
		if (selection != null) {
			ELog.d(" selection : " + selection, TAG);
			if (selectionArgs != null) {
				for (int i = 0; i < selectionArgs.length; ++i) {
					ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
				}
			}
		}
		Cursor cursor = null;

		int matchId = sURLMatcher.match(uri);

		// check if there is "imsi" parameter
		String tmpImsi = uri.getQueryParameter("imsi");
		String imsi = null;
		// The URI's imsi parameter is used whenever it is present. For the imsi and features paths
		// it is used even when absent, leaving imsi null; otherwise the SIM's IMSI is used. For
		// example, sids?imsi=X looks up X, while a plain sids looks up SimUtil.getIMSI().
		if (matchId == IMSI || matchId == FEATURES_CONTENT_ID || tmpImsi != null) {
			imsi = tmpImsi;
		} else {
			imsi = SimUtil.getIMSI();
		}

		switch (matchId) {
			case IS_AUTH: {
				// Returns a single row holding true only when an access token exists for the IMSI;
				// otherwise the cursor stays null rather than empty.
				if (!TextUtils.isEmpty(imsi)) {
					final String token = EnhancedAccountWrapper.getAccessToken(getContext(), imsi);
					if (token != null) {
						MatrixCursor matrixCursor = new MatrixCursor(new String[]{PATTERN_IS_AUTH});
						cursor = matrixCursor;
						matrixCursor.newRow().add(true);
					}
				}
			}
			break;

			case FEATURES_CONTENT_ID: {
				final String serviceId = uri.getLastPathSegment();
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{PATTERN_FEATURES});
				cursor = matrixCursor;
				// Service id 4 always reports 1 without consulting the wrapper. Other ids report 1
				// only when both the account and CommonFeature support the id, and -1 otherwise;
				// for example, features/7 supported by the account but not by CommonFeature gives
				// -1.
				if (Integer.valueOf(serviceId) == 4) {
					matrixCursor.newRow().add(PATTERN_FEATURES, 1);
				} else {
					int sid = Integer.parseInt(serviceId);
					boolean supportedFeature = EnhancedAccountWrapper.getSupportedFeatures(getContext(), sid);
					matrixCursor.newRow().add(PATTERN_FEATURES,
							(supportedFeature && CommonFeature.isSupportService(sid)) ? 1 : -1);
				}
			}
			break;

			case SIDS: {
				String sIds = EnhancedAccountWrapper.getSIDs(imsi);
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{PATTERN_SIDS});
				cursor = matrixCursor;
				// The cursor is returned even when no SIDs are stored, then with zero rows, unlike
				// is_auth, which returns null.
				if (!TextUtils.isEmpty(sIds)) {
					matrixCursor.newRow().add(PATTERN_SIDS, sIds);
				}
			}
			break;

			case JOIN_SIDS: {
				String joinSids = EnhancedAccountWrapper.getJoinSIDs(imsi);
				MatrixCursor matrixCursor = new MatrixCursor(new String[]{PATTERN_JOIN_SIDS});
				cursor = matrixCursor;
				if (!TextUtils.isEmpty(joinSids)) {
					matrixCursor.newRow().add(PATTERN_JOIN_SIDS, joinSids);
				}
			}
			break;

			case SDK_SIDS: {
				// With local encryption on, the IMSI is encrypted before the lookup so the WHERE
				// clause compares the same form; if encryption throws, the plain IMSI is kept.
				if (CommonFeature.LOCAL_DB_ENCRYPTION) {
					try {
						imsi = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), imsi);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				SQLiteDatabase db = mDBHandler.getReadableDatabase();
				String table = "auth";
				qb.setTables(table);
				// The value is appended as a quoted SQL string literal; a null IMSI becomes the
				// text null through String.valueOf.
				qb.appendWhere("imsi=");
				qb.appendWhereEscapeString(String.valueOf(imsi));
				String[] projectionIn = new String[]{"sdk_service_on_list"};
				// The caller's projection and selection are ignored; only sdk_service_on_list is
				// returned, ordered by the caller's sortOrder.
				cursor = qb.query(db, projectionIn, null, null, null, null, sortOrder);
			}
			break;

			case IMSI: {
				// Reports the wrapper's IMSI, not the one resolved above; a null value yields a
				// null cursor.
				imsi = EnhancedAccountWrapper.getImsi();
				if (imsi != null) {
					MatrixCursor matrixCursor = new MatrixCursor(new String[]{
							PATTERN_IMSI});
					cursor = matrixCursor;
					matrixCursor.newRow().add(imsi);
				}
			}
			break;

			case CONTACT_SYNC_AGREEMENT: {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				SQLiteDatabase db = mDBHandler.getReadableDatabase();
				// Rows are chosen by the data_name query parameter; the caller's selection is not
				// applied, and only data_value is returned.
				final String dataName = uri.getQueryParameter("data_name");
				String table = "data";
				qb.setTables(table);
				qb.appendWhere("data_name=");
				qb.appendWhereEscapeString(String.valueOf(dataName));
				String[] projectionIn = new String[]{"data_value"};
				cursor = qb.query(db, projectionIn, null, null, null, null, sortOrder);
				break;
			}

			default: {
			}
			break;
		}
		// Null for unmatched URIs and for is_auth or imsi lookups that found nothing.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
