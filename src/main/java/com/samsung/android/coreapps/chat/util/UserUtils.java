/*
 * Maps chat users between phone numbers and duids for a given service id, and checks push payloads
 * for a non-zero service id. Both lookups try local sources before the server: getDuidList asks
 * the contact agent, then the user DB, then a server task, while getMsisdnList asks the DB, then
 * the contact agent for the ids still missing, then a server task. Whatever the contact agent
 * finds is written into the user DB through updateUserDB. A lookup counts as complete only when
 * the result size equals the input size; otherwise a server request is made if a StateHandler is
 * given, and the partial result, possibly null, is returned.
 */
package com.samsung.android.coreapps.chat.util;

import android.content.Context;

import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.model.chat.GetDuidTask;
import com.samsung.android.coreapps.chat.model.chat.GetMsisdnTask;
import com.samsung.android.coreapps.chat.model.chat.PushEntry;
import com.samsung.android.coreapps.chat.model.contact.CAgentUtil;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

public class UserUtils {
	private static String TAG = UserUtils.class.getSimpleName();
	/**
	 * determine that push msg is using chatagent or not.
	 * if is, add pref and return true.
	 * @param appData
	 * @return boolean is Using ChatAgent 
	 */
	public static boolean isUsingChatAgent(String appData) {
		// Stays false unless appData parses to a PushEntry whose duid carries a non-zero service
		// id; null appData or a failed parse only logs.
		boolean isUsingChatagent = false;
		if( appData == null) {
			FLog.i("isUsingChatAgent. appData is null.", TAG);
		} else {
			PushEntry entry = PushEntry.parse(appData);
			if( entry == null ) {
				FLog.i("isUsingChatAgent. pushEntry is null.", TAG);
			} else {
				final String checkduid = entry.duid;
				// a non-zero service id in the duid means chatagent is used
				int svcID = (int)DuidMasker.getServiceId(checkduid);
				if(svcID != 0) {
					FLog.i("isUsingChatAgent. this is using chatagent. svcID : " + svcID, TAG);
					// Every true result also records the service id through Pref, so this check
					// has a side effect.
					Pref.add(svcID);
					isUsingChatagent = true;
				} else {
					FLog.i("isUsingChatAgent. this is not using chatagent.", TAG);
				}
			}
		}
		return isUsingChatagent;
	}
	
	/**
	 * get duid list from msisdn list
	 */
	public static ArrayList<Long> getDuidList(Context context, DBHandler dbHandler, ArrayList<String> phoneNumberList, StateHandler stHandler, int svcID) {
	    
	    // Null or empty input and a converted list of the wrong size all return null, not an empty
	    // list, so callers must null-check.
	    if( phoneNumberList == null ) {
	        FLog.i("getDuidList. Invalid phoneNumberList.", TAG);
	        return null;
	    }
	    
	    final int pnListSize = phoneNumberList.size();
	    FLog.i("getDuidList. phoneNumberList.size: " + pnListSize, TAG);

	    if( pnListSize == 0 ) {
	        return null;
	    }
	    
        // The later completeness checks compare counts only, so the converted list must keep one
        // msisdn per input number.
        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
        if(msisdnList == null || msisdnList.size() != pnListSize ) {
            FLog.i("getDuidList. Invalid msisdnList.", TAG);
            return null;
        }
                
	    //find in contact 
        ArrayList<Long> duidListFromContact = new ArrayList<Long>();
        ArrayList<UserEntry> uEntrys = null; 
        
	    // Each contact entry is stored in the user DB and its duid is collected. With 3 numbers
	    // and 2 entries found, those 2 duids are not returned and the search falls through to the
	    // DB.
	    uEntrys = CAgentUtil.getUserEntryListFromPhoneNumberList(context, msisdnList, svcID);
        if(uEntrys != null) {
            for(UserEntry uEntry : uEntrys) {
                dbHandler.updateUserDB(uEntry, svcID);
                duidListFromContact.add(uEntry.duid);
            }
            if( pnListSize == duidListFromContact.size()) {
                FLog.i("getDuidList. find all data from contact Duid: " + duidListFromContact.toString(), TAG);
                return duidListFromContact;
            } else {
                FLog.i("getDuidList. find not all data from contact Duid: " + duidListFromContact.toString(), TAG);
            }
        }
        
        ArrayList<Long> duidListFromDB = null;
        // find in DB
        if( stHandler != null ) {
            // The boolean passed to the DB is true exactly when a StateHandler was given.
            duidListFromDB = dbHandler.getDuidList(msisdnList, true, svcID);
        } else {
            duidListFromDB = dbHandler.getDuidList(msisdnList, false, svcID);
        }
        
        if(duidListFromDB != null) {
            if( pnListSize == duidListFromDB.size() ) {
                FLog.i("getDuidList. find all data from user DB" + duidListFromDB.toString(),TAG);
                return duidListFromDB;
            } else {
                FLog.i("getDuidList. find not all data from user DB" + duidListFromDB.toString(),TAG);
            }
        }

        // With a StateHandler, GetDuidTask is given the original phone numbers, not the msisdns,
        // and the partial DB list or null is still returned.
        if( stHandler != null && (duidListFromDB == null ||duidListFromDB.size() != pnListSize ) )  {
            FLog.i("getDuidList. Request duidList to server.", TAG);
            final GetDuidTask duidTask = new GetDuidTask(phoneNumberList, stHandler, svcID); 
            duidTask.run();
        }

        return duidListFromDB;
	}
	
