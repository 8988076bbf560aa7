/*
 * Content provider over the easy-signup database that routes auth and data URIs to the two tables.
 * Auth requests take the target IMSI from the imsi query parameter, fall back to the current SIM's
 * IMSI, and limit reads and writes to that row. With local DB encryption on, the IMSI column is
 * stored encrypted: incoming values and the IMSI filter are encrypted first, and query results are
 * decrypted. onCreate sets up the shared libraries and the helper that every other method uses.
 * Only auth accepts inserts and deletes, while data rows can be queried, or updated by name.
 */
package com.samsung.android.coreapps.easysignup.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.common.util.AESCryptoV02;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.common.util.DBCipherManager;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.EasySignUpLib;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.util.ArrayList;
import java.util.List;

public class EasySignUpProvider extends ContentProvider {
	
	private static final String TAG = "EasySignUpProvider";
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static final int AUTH = 0;

	private static final int DATA = 4000;
	private static final int DATA_CONTENT_ID = 4001;
	private EasySignUpDBHelper mDBHandler;
	private DBCipherManager mDBCipherManager;

	static {
		sURIMatcher.addURI(EasySignUpDBHelper.CONTENT_AUTHORITY, EasySignUpDBHelper.Tables.TABLE_AUTH, AUTH);
		sURIMatcher.addURI(EasySignUpDBHelper.CONTENT_AUTHORITY, EasySignUpDBHelper.Tables.TABLE_DATA, DATA);
		sURIMatcher.addURI(EasySignUpDBHelper.CONTENT_AUTHORITY, EasySignUpDBHelper.Tables.TABLE_DATA + "/#", DATA_CONTENT_ID);
	}
	
	@Override
	public boolean onCreate() {
		ELog.i("onCreate", TAG);
		// The common libraries are initialized before the helper is fetched, because helper
		// migration and the cipher manager depend on the shared context.
		CommonFeature.init(getContext(), false);
		EasySignUpLib.init(getContext());
		ConnectivityUtils.init(getContext());
		SDKInterface.initEnhancedFeatures(getContext());
		mDBHandler = EasySignUpDBHelper.getInstance(getContext());
		mDBCipherManager = new DBCipherManager(getContext());
		if(CommonFeature.LOCAL_DB_ENCRYPTION){
			// Only the imsi column is marked for encryption, so service lists and data values stay
			// in plain text.
			mDBCipherManager.addColumnListToNeedCipher(getColumnListToNeedCipher());
		}
		return true;
	}
	private List<String> getColumnListToNeedCipher(){
		ArrayList<String> list = new ArrayList<String>();
		list.add(EasySignUpDBHelper.AuthColumns.KEY_IMSI);
		return list;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		Uri returnUri = null;
		ELog.i("insert", TAG);
		ELog.d("uri : " + uri + " , values = '" + values.toString() + "'", TAG);
		SQLiteDatabase db = mDBHandler.getWritableDatabase();
		int match = sURIMatcher.match(uri);
		String requestedIMSI = uri.getQueryParameter(EasySignUpDBHelper.AuthColumns.KEY_IMSI);
		if (match == AUTH) {
			if (requestedIMSI == null) {
				requestedIMSI = SimUtil.getIMSI();
			}
			// The resolved IMSI overwrites any imsi in the caller's values, so an auth row's key
			// always follows the URI parameter or the SIM.
			values.put(EasySignUpDBHelper.AuthColumns.KEY_IMSI, requestedIMSI);
		}
		ELog.i("query param = " + CommonLog.debugStr(requestedIMSI), TAG);
		if(CommonFeature.LOCAL_DB_ENCRYPTION){
			// Runs after the IMSI is set, so the stored key is the encrypted form.
			mDBCipherManager.encryptValues(values);
		}
		switch (match) {

		 
		case AUTH:
			long resultID = db.insertOrThrow(EasySignUpDBHelper.Tables.TABLE_AUTH, null, values);
			returnUri = ContentUris.withAppendedId(EasySignUpDBHelper.AuthTable.CONTENT_URI, resultID);
			ELog.d("returnUri = " + returnUri, TAG);
			break;
		default:
			ELog.e("Invalid uri for insert uri = " + uri, TAG);
			break;
		}
		
		return returnUri;
	}
	
        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            ELog.i("query", EasySignUpProvider.TAG);
            ELog.d("uri : " + uri, TAG);
            if (selection != null) {
                ELog.d(" selection : " + selection, TAG);
                if (selectionArgs != null) {
                    for (int i = 0; i < selectionArgs.length; i++) {
                        ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                    }
                }
            }
    		SQLiteDatabase db = mDBHandler.getReadableDatabase();
    
