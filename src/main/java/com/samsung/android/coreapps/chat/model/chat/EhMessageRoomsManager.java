package com.samsung.android.coreapps.chat.model.chat;

import java.util.HashMap;

/**
 * Manages chat sessions per masking duid
 */
public class EhMessageRoomsManager {

    private static EhMessageRoomsManager sInstance = null;
    private final HashMap<String, EhMessageRooms> mSessionsMap;
    private EhMessageRoomsManager() {
        mSessionsMap = new HashMap<String, EhMessageRooms>();
    }
    
    /**
     * The instance is created lazily behind a double check on the class lock.
     */
    public static EhMessageRoomsManager getInstance() {
        if (null == sInstance) {
            synchronized (EhMessageRoomsManager.class) {
                if (null == sInstance) {
                    sInstance = new EhMessageRoomsManager();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Gets the chat sessions associated with specified masking duid. If there are no
     * sessions created yet, new sessions are created, registered and returned.
     * The new sessions are automatically registered in the map.
     * 
     * @param maskDuid masking duid
     * @return EhMessageRooms instance
     */
    public EhMessageRooms getSessions(String maskDuid) {
        // A miss creates an EhMessageRooms for maskDuid and stores it, so the result is never
        // null. HashMap accepts a null key, so a null maskDuid gets its own entry.
        EhMessageRooms session;
        // Creation and insertion happen under the class lock, the same lock getInstance() uses.
        synchronized (EhMessageRoomsManager.class) {
            session = mSessionsMap.get(maskDuid);
            if (null == session) {
                session = new EhMessageRooms(maskDuid);
                mSessionsMap.put(maskDuid, session);
            }
        }
        return session;
    }
}
