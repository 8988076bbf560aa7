/*
 * Calls chain, because the setters return the builder. For example, where("a=?", {x}) followed by
 * where("b=?", {y}) gives the selection (a=?) AND (b=?) with the arguments x and y in that order.
 * query, update and delete then pass the table, selection and arguments to SQLiteDatabase. Clauses
 * stay in the builder, so reusing it adds to them.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Builds the table and selection of one query, update or delete on the agent database: each
 * where() adds a clause, joined with AND, and its arguments.
 */
public class SQLBuilder {

    private String mTable;

    private final StringBuilder mSelection = new StringBuilder();

    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    public SQLBuilder table(String table) {
        mTable = table;
        return this;
    }

    public SQLBuilder where(String selection, String[] selectionArgs) {
        // An empty clause is skipped together with its arguments, so any arguments given for it
        // are dropped.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Parentheses keep an OR inside one clause from binding across the AND.
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                mSelectionArgs.add(arg);
            }
        }
        return this;
    }

    private String getSelection() {
        // With no clauses the selection is null, which SQLiteDatabase reads as no WHERE, so update
        // and delete then touch every row.
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    private String[] getSelectionArgs() {
        // This is always an array, and it is empty when no arguments were added.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        return db.query(mTable, projection, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