    		int match = sURIMatcher.match(uri);
    		String requestedImsi = uri.getQueryParameter(EasySignUpDBHelper.AuthColumns.KEY_IMSI);
    		if (match == AUTH && requestedImsi == null) {
    			String imsi = SimUtil.getIMSI();
    			requestedImsi = imsi;
    		}
    		ELog.i("query param = " + CommonLog.debugStr(requestedImsi), TAG);
    		
    		String originalImsi = requestedImsi;
    		
    		if(CommonFeature.LOCAL_DB_ENCRYPTION) {
                    try {
                        // Encrypting the IMSI makes the filter match the stored ciphertext; if
                        // encryption throws, the plain IMSI is used.
                        requestedImsi = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), requestedImsi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
    		}
    
    		Cursor ret = null;
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    		switch (match) {
    
    		case AUTH:
                    // A projection asking for msisdn is answered from the account wrapper, not from the table
                    if (projection != null && projection.length > 0
                            && projection[0].equals("msisdn")) {
                        String msisdn = EnhancedAccountWrapper.getMsisdn(originalImsi);
                        MatrixCursor cursor = new MatrixCursor(new String[] { "msisdn" });
                        cursor.newRow().add("msisdn", msisdn);
                        return cursor;
                    } else {
                        qb.setTables(EasySignUpDBHelper.Tables.TABLE_AUTH);
                        // sqlEscapeString quotes the value, so IMSI 001 gives imsi='001'. The
                        // query builder ANDs this filter with the caller's selection.
                        qb.appendWhere(EasySignUpDBHelper.AuthColumns.KEY_IMSI + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(requestedImsi)));
                    }
                    break;
    
    		case DATA:
    			// Data queries are filtered only by the caller's selection.
    			qb.setTables(EasySignUpDBHelper.Tables.TABLE_DATA);
    			break;
    
