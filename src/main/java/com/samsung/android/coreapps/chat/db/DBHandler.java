/*
 * Keeps a two-level store of user rows that map a phone number (msisdn) to a masked duid. One
 * table lives in a file SQLite database and is mirrored in an in-memory SQLite database. Reads
 * check memory first and copy any file hit into memory; writes and deletes go to both. The sign of
 * the stored update time carries availability: positive means an available user, negative means
 * unavailable. getDuid turns that into UNSUBSCRIBER, or 0 for not found or stale. Service ids are
 * folded into stored duids through DuidMasker and stripped again on the way out. An instance comes
 * from open(), and close() ends its use.
 */
package com.samsung.android.coreapps.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * DB manager for save/update/delete information into file DB.
 */

public class DBHandler {

    /**
     * Returned by getDuid when a row exists but its update time is not positive, or when no row
     * carries the requested service id and no freshness check ran.
     */
    public final static int UNSUBSCRIBER = -1;
    private static final String TAG = DBHandler.class.getSimpleName();

    /**
     * The helpers come from DBHelper.getInstance, so each is a process-wide singleton shared with
     * any other DBHandler.
     */
    private DBHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Backed by a database with no file name, so its rows are lost once the helper closes and it
     * must be refilled from mDb.
     */
    private DBHelper mInMemDbHelper;
    private SQLiteDatabase mInMemDb;

    /**
     * Constructor.

     * @param ctx Context
     */
    private DBHandler(Context ctx) {
        // getWritableDatabase can throw SQLException, including SQLiteException, which open()
        // catches.
        mDbHelper = DBHelper.getInstance(ctx, DBHelper.FILE_DB);
        mDb = mDbHelper.getWritableDatabase();
        mInMemDbHelper = DBHelper.getInstance(ctx, DBHelper.MEMORY_DB);
        mInMemDb = mInMemDbHelper.getWritableDatabase();
    }

    /**
     * Create a DBHandler.

     * @param context Context
     * @return DBHandler
     */
    public static DBHandler open(Context context) {
        // Callers must null-check the result: it is null when the context is null or the databases
        // fail to open.
        DBHandler dbHandler = null;
        if (context == null) {
            FLog.e("open. context:" + context, TAG);
            return dbHandler;
        }

        FLog.d("open.", TAG);
        try {
            dbHandler = new DBHandler(context);
        } catch (SQLException e) {
            FLog.e("open. error:" + e, TAG);
        }

        return dbHandler;
    }

