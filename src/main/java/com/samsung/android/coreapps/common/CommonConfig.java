/*
 * Holds app-wide constants for thread pools, size and time units, network ids, timeouts, retries,
 * upload buffering and cache sizes, and builds a user-agent string from device and package data.
 */
package com.samsung.android.coreapps.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class CommonConfig {
    
    private static final String TAG = CommonConfig.class.getSimpleName();
    
	// ThreadPool
    public static final Integer NETWORK_THREAD_POOL_SIZE = 8;
    public static final Integer NETWORK_THREAD_POOL_SIZE_FOR_BAD_NETWORK = 4;
    
    // Basic Unit
    public static final int ONE_KILO = 1 << 10;
    public static final int ONE_MEGA = 1 << 20;     // 16^5
    
    public static final int ONE_SECOND = 1000;
    public static final int ONE_MINUTE = 60 * ONE_SECOND;
    public static final int ONE_HOUR = 60 * ONE_MINUTE;
    /**
     * The product is computed in int and then widened to long; 86,400,000 ms still fits in int
     * range.
     */
    public static final long ONE_DAY = 24 * ONE_HOUR;
    
    // Network
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String EULA_APP_ID = "YOUR_EULA_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String SPP_ID = "YOUR_SPP_ID";
    public static final String CID = "YOUR_CID";
    public static final String GCM_ID = "YOUR_GCM_ID";

    public static final int TIME_OUT_30_SECONDS = 30 * ONE_SECOND; // msec
    public static final int TIME_OUT_15_SECONDS = 15 * ONE_SECOND; // msec
    public static final float BACKOFF_2X = 2f;
    public static final int RETRY_2_TIMES = 2;
    public static final int RETRY_1_TIME = 1;
    
    // File Upload
    public static final int HTTP_FILE_UPLOAD_BUFFER_SIZE = 4 * ONE_KILO;   // 4k
    // 1회 호출 할 때마다 progress 올리는 사이즈
    public static final int UPLOAD_PROGRESS_UNIT = 512 * ONE_KILO;   // 0.5m

    // ImageCache
    // Current Setting : 7M
    public static int IMAGECACHE_SIZE = 7 * ONE_MEGA;

    /**
     * Like IMAGECACHE_SIZE above, this field is not final and can be reassigned at run time.
     */
    public static int RSHARE_RECIPIENT_SIZE = 10;
    
    /**
     * Builds "MODEL; DISPLAY; package=version". If the package manager is null or the lookup
     * throws, versionName stays null and StringBuilder appends the text "null".
     */
    public static String getUserAgent() {
    	
    	// Assumes CommonApplication already holds a context, since it is used without a null
    	// check.
    	Context context = CommonApplication.getContext();
    	
    	String versionName = null;

        PackageManager pManager = context.getPackageManager();
        if (pManager != null) {
            PackageInfo pInfo;
            try {
                pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (NameNotFoundException nnfe) {
            	nnfe.printStackTrace();
            }
        }
        
        StringBuilder sb = new StringBuilder();
        // Build
        sb.append(android.os.Build.MODEL).append("; ");
        sb.append(android.os.Build.DISPLAY).append("; ");
        sb.append(context.getPackageName()).append("=").append(versionName);
    	
    	return sb.toString();
    }
}
