/*
 * Operations are made with newInsert, newUpdate or newDelete, configured through Builder setters
 * and finished with build(). apply then runs an operation on the given SQLiteDatabase. A caller
 * running several in order keeps each result in a long array and passes it to later operations,
 * whose back references copy earlier results, such as a new row id, into their own columns. The
 * built operation shares the builder's ContentValues and back-reference map, so builder calls
 * after build() also change it.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One insert, update or delete on a table of the SDK's own database, built like a
 * ContentProviderOperation and applied directly to a SQLiteDatabase, so a batch of them can run
 * in one transaction.
 */
public class CustomCPO {

    private static final int TYPE_INSERT = 1;
    private static final int TYPE_UPDATE = 2;
    private static final int TYPE_DELETE = 3;

    private final int mType;
    private final String mTable;
    private final ContentValues mValues;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final Map<String, Integer> mValuesBackReferences;

    private CustomCPO(Builder builder) {
        mType = builder.mType;
        mTable = builder.mTable;
        mValues = builder.mValues;
        mSelection = builder.mSelection;
        mSelectionArgs = builder.mSelectionArgs;
        mValuesBackReferences = builder.mValuesBackReferences;
    }

    public static Builder newInsert(String table) {
        return new Builder(TYPE_INSERT, table);
    }

    public static Builder newUpdate(String table) {
        return new Builder(TYPE_UPDATE, table);
    }

    public static Builder newDelete(String table) {
        return new Builder(TYPE_DELETE, table);
    }

    /** Insert gives the new row id (-1 on failure); update and delete the number of rows. */
    public long apply(SQLiteDatabase db) {
        return apply(db, null);
    }

    /**
     * As apply(db), with each back-referenced column set to the result of the earlier operation
     * at its index in backRefs.
     */
    public long apply(SQLiteDatabase db, long[] backRefs) {
        // Back references are written into a copy, so the stored values stay unchanged and the
        // operation can be applied again with other results.
        ContentValues values = new ContentValues(mValues);
        // With null backRefs every back reference is skipped, so those columns keep any value set
        // through withValue or are left out.
        if (backRefs != null) {
            for (Map.Entry<String, Integer> ref : mValuesBackReferences.entrySet()) {
                // Example: withValueBackReference("group_id", 0) with backRefs {42} puts group_id
                // = 42; an index at or past backRefs.length throws ArrayIndexOutOfBoundsException.
                values.put(ref.getKey(), backRefs[ref.getValue()]);
            }
        }
        switch (mType) {
            case TYPE_INSERT:
                return db.insert(mTable, null, values);
            case TYPE_UPDATE:
                // A null selection updates every row of the table, since SQLiteDatabase treats a
                // null where clause that way.
                return db.update(mTable, values, mSelection, mSelectionArgs);
            // Any type other than insert or update lands here; with a null selection every row is
            // deleted.
            default:
                return db.delete(mTable, mSelection, mSelectionArgs);
        }
    }

    public static class Builder {
        private final int mType;
        private final String mTable;
        private final ContentValues mValues = new ContentValues();
        private final Map<String, Integer> mValuesBackReferences = new HashMap<String, Integer>();
        private String mSelection;
        private String[] mSelectionArgs;

        private Builder(int type, String table) {
            mType = type;
            mTable = table;
        }

        public Builder withValue(String key, Object value) {
            // A null value is stored as SQL NULL; a type with no matching put falls through to
            // toString(), so a Character 'x' becomes "x".
            if (value == null) {
                mValues.putNull(key);
            } else if (value instanceof String) {
                mValues.put(key, (String) value);
            } else if (value instanceof Integer) {
                mValues.put(key, (Integer) value);
            } else if (value instanceof Long) {
                mValues.put(key, (Long) value);
            } else if (value instanceof Boolean) {
                mValues.put(key, (Boolean) value);
            } else if (value instanceof Double) {
                mValues.put(key, (Double) value);
            } else if (value instanceof Float) {
                mValues.put(key, (Float) value);
            } else if (value instanceof Short) {
                mValues.put(key, (Short) value);
            } else if (value instanceof Byte) {
                mValues.put(key, (Byte) value);
            } else if (value instanceof byte[]) {
                mValues.put(key, (byte[]) value);
            } else {
                mValues.put(key, value.toString());
            }
            return this;
        }

        public Builder withValues(ContentValues values) {
            // Keys already set are overwritten by those in values.
            mValues.putAll(values);
            return this;
        }

        public Builder withSelection(String selection, String[] selectionArgs) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            return this;
        }

        /**
         * previousResult is an index into the backRefs array later given to apply, not a value; a
         * second call for the same key replaces the index.
         */
        public Builder withValueBackReference(String key, int previousResult) {
            mValuesBackReferences.put(key, previousResult);
            return this;
        }

        public CustomCPO build() {
            return new CustomCPO(this);
        }
    }
}