    /**
     * Close SQLite DB.
     */
    public void close() {
        FLog.d("close.", TAG);
        // After close every field is null, so later calls on this instance throw
        // NullPointerException, except isAvailable, which returns false.
        mDb.close();
        mDb = null;
        mDbHelper.close();
        mDbHelper = null;

        mInMemDb.close();
        mInMemDb = null;
        mInMemDbHelper.close();
        mInMemDbHelper = null;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////// User DB Manager //////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////

    public long updateUserDB(UserEntry user, String maskingduid) {
        // The service id is read out of the masked duid string and the row is stored under that
        // service.
        return updateUserDB(user, (int)DuidMasker.getServiceId(maskingduid));
    }

    public long updateUserDB(UserEntry user, int svcID) {
        // A duid of 0 is left unmasked so it still means no duid, which the private overload
        // stores as unavailable.
        if(user.duid != 0){
            user.duid = DuidMasker.maskingServiceId(user.duid, svcID);
        }

        return updateUserDB(user);
    }

    private long updateUserDB(UserEntry maskingduiduser) {
        long retVal = -1;
        FLog.d("updateUserDB msisdn : " + maskingduiduser.msisdn + " maskingduid : " + maskingduiduser.duid, TAG);

        // When the msisdn equals one of the numbers from ProfileManager.getAvailableMyMsisdn(),
        // the row is forced to duid 0 and unavailable, so getDuid later reports that number as
        // UNSUBSCRIBER.
        ArrayList<String> myMsisdnList = ProfileManager.getAvailableMyMsisdn();
        if (myMsisdnList != null) {
            for (String msisdn : myMsisdnList) {
                if (TextUtils.equals(maskingduiduser.msisdn, msisdn)) {
                    maskingduiduser.duid = 0;
                    maskingduiduser.available = false;
                    break;
                }
            }
        } else {
            FLog.e("This should not be happened, updateUserDB, myMsisdnList is null", TAG);
        }

        ContentValues values = new ContentValues();
        values.put(DBHelper.DB_COLUMN_MSISDN, maskingduiduser.msisdn);
        values.put(DBHelper.DB_COLUMN_MASKINGDUID, maskingduiduser.duid);
        // Unavailable rows store the negated time, e.g. 5000 becomes -5000; getDuid reads a
        // positive value as available and uses the absolute value for its freshness check.
        long updateTime = System.currentTimeMillis();
        if(maskingduiduser.duid == 0 || !maskingduiduser.available){
            updateTime = 0 - updateTime;
        }
        values.put(DBHelper.DB_COLUMN_UPDATETIME, updateTime);

        // maskingduid is the primary key, so an update through this clause changes at most one
        // row.
        String where = DBHelper.DB_COLUMN_MASKINGDUID + "=?";
        String[] whereArgs = {String.valueOf(maskingduiduser.duid)};

        String[] clmn = {DBHelper.DB_COLUMN_MASKINGDUID};
        Cursor csInMem;
        try{
            // A NullPointerException here means close() already ran; the method then returns -1
            // without writing anything.
            csInMem = mInMemDb.query(DBHelper.DB_TABLE_USER, clmn, DBHelper.DB_COLUMN_MASKINGDUID + "='" + maskingduiduser.duid + "'", null, null, null, null);
        } catch (NullPointerException e) {
            FLog.i("mInMemDb is not exist", TAG);
            return retVal;
        } catch (Exception e) {
            FLog.e("updateUserDB. exception occurs during querying", TAG);
            FLog.e(e, TAG);
            return retVal;
        }

        FLog.d("updateUserDB  maskingduid : " + maskingduiduser.duid + "  msisdn : " + maskingduiduser.msisdn, TAG);


        // When the row is cached in memory, the file DB is updated, or inserted into when it has no
        // such row, and the result is the number of file rows changed or the new row id.
        if (
              (csInMem == null)
            || (csInMem != null && csInMem.getCount() == 0)
            )
        { // not exist
            // Memory has no row for this duid, so it is cached there first. The file result is the
            // new row id, or -1 if the insert fails, or the count of updated rows.
            mInMemDb.insert(DBHelper.DB_TABLE_USER, null, values);
            Cursor cs = mDb.query(DBHelper.DB_TABLE_USER, clmn, DBHelper.DB_COLUMN_MASKINGDUID + "='" + maskingduiduser.duid + "'", null, null, null, null);
            if ( (cs == null) || (cs != null && cs.getCount() == 0)) {
            retVal = mDb.insert(DBHelper.DB_TABLE_USER, null, values);
            } else {
                retVal = mDb.update(DBHelper.DB_TABLE_USER, values, where, whereArgs);
            }

            if (cs != null) {
                cs.close();
            }
        } else {// already exist
            // The count from the memory update is ignored; only the file outcome decides retVal.
            mInMemDb.update(DBHelper.DB_TABLE_USER, values, where, whereArgs);
            retVal = mDb.update(DBHelper.DB_TABLE_USER, values, where, whereArgs);
            if (retVal == 0) {
                retVal = mDb.insert(DBHelper.DB_TABLE_USER, null, values);
            }
        }

        if (csInMem != null) {
            csInMem.close();
        }

        FLog.d("updateUserDB msisdn : " + maskingduiduser.msisdn + " maskingduid : " + maskingduiduser.duid + " retVal = " + retVal, TAG);
        return retVal;
    }

    public String getMsisdn(long duid, int svcID) {

        // Only the service id is folded in here; the lookup itself is done by the masked overload.
        long maskingduid = DuidMasker.maskingServiceId(duid, svcID);

        FLog.i("getMsisdn duid : " + duid + "svcId : " + svcID + " maskingduid :" + maskingduid, TAG);

        return getMsisdn(maskingduid);
    }

    /**
     * Returns null when neither database has the row. Availability is not checked, so a row with a
     * negative update time still yields its msisdn.
     */
    public String getMsisdn(long maskingduid) {

        String retMsisdn = null;
        String[] clmnInMem = {DBHelper.DB_COLUMN_MSISDN};
        String[] clmnInFile = {DBHelper.DB_COLUMN_MSISDN, DBHelper.DB_COLUMN_UPDATETIME};

        String where = DBHelper.DB_COLUMN_MASKINGDUID + "='" + maskingduid + "'";

        FLog.i("getMsisdn maskingduid : " + maskingduid, TAG);
        // The memory lookup reads only the msisdn; the file lookup also reads the update time so
        // the copied row keeps its signed time.
        Cursor csInMem = mInMemDb.query(DBHelper.DB_TABLE_USER, clmnInMem, where, null, null, null, null);

        if (csInMem == null || (csInMem != null && csInMem.getCount() == 0)) {
            FLog.i("getMsisdn in memory db, can't find user", TAG);
            if (csInMem != null) {
                csInMem.close();
            }

            Cursor cs = mDb.query(DBHelper.DB_TABLE_USER, clmnInFile, where, null, null, null, null);
            if ( (cs == null) || (cs != null && cs.getCount() == 0)) {
                FLog.i("getMsisdn in file db, can't find user", TAG);
                if (cs != null) {
                    cs.close();
                }
                retMsisdn = null;
            } else {
                FLog.i("getMsisdn maskingduid : " + maskingduid + "in File DB", TAG);
                long updateTime = 0;
                if (cs.moveToFirst()) {
                    retMsisdn = cs.getString(0);
                    updateTime = cs.getLong(1);
                }
                cs.close();

                ContentValues values = new ContentValues();
                values.put(DBHelper.DB_COLUMN_MASKINGDUID, maskingduid);
                values.put(DBHelper.DB_COLUMN_MSISDN, retMsisdn);
                values.put(DBHelper.DB_COLUMN_UPDATETIME, updateTime);

                // Memory had no row for this key, so the insert does not clash with the primary
                // key, and the next call for this duid is served from memory.
                mInMemDb.insert(DBHelper.DB_TABLE_USER, null, values);
            }
        } else {
            if (csInMem.moveToFirst()) {
                retMsisdn = csInMem.getString(0);
                FLog.i("getMsisdn maskingduid : " + maskingduid + "in memory DB", TAG);
            }
            csInMem.close();
        }

        return retMsisdn;
    }

    /**
     * Get user duid with phone number.

     * @param msisdn String user's phone number
     * @param checkOnTime boolean
     * @return long duid
     */
    public long getDuid(String msisdn, boolean checkOnTime, int svcID) {
        // Returns the unmasked duid, UNSUBSCRIBER, or 0. 0 means no file row for the msisdn, or a
        // row that is stale while checkOnTime is true; the stale rows are deleted.
        long retDuid = 0;
        boolean isAvailable = false;
        long updateTime = 0;

        String[] clmn = {DBHelper.DB_COLUMN_MASKINGDUID, DBHelper.DB_COLUMN_UPDATETIME};
        String where = DBHelper.DB_COLUMN_MSISDN + "=?";
        String[] whereArgs = {String.valueOf(msisdn)};
        // Descending order puts every positive (available) time ahead of negative ones, e.g. 200,
        // -300, 100 come out as 200, 100, -300.
        String orderby = DBHelper.DB_COLUMN_UPDATETIME + " DESC ";

        FLog.d("getDuid  ,msisdn : " + msisdn + " svcID : " + svcID, TAG);

        Cursor csInMem = mInMemDb.query(DBHelper.DB_TABLE_USER, clmn, where, whereArgs, null, null, orderby);

        if (csInMem == null || (csInMem != null && csInMem.getCount() == 0)) {
            FLog.i("getDuid in memory db, can't find user", TAG);
        } else {
            csInMem.moveToFirst();
            while (!csInMem.isAfterLast()) {
                long tempDuid = csInMem.getLong(0);
                FLog.d("getDuid csInMem msisdn : " + msisdn + " tempDuid : " + tempDuid + " updatetime : " + csInMem.getLong(1) + " svcID : " + svcID, TAG);
                // One msisdn may have rows for several services; the first row whose masked duid
                // carries svcID wins.
                if ( svcID == (int) DuidMasker.getServiceId(tempDuid)) {
                    retDuid = DuidMasker.unmaskingServiceId(tempDuid);
                    updateTime = csInMem.getLong(1);
                    if( updateTime > 0 ) {
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }

                    break;
                }else{
                    csInMem.moveToNext();
                }
            }
        }

        // retDuid is still 0 when memory had no row for this service, and the file DB is then
        // searched the same way.
        if(retDuid == 0) { // not found in memory DB
            Cursor csInFileDb = mDb.query(DBHelper.DB_TABLE_USER, clmn, where, whereArgs, null, null, orderby);
            if ( (csInFileDb == null) || (csInFileDb != null && csInFileDb.getCount() == 0)) {
                FLog.i("getDuid in file db, can't find user", TAG);
                if (csInFileDb != null) {
                    csInFileDb.close();
                }
                if (csInMem != null) {
                    csInMem.close();
                }
                // With no file row at all the method returns 0 here, before the freshness check
                // and the UNSUBSCRIBER mapping.
                return 0;
            }

            csInFileDb.moveToFirst();
            while (!csInFileDb.isAfterLast()) {
                long fileDBTmpDuid = csInFileDb.getLong(0);
                FLog.d("getDuid csInFileDb msisdn : " + msisdn + " tempDuid : " + fileDBTmpDuid + " updatetime : " + updateTime+ " svcID : " + svcID, TAG);
                if ( svcID == (int) DuidMasker.getServiceId(fileDBTmpDuid)) {
                    retDuid = DuidMasker.unmaskingServiceId(fileDBTmpDuid);
                    updateTime = csInFileDb.getLong(1);
                    if( updateTime > 0 ) {
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }


                    ContentValues values = new ContentValues();
                    values.put(DBHelper.DB_COLUMN_MSISDN, msisdn);
                    values.put(DBHelper.DB_COLUMN_MASKINGDUID, fileDBTmpDuid);
                    values.put(DBHelper.DB_COLUMN_UPDATETIME, updateTime);

                    // The memory copy keeps the masked value and the signed time, matching what
                    // updateUserDB writes.
                    mInMemDb.insert(DBHelper.DB_TABLE_USER, null, values);

                    break;
                }else{
                    csInFileDb.moveToNext();
                }
            }

            csInFileDb.close();
        }

        if (csInMem != null) {
            csInMem.close();
        }

        // Rows older than 10 minutes (600,000 ms) or with a future time are treated as stale. E.g.
        // stored -1,000 at current time 700,000 gives 699,000 > 600,000, so stale. If no service
        // row matched, updateTime is still 0 and the check always fails.
        if (checkOnTime) {
            long curTime = System.currentTimeMillis();
            long updateAbsTime = Math.abs(updateTime);
            if (curTime - updateAbsTime > (10 * 60 * 1000) || curTime < updateAbsTime) {
                FLog.d("getDuid need to update user db", TAG);
                // deleteMsisdn calls getDuid with checkOnTime false, so this does not loop back
                // here.
                deleteMsisdn(msisdn, svcID);
                return 0;
            }
        }

        // isAvailable stays false when no row matched the service, so a no-match also ends as
        // UNSUBSCRIBER.
        if (!isAvailable || retDuid == 0) {
            retDuid = DBHandler.UNSUBSCRIBER;
            FLog.i("getDuid, user is UNSUBSCRIBER", TAG);
            FLog.d("msisdn: " + msisdn, TAG);
        } else {
            FLog.i("getDuid, duid: " + retDuid, TAG);
        }

        return retDuid;
    }

    /**
     * All or nothing: one entry resolving to 0 or UNSUBSCRIBER makes the whole result null. An
     * empty input gives an empty list.
     */
    public ArrayList<Long> getDuidList(ArrayList<String> msisdnList,
        boolean checkOnTime, int svcID) {
        if (msisdnList == null) {
            FLog.i("getDuidList, wrong msisdnList", TAG);
            return null;
        }

        ArrayList<Long> retDuidList = new ArrayList<Long>();

        for (String msisdn : msisdnList) {
            long duid = getDuid(msisdn, checkOnTime, svcID);
            if (duid <= 0) {
                // Find invalid user. Return null since App will update user DB.
                FLog.i("getDuidList, find invalid user", TAG);
                return null;
            }

            retDuidList.add(duid);
        }

        return retDuidList;
    }

    public ArrayList<MsisdnDuid> getMsisdnDuidListPhoneNumber(
        ArrayList<String> phoneNumberList, boolean checkOnTime, int svcID) {

        // Numbers are first turned into msisdns by MsisdnBuilder; a null list from it makes this
        // method return null.
        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
        FLog.d("getMsisdnDuidListPhoneNumber, msisdnList" + msisdnList, TAG);

        if (msisdnList == null) {
            FLog.i("getMsisdnDuidListPhoneNumber, wrong phoneNumberList", TAG);
            return null;
        }

        ArrayList<MsisdnDuid> retMsisdnDuidList = new ArrayList<MsisdnDuid>();

        for (String msisdn : msisdnList) {
            FLog.d("getMsisdnDuidListPhoneNumber, msisdn" + msisdn, TAG);
            long duid = getDuid(msisdn, checkOnTime, svcID);
            // Only 0 aborts the list. UNSUBSCRIBER entries are kept with duid -1, unlike in
            // getDuidList.
            if (duid == 0) {
                // find invalid user. return null since App will update userDB.
                FLog.i("getMsisdnDuidListPhoneNumber. can't find user", TAG);
                return null;
            } else if (duid < 0) {
                // find UNSUBSCRIBER user. send old msisdn.
                FLog.i("getMsisdnDuidListPhoneNumber. He might not be subscriber", TAG);
            }

            FLog.d("getMsisdnDuidListPhoneNumber, msisdn : " + msisdn + " duid : " + duid, TAG);
            MsisdnDuid msisdnDuid = new MsisdnDuid(msisdn, duid);
            retMsisdnDuidList.add(msisdnDuid);
        }

        return retMsisdnDuidList;
    }

    /**
     * Get mobile number list with Duid list.

     * @param maskingduidList ArrayList user's masking duid
     * @return ArrayList mobile number list
     */
    public ArrayList<MsisdnDuid> getMsisdnDuidList(ArrayList<Long> maskingduidList) {
        // Returns null for a null or empty input, or for any non-positive masked duid, dropping
        // entries already collected.
        if (maskingduidList == null || maskingduidList.size() == 0) {
            FLog.i("getMsisdnDuidList wrong duidList", TAG);
            return null;
        }

        ArrayList<MsisdnDuid> retList = null;
        for (long maskingduid : maskingduidList) {

            if (maskingduid > 0) {
                String msisdn = getMsisdn(maskingduid);

                FLog.i("getMsisdnDuidList maskingduid : " + maskingduid, TAG);

                // Entries with no stored msisdn are skipped, so if none resolve the result is null
                // rather than an empty list.
                if (!TextUtils.isEmpty(msisdn)) {
                    if (retList == null) {
                        retList = new ArrayList<MsisdnDuid>();
                    }
                    // The returned duid is unmasked, while the lookup used the masked value.
                    long duid = DuidMasker.unmaskingServiceId(maskingduid);
                    MsisdnDuid msisdnDuid = new MsisdnDuid(msisdn, duid);
                    retList.add(msisdnDuid);
                }
            } else {
                return null;
            }
        }
        return retList;
    }

    /**
     * Delete user form user DB with duid.

     * @param msisdn mobile number
     * @return int number of deleted rows
     */
    public int deleteMsisdn(String msisdn, int svcID) {

        // The duid is resolved without the freshness check. For an unavailable row the raw stored
        // duid is fetched, and 0 from either lookup is passed on as "0".
        long duid = getDuid(msisdn, false, svcID);
        if (duid == UNSUBSCRIBER) {
            duid = getStoredDuid(msisdn, svcID);
        }

        return deleteDuid(String.valueOf(duid), svcID);
    }

    public int deleteMsisdn(String msisdn, String maskingduid) {

       // The service id comes from the masked duid string instead of being passed in.
       int svcID  = (int) DuidMasker.getServiceId(maskingduid);

        long duid = getDuid(msisdn, false, svcID);
        if (duid == UNSUBSCRIBER) {
            duid = getStoredDuid(msisdn, svcID);
        }

        return deleteDuid(String.valueOf(duid), svcID);
    }

    /**
     * Ignores availability and freshness: searches memory, then the file, newest time first, and
     * returns the first unmasked duid for svcID, or 0.
     */
    private long getStoredDuid(String msisdn, int svcID) {
        String[] clmn = {DBHelper.DB_COLUMN_MASKINGDUID};
        String[] whereArgs = {String.valueOf(msisdn)};
        for (SQLiteDatabase db : new SQLiteDatabase[] {mInMemDb, mDb}) {
            Cursor cs = db.query(DBHelper.DB_TABLE_USER, clmn, DBHelper.DB_COLUMN_MSISDN + "=?", whereArgs, null, null, DBHelper.DB_COLUMN_UPDATETIME + " DESC ");
            if (cs == null) {
                continue;
            }
            try {
                // A fresh cursor sits before the first row, so moveToNext starts at row one.
                while (cs.moveToNext()) {
                    long tempDuid = cs.getLong(0);
                    if (svcID == (int) DuidMasker.getServiceId(tempDuid)) {
                        return DuidMasker.unmaskingServiceId(tempDuid);
                    }
                }
            } finally {
                cs.close();
            }
        }
        return 0;
    }

    public int deleteDuid(String duid, int svcID) {

        // The duid string is re-masked with svcID so it matches the stored primary key.
        String maskingduid = DuidMasker.maskingServiceId(duid, svcID);

        String[] whereArgs = {maskingduid};
        String where = DBHelper.DB_COLUMN_MASKINGDUID + "=?";
        mInMemDb.delete(DBHelper.DB_TABLE_USER, where, whereArgs);
        // The returned count is the file-table count, at most 1 since the key is unique; the
        // memory count is ignored.
        int result = mDb.delete(DBHelper.DB_TABLE_USER, where, whereArgs);
        FLog.i("deleteDuid result is" + result, TAG);

        return result;
    }

    /**
     * Takes an already masked value and deletes it from both databases without masking.
     */
    public int deleteMaskingDuid(String maskingduid){
        String where = DBHelper.DB_COLUMN_MASKINGDUID + "=?";

        mInMemDb.delete(DBHelper.DB_TABLE_USER, where, new String[]{maskingduid});
        int result = mDb.delete(DBHelper.DB_TABLE_USER, where, new String[]{maskingduid});
        FLog.i("deleteMaskingDuid result is" + result, TAG);

        return result;
    }
    
    public int deleteDuid(long duid, String maskingduid) {
        // Service id is read from the masked string and the plain duid is re-masked with it.
        int svcID = (int) DuidMasker.getServiceId(maskingduid);
        return deleteDuid(String.valueOf(duid), svcID);
    }

    /**
     * Get whether db is opened or not.

     * @return boolean true: opend, false: not open
     */
    public boolean isAvailable() {
        // True only when both databases are open; null fields after close() give false.
        boolean rtn = false;
        if(mInMemDb != null) {
          rtn = mInMemDb.isOpen();
        }

        if( true == rtn ) {
            rtn = false;
            if(mDb != null) {
              rtn = mDb.isOpen();
            }
        }

        return rtn;
    }

    /**
     * Clear db.
     */
    public void clearUserTable() {
        FLog.d("clearUserTable", TAG);
        // Both the file table and the rows cached in memory are cleared.
        mInMemDb.delete(DBHelper.DB_TABLE_USER, null, null);
        // Only the user table is emptied; other tables in the file database stay.
        mDb.delete(DBHelper.DB_TABLE_USER, null, null);
    }

}
