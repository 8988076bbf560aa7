/*
 * Encrypts chosen columns of ContentValues before they are written and decrypts the same columns
 * in Cursors read back, using the AESCryptoV02 singleton with its seed password. A per-instance
 * list of column names decides which columns are touched; addColumnListToNeedCipher fills it and
 * the remove methods trim it. Every method that reads or changes the list is synchronized on the
 * instance, so list edits and cipher passes do not interleave. Columns must be registered before
 * encryptValues or decryptValues has any effect; with an empty list, values and cursors are left
 * as they are.
 */
package com.samsung.android.coreapps.common.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DBCipherManager is used to encrypt and decrypt the values of columns specified by user. <br>
 * This class can be used along with the {@link android.content.ContentProvider} to encrypt/decrypt the {@link android.content.ContentValues} params <br>
 * of {@link ContentProvider#update(android.net.Uri, android.content.ContentValues, String, String[])} and {@link ContentProvider#insert(android.net.Uri, ContentValues)} , <br>
 * and {@link android.database.Cursor} returned by {@link ContentProvider#query(android.net.Uri, String[], String, String[], String)} <br>
 * based on the encryption list specified by {@link #addColumnListToNeedCipher(java.util.List)}
 *
 * @see {@link AESCryptoV02#encrypt(String, String)} , {@link AESCryptoV02#decrypt(String, String)}
 * @see {@link ContentProvider}
 */
public class DBCipherManager {
    private static final String TAG = DBCipherManager.class.getSimpleName();

    private Context mContext = null;
    /**
     * Names of columns to encrypt and decrypt, kept without duplicates; matching against
     * ContentValues keys and cursor column names uses String equality, so it is exact and
     * case-sensitive.
     */
    private List<String> mColumnsToNeedCipher = null;

    public DBCipherManager(Context context) {
        mContext = context;
        mColumnsToNeedCipher = new ArrayList<String>();
    }

    /**
     * Adds each name from the list in turn and skips names already registered, so calling this
     * twice with the same list leaves one entry per name. Holding the lock for the whole loop
     * keeps a concurrent cipher pass from seeing half the list.
     */
    public synchronized void addColumnListToNeedCipher(List<String> lColumnToNeedCipher) {
        for (String column : lColumnToNeedCipher) {
            addColumnToNeedCipher(column);
        }
    }

    /**
     * Only called from the synchronized addColumnListToNeedCipher, so the contains-then-add pair
     * runs under the instance lock.
     */
    private void addColumnToNeedCipher(String column) {
        if (!mColumnsToNeedCipher.contains(column)) {
            mColumnsToNeedCipher.add(column);
        }
    }

    public synchronized void removeColumnToNeedCipher(String column) {
        if (mColumnsToNeedCipher.contains(column)) {
            mColumnsToNeedCipher.remove(column);
        }
    }

    public synchronized void removeAllColumnToNeedCipher() {
        if (mColumnsToNeedCipher != null) {
            mColumnsToNeedCipher.clear();
            mColumnsToNeedCipher = new ArrayList<String>();
        }
    }

    /**
     * Rewrites the registered columns of the given values in place, replacing each present,
     * non-empty value with its encrypted string. Columns absent from the values are ignored.
     * Because values are read through getAsString, non-string values such as numbers are encrypted
     * as their text form. If encryption throws, the string that was read is written back, so the
     * insert or update still proceeds with that text; a null argument does nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized void encryptValues(ContentValues initialValues) {
        if (initialValues == null) {
            CommonLog.d("ContentValues is null", TAG);
            return;
        }

        for (String columnToNeedCipher : mColumnsToNeedCipher) {
            if (initialValues.containsKey(columnToNeedCipher)) {
                String msg = initialValues.getAsString(columnToNeedCipher);
                // Null and empty strings are left unchanged, since there is nothing to encrypt.
                if (TextUtils.isEmpty(msg)) {
                    CommonLog.d("Value of " + columnToNeedCipher + " is null.", TAG);
                    continue;
                }

                try {
                    String encryptedMsg = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), msg);
                    CommonLog.d("column : " + columnToNeedCipher + " , encryptedMsg : " + encryptedMsg, TAG);
                    initialValues.put(columnToNeedCipher, encryptedMsg);
                } catch (Exception e) {
                    CommonLog.e(e, TAG);
                    initialValues.put(columnToNeedCipher, msg);
                }
            }
        }
    }

    /**
     * Returns true as soon as one registered column appears in the cursor, which lets
     * decryptValues hand back the cursor untouched when it has none.
     */
    private boolean doesHaveColumnsToDecrypt(Cursor cursor) {
        boolean doesHaveColumn = false;

        for (String column : mColumnsToNeedCipher) {
            if (cursor.getColumnIndex(column) != -1) {
                doesHaveColumn = true;
                break;
            }
        }

        return doesHaveColumn;
    }

    /**
     * Copies every row of the given cursor into a new MatrixCursor, decrypting registered columns
     * and copying all other columns with their stored type, and closes the source cursor, so
     * callers must use only the returned cursor. A null or empty cursor, or one with no registered
     * column, is returned as is and stays open.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized Cursor decryptValues(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return cursor;
        }

        if (!doesHaveColumnsToDecrypt(cursor)) {
            return cursor;
        }

        String[] columns = cursor.getColumnNames();

        MatrixCursor decryptedCursor = new MatrixCursor(columns);

        // The count check above guarantees at least one row, so moving to the first row and
        // looping with do-while copies every row exactly once.
        cursor.moveToFirst();
        do {
            MatrixCursor.RowBuilder builder = decryptedCursor.newRow();

            boolean needDecrypt = false;
            // For each column, needDecrypt is set by scanning the registered names, and it is
            // cleared after the decrypt branch so the next column starts false.
            for (String columnStr : columns) {
                for (String column : mColumnsToNeedCipher) {
                    if (columnStr.equals(column)) {
                        needDecrypt = true;
                        break;
                    }
                }

                int index = cursor.getColumnIndex(columnStr);
                if (needDecrypt) {
                    // Cipher columns are always read as strings, whatever their stored type.
                    String msg = cursor.getString(index);

                    if (TextUtils.isEmpty(msg)) {
                        builder.add(msg);
                    } else {
                        CommonLog.d("####f column : " + columnStr + " / value : " + msg, TAG);

                        try {
                            String decryptedMsg = AESCryptoV02.getInstance().decrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), msg);
                            builder.add(decryptedMsg);
                            CommonLog.d("####f column : " + columnStr + " decrypted", TAG);
                        } catch (Exception e) {
                            CommonLog.e(e, TAG);
                            builder.add(msg);
                        }
                    }

                    needDecrypt = false;
                } else {
                    Object value = null;
                    // Other columns keep their SQLite type: integers come back as Long, floats as
                    // Double, strings as String and blobs as byte arrays, while null stays null.
                    switch (cursor.getType(index)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            value = cursor.getLong(index);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            value = cursor.getDouble(index);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            value = cursor.getString(index);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            value = cursor.getBlob(index);
                            break;
                    }
                    builder.add(value);
                }
            }

        } while (cursor.moveToNext());
        // The source cursor is closed once all rows are copied; only the returned copy remains
        // usable.
        cursor.close();

        return decryptedCursor;
    }
}
