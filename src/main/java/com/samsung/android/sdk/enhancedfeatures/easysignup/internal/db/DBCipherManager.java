/*
 * Keeps a list of column names whose string values are encrypted before storage and decrypted
 * after a query, using AESCryptoV02 with its seed password. encryptValues rewrites the matching
 * entries of a ContentValues in place. decryptValues copies a query result into a MatrixCursor
 * with those columns decrypted. Every public method is synchronized on the instance, so list
 * changes and encrypt or decrypt passes do not overlap. A column added after rows were written
 * affects only later calls, so values stored earlier are still read back through the decrypt path.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class DBCipherManager {
    private static final String TAG = DBCipherManager.class.getSimpleName();
    /**
     * Holds column names in insertion order without duplicates, because additions check contains
     * first.
     */
    private List<String> mColumnsToNeedCipher;
    private Context mContext;

    public DBCipherManager(Context context) {
        this.mContext = context;
        this.mColumnsToNeedCipher = new ArrayList<String>();
    }

    /**
     * Names already registered, or repeated within columnNames, are skipped. A null list throws
     * NullPointerException from the loop.
     */
    public synchronized void addColumnListToNeedCipher(List<String> columnNames) {
        for (String column : columnNames) {
            addColumnToNeedCipher(column);
        }
    }

    /**
     * It is not synchronized itself; it is called from addColumnListToNeedCipher, which already
     * holds the lock.
     */
    private void addColumnToNeedCipher(String columnName) {
        if (!mColumnsToNeedCipher.contains(columnName)) {
            mColumnsToNeedCipher.add(columnName);
        }
    }

    /**
     * Removing a name that is not registered does nothing. After removal, that column's stored
     * values are no longer decrypted on read.
     */
    public synchronized void removeColumnToNeedCipher(String columnName) {
        if (mColumnsToNeedCipher.contains(columnName)) {
            mColumnsToNeedCipher.remove(columnName);
        }
    }

    public synchronized void removeAllColumnToNeedCipher() {
        if (mColumnsToNeedCipher != null) {
            mColumnsToNeedCipher.clear();
        }
    }

    /**
     * Edits values in place, and only for registered columns it contains. Null or empty strings
     * are left as they are. If encryption throws, the original plaintext is put back, so the row
     * is stored unencrypted.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized void encryptValues(ContentValues values) {
        if (values == null) {
            SDKLog.d("ContentValues is null", TAG);
            return;
        }
        for (String column : mColumnsToNeedCipher) {
            if (values.containsKey(column)) {
                String msg = values.getAsString(column);
                if (TextUtils.isEmpty(msg)) {
                    SDKLog.d("Value of " + column + " is null.", TAG);
                } else {
                    try {
                        String encryptedMsg = AESCryptoV02.getInstance().encrypt(
                                AESCryptoV02.getInstance().getCryptoSeedPassword(),
                                msg);
                        SDKLog.d("column : " + column + " , encryptedMsg : "
                                + encryptedMsg, TAG);
                        // getAsString above turns a non-string value into its string form, so the
                        // column now holds ciphertext text whatever its original type.
                        values.put(column, encryptedMsg);
                    } catch (Exception e) {
                        SDKLog.e(e, TAG);
                        values.put(column, msg);
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as any registered column is found in the cursor's projection.
     */
    private boolean doesHaveColumnsToDecrypt(Cursor cursor) {
        for (String cipheredCN : mColumnsToNeedCipher) {
            if (cursor.getColumnIndex(cipheredCN) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same cursor when it is null, empty or has no registered column. Otherwise it
     * closes the given cursor and returns a new in-memory copy, so callers must use only the
     * returned one. Copying starts at the first row, whatever the cursor's current position.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public synchronized Cursor decryptValues(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return cursor;
        }
        if (!doesHaveColumnsToDecrypt(cursor)) {
            return cursor;
        }
        String[] columnNames = cursor.getColumnNames();
        MatrixCursor decryptedCursor = new MatrixCursor(columnNames);
        cursor.moveToFirst();
        do {
            MatrixCursor.RowBuilder row = decryptedCursor.newRow();
            for (String columnName : columnNames) {
                boolean needDecrypt = false;
                for (String needColumn : mColumnsToNeedCipher) {
                    if (columnName.equals(needColumn)) {
                        needDecrypt = true;
                        break;
                    }
                }
                int columnIndex = cursor.getColumnIndex(columnName);

                if (needDecrypt) {
                    String msg = cursor.getString(columnIndex);
                    // Null or empty values are copied unchanged. If decryption throws, the stored
                    // text is copied as read.
                    if (!TextUtils.isEmpty(msg)) {
                        SDKLog.d("####f column : " + columnName + " / value : " + msg, TAG);
                        try {
                            String decryptedMsg = AESCryptoV02.getInstance().decrypt(
                                    AESCryptoV02.getInstance().getCryptoSeedPassword(),
                                    msg);
                            row.add(decryptedMsg);
                            SDKLog.d("####f column : " + columnName + " / decrypted", TAG);
                        } catch (Exception e) {
                            SDKLog.e(e, TAG);
                            row.add(msg);
                        }
                    } else {
                        row.add(msg);
                    }
                } else {
                    Object value = null;
                    // Other columns keep their native type. FIELD_TYPE_NULL matches no case, so
                    // the value added is null.
                    switch (cursor.getType(columnIndex)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            value = cursor.getLong(columnIndex);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            value = cursor.getDouble(columnIndex);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            value = cursor.getString(columnIndex);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            value = cursor.getBlob(columnIndex);
                            break;
                    }
                    row.add(value);
                }
            }
        } while (cursor.moveToNext());
        cursor.close();
        return decryptedCursor;
    }
}
