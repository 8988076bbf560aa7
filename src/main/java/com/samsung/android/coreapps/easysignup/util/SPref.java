/*
 * Lazily initialised singleton over the "self_upgrade_pref" SharedPreferences file, storing long
 * values such as the last update check time.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.coreapps.common.CommonApplication;

public class SPref {

    private static final String PREF_FILE = "self_upgrade_pref";

    public static final String PREF_KEY_LAST_UPDATE_CHECK_TIME = "spref_key_last_update_check_time";

    private static SPref sPref = new SPref();

    /**
     * Package-private static field, shared by the single instance, that backs every read and
     * write.
     */
    static Context sCtx = null;

    private void init(Context context) {
        sCtx = context;

    }

    public static SPref getInstance(){
        // Takes the application context only while sCtx is still null, so a context set earlier is
        // kept.
        if(sCtx == null){
            sPref.init(CommonApplication.getContext());
        }

        return sPref;
    }

    public void putLong(String key, Long value){
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        pref.edit().putLong(key, value).apply();

    }
    public Long getLong(String key,Long defValue){
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        // getLong takes a primitive default, so defValue is unboxed here and must be non-null.
        Long value = pref.getLong(key, defValue);

        return value;
    }

}
