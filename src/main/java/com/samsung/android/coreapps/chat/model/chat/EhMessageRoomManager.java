package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.coreapps.common.util.FLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages chat sessions
 */
public class EhMessageRoomManager {

    private static final String TAG = EhMessageRoomManager.class.getSimpleName();

    private static EhMessageRoomManager sInstance = null;

    public final ConcurrentHashMap<Long, EhMessageRoom> mSessionMap;
    private Handler mTcpChannelHandler = null;

    private EhMessageRoomManager() {
        mSessionMap = new ConcurrentHashMap<Long, EhMessageRoom>();

        // The handler is taken once from a new TcpChannelHandler, so every start() call passes the
        // channel manager this same handler.
        mTcpChannelHandler = new TcpChannelHandler().mTcpChannelHandler;
    }
    
    public static EhMessageRoomManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building a manager.
        if (null == sInstance) {
            synchronized (EhMessageRoomManager.class) {
                if (null == sInstance) {
                    sInstance = new EhMessageRoomManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the TCP channel for the given masking duid
     */
    public void start(String myMaskingDuid) {
        TcpChannelManager.getInstance().start(myMaskingDuid, mTcpChannelHandler);
    }

    /**
     * Just clear all sessions in memory
     */
    public void clearAllSession() {
        FLog.i("clearAllSession", TAG);
        mSessionMap.clear();
    }
    
    /**
     * Gets a chat session associated with specified chat set id. If there is no
     * session created yet, a new session is created, registered and returned.
     * The new session is automatically registered in the map.
     * 
     * @param chatsetId chat set id
     * @return EhMessageRoom instance
     */
    public EhMessageRoom getSession(Context context, long chatsetId) {
        // A miss creates and stores a room, so this never returns null for any chatsetId.
        EhMessageRoom session = mSessionMap.get(chatsetId);
        if (null == session) {
            session = new EhMessageRoom(context, chatsetId);
            EhMessageRoom existing = mSessionMap.putIfAbsent(chatsetId, session);
            if (existing != null) {
                session = existing;
            }
        }

        return session;
    }
    
    /**
     * Returns whether a chat session exists.
     * 
     * @param chatsetId chat set id
     * @return exist or not
     */
    public boolean isExistSession(long chatsetId) {
        return mSessionMap.containsKey(chatsetId);
    }
    
    /**
     * Gets active chat sessions
     */
    public ConcurrentHashMap<Long, EhMessageRoom> getSessionMap() {
        // This is the live map, not a copy, so changes through it change this manager's sessions.
        return mSessionMap;
    }
    
    /**
     * Updates the chat session ids
     */
    public void update(long oldChatsetId, long newChatsetId) {
        FLog.i("update. from " + oldChatsetId + " to " + newChatsetId, TAG);
        // The room object itself is moved to the new key. A room already stored under newChatsetId
        // is replaced. If oldChatsetId has no room, nothing is stored.
        EhMessageRoom session = mSessionMap.remove(oldChatsetId);
        // ConcurrentHashMap does not accept null values
        if (session != null) {
            mSessionMap.put(newChatsetId, session);
        }
    }
    
    /**
     * Clears the allow-chat flag of every session
     */
    public void clearAllowChat() {
    	FLog.i("clearAllowChat", TAG);
    	
    	// An empty map only produces an error log. No room is touched.
    	if (mSessionMap != null && mSessionMap.size() > 0) {
    		FLog.i("clearAllowChat. session count : " + mSessionMap.size(), TAG);
    		
    		// ConcurrentHashMap iteration does not throw on concurrent changes. A room added
    		// during the loop may or may not have its flag cleared.
    		for (Map.Entry<Long, EhMessageRoom> entry : mSessionMap.entrySet()) {
    			EhMessageRoom session = entry.getValue();
				if (session != null) {
					session.setFlagAllowChat(false);
				}
			}
    	} else {
    		FLog.e("clearAllowChat. mSessionMap not available", TAG);
    	}
    }

}