	/**
	 * Returns null on null or empty input. Otherwise the list is ordered by lookup stage, DB hits
	 * first and then contact hits, not by the order of duidList.
	 */
	public static ArrayList<String> getMsisdnList(Context context, DBHandler dbHandler, ArrayList<Long> duidList, 
			StateHandler stHandler, int svcID, String checkduid) {
		ArrayList<String> msisdnList = null;
		
		 if( duidList == null || duidList.size() == 0 ) {
		     FLog.i("getMsisdnList. Invalid duidList.", TAG);
		     return msisdnList;
		 }

		 ArrayList<Long> duidForCheckCache = new ArrayList<Long>();
		 ArrayList<Long> duidForRequestList = null;
		
		 for( long duid : duidList ) {
		     // Only the DB lookup uses ids masked with svcID; the later steps use the unmasked
		     // input ids.
		     duidForCheckCache.add(DuidMasker.maskingServiceId(duid, svcID));
		}

		 FLog.i("getMsisdnList. duidList: " + duidList.toString(), TAG);


		ArrayList<MsisdnDuid> msisdnDuids = dbHandler.getMsisdnDuidList(duidForCheckCache);
        if(msisdnDuids != null) {
            for( MsisdnDuid md : msisdnDuids) {
                if(msisdnList == null) {
                    msisdnList = new ArrayList<String>();
                }
                msisdnList.add(md.msisdn);
            }
            if(msisdnDuids.size() == duidList.size()) {
                FLog.i("getMsisdnList. find them in DB", TAG);
                if(msisdnList != null) {
                    FLog.d("msisdnList: " + msisdnList.toString(), TAG);
                }
                return msisdnList;
            } 

            // Collects each input duid that matches no returned chatid; only these go to the
            // contact agent.
            for(long duid : duidList ) {
                boolean isFind = false;
                for( MsisdnDuid md : msisdnDuids) {
                    if(md.chatid == duid) {
                        isFind = true;
                    }
                }
                if(!isFind) {
                    if(duidForRequestList == null ){
                        duidForRequestList = new ArrayList<Long>();
                    }
                    duidForRequestList.add(duid);
                }
            }
        }
        // If the DB returned null, or every duid matched a row, the whole input list is sent.
        // Example: 4 duids with 1 DB hit send the other 3.
        if(duidForRequestList == null ) {
            duidForRequestList = duidList;
        }
        
        // find in contact
        ArrayList<MsisdnDuid> mdList = CAgentUtil.getMsisdnDuidListFromDuidList(context, duidForRequestList, svcID);
        if( mdList != null) {
            for(MsisdnDuid md : mdList) {
                if(msisdnList == null){
                    msisdnList = new ArrayList<String>();
                }
                msisdnList.add(md.msisdn);
                // Each contact hit is stored in the user DB as a UserEntry with the flag set to
                // true.
                UserEntry uEntry = new UserEntry(md.msisdn, md.chatid, true);
                dbHandler.updateUserDB(uEntry, svcID);
            }
            // Compared against the requested subset: in the example, 3 contact hits give 4 msisdns
            // in total.
            if( mdList.size() == duidForRequestList.size()) {
                FLog.i("getMsisdnList. find them in contact", TAG);
                if( msisdnList != null) {
	                FLog.d("msisdnList: " + msisdnList.toString(), TAG);
                }
                return msisdnList;
            } 
        } 
        
        // get from server request
        if( stHandler != null && (msisdnList == null || msisdnList.size() != duidList.size())) {
	        FLog.i("getMsisdnList. Request duidList to server.", TAG);
	        new GetMsisdnTask(context, duidList, checkduid, stHandler, svcID).start();
        }
        return msisdnList;
	}
}
