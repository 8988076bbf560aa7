/*
 * Holds process-wide static state: a Context stored by init, and three database handlers opened
 * from that context on first request and cached after that. Call init before any getter. Each
 * handler opens with whatever context is stored at its first request, and a later init call does
 * not reopen a handler that is already cached.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQuotaDbHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RSettingDbHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RShareDbHandler;

public class RShareApplication {
    private static Context mContext = null;
    private static RShareDbHandler mShareDbHandler = null;
    private static RQuotaDbHandler mQuotaDbHandler = null;
    private static RSettingDbHandler mSettingDbHandler = null;
    
    /**
     * RSHAREPROVIDER_AUTHORITY and RSHARE_AUTHORITY hold the same string as RShare.AUTHORITY, and
     * the quota and setting authorities add a suffix to it.
     */
    public final static String RSHAREPROVIDER_AUTHORITY = "com.samsung.android.coreapps.rshare";
    public final static String RQUOTA_AUTHORITY = "com.samsung.android.coreapps.rshare.quota";
    public final static String RSETTING_AUTHORITY = "com.samsung.android.coreapps.rshare.setting";
    public final static String RSHARE_AUTHORITY = "com.samsung.android.coreapps.rshare";
    
    public static void init(Context context) {
        mContext = context;
    }
    
    public static RShareDbHandler getRShareDbHandler() {
        if(mShareDbHandler == null) {
            mShareDbHandler = RShareDbHandler.open(mContext);
        }
        
        return mShareDbHandler;
    }
    
    public static RQuotaDbHandler getRQuotaDbHandler() {
        if(mQuotaDbHandler == null) {
            mQuotaDbHandler = RQuotaDbHandler.open(mContext);
        }
        
        return mQuotaDbHandler;
    }
    
    public static RSettingDbHandler getRSettingDbHandler() {
        if(mSettingDbHandler == null) {
            mSettingDbHandler = RSettingDbHandler.open(mContext);
        }
        
        return mSettingDbHandler;
    }
    
    public static Context getContext() {
        return mContext;
    }
}