    		default:
    			ELog.e("Invalid uri for query uri = " + uri, TAG);
    			return null;
    		}
    
    		try {
    			// If the builder throws IllegalStateException, ret stays null.
    			ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		}
    
    		if (CommonFeature.LOCAL_DB_ENCRYPTION) {
    			ret = mDBCipherManager.decryptValues(ret);
    		}
    		return ret;
        }
	
	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		 
		ELog.i("update", TAG);
		ELog.d("uri : " + uri + " , values = '" + values.toString() + "'", TAG);
		if (selection != null) {
			ELog.d(" selection : " + selection, TAG);
			if (selectionArgs != null) {
				for (int i=0; i < selectionArgs.length; i++) {
					ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
				}
			}
		}
		SQLiteDatabase db = mDBHandler.getWritableDatabase();
 
		String finalSelection = null;
		String tableName = null;
		int count = 0;
		
		int match = sURIMatcher.match(uri);
		String requestedImsi = uri.getQueryParameter(EasySignUpDBHelper.AuthColumns.KEY_IMSI);
		if (match == AUTH && requestedImsi == null) {
			String imsi = SimUtil.getIMSI();
			requestedImsi = imsi;
		}
		ELog.i("query param = " + CommonLog.debugStr(requestedImsi), TAG);
		
		String originalImsi = requestedImsi;
		
		if(CommonFeature.LOCAL_DB_ENCRYPTION) {
		    try {
                        requestedImsi = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), requestedImsi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
		}
		switch (match) {
 
        case AUTH:
            tableName = EasySignUpDBHelper.Tables.TABLE_AUTH;
            // Same filter as query: the update reaches only the resolved IMSI's row.
            finalSelection = EasySignUpDBHelper.AuthColumns.KEY_IMSI + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(requestedImsi));
            break;

		case DATA:
			tableName = EasySignUpDBHelper.Tables.TABLE_DATA;
			String dataName = uri.getQueryParameter(EasySignUpDBHelper.DataColumns.KEY_DATA_NAME);
			// A missing data_name parameter becomes the text 'null', which matches no real name.
			finalSelection = EasySignUpDBHelper.DataColumns.KEY_DATA_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(dataName));
			break;
		default:
			ELog.e("Invalid uri for insert uri = " + uri, TAG);
			return count;
		}
		
		// Example: a caller selection a=1 with imsi='x' becomes (a=1) AND (imsi='x').
		finalSelection = concateSelection(selection, finalSelection);
		ELog.d("finalSelection : " + finalSelection, TAG);

		if(CommonFeature.LOCAL_DB_ENCRYPTION){
			// Values are encrypted only after the filter is built, so the IMSI filter is not
			// encrypted twice.
			mDBCipherManager.encryptValues(values);
		}
		count = db.update(tableName, values, finalSelection, selectionArgs);
		// If no auth row matched and the requested IMSI equals the account's IMSI, a row holding
		// only that key is inserted and the update is retried, so a fresh row yields count 1.
		if (count == 0 && tableName.equals(EasySignUpDBHelper.Tables.TABLE_AUTH)) {
			String imsi = EnhancedAccountWrapper.getImsi(); 
			if (originalImsi != null && originalImsi.equals(imsi)) {
				ContentValues value = new ContentValues();
				value.put(EasySignUpDBHelper.AuthColumns.KEY_IMSI, requestedImsi);
				// insert auth row
				
				db.insert(tableName, null, value);
				count = db.update(tableName, values, finalSelection, selectionArgs);
			}
			
		}
		ELog.i("update count = " + count, TAG);
		return count;
	}
	
	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		ELog.i("delete", TAG);
		ELog.d("uri : " + uri, TAG);
		if (selection != null) {
			ELog.d(" selection : " + selection, TAG);
			if (selectionArgs != null) {
				for (int i=0; i < selectionArgs.length; i++) {
					
					ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
				}
			}
		}
		SQLiteDatabase db = mDBHandler.getWritableDatabase();
 
		String tableName = null;
		int count = 0;
		
		int match = sURIMatcher.match(uri);
		switch (match) {
 
        case AUTH:
            tableName = EasySignUpDBHelper.Tables.TABLE_AUTH;
            break;
        default:
			ELog.e("Invalid uri for delete uri = " + uri, TAG);
			return count;
		}
		
		// No IMSI filter is added here: the caller's selection is used as is, and a null selection
		// deletes every auth row.
		count = db.delete(tableName, selection, selectionArgs);
		ELog.i("delete count = " + count, TAG);
		return count;
	}
	
	@Override
	@NonNull
	public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ELog.i("starting transaction", TAG);

		ContentProviderResult[] result;
		try {

			// The base implementation applies each operation through this provider's insert,
			// update and delete. A failure is logged and rethrown unchanged.
			result = super.applyBatch(operations);

		} catch (OperationApplicationException e) {

			ELog.e("aborting transaction", TAG);
			throw e;
		}
		ELog.i("ending transaction", TAG);
		return result;
	}

	/**
	 * Returns whichever argument is non-empty when the other is null or empty, and null when both
	 * are. Otherwise it wraps both and joins them with AND.
	 */
	public static String concateSelection(String sel1, String sel2) {
		String selection;
		if (sel1 == null || TextUtils.isEmpty(sel1)) {
			selection = sel2;
		} else if (sel2 == null || TextUtils.isEmpty(sel2)) {
			selection = sel1;
		} else {
			selection = "(" + sel1 + ") AND (" + sel2 + ")";
		}
		return selection;
	}

	@Override
	public String getType(@NonNull Uri uri) {
		// Every URI reports the same wildcard MIME type.
		return "*/*";
	}
        
}
