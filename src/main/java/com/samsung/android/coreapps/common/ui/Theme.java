/*
 * Maps an abstract theme type code and an API level to a concrete style resource and applies it to
 * an Activity or a Service. It also reads another package's manifest theme to learn whether an
 * activity is full screen or whether a text color is dark. An instance weakly holds the one
 * context passed to its constructor. setActivityTheme pairs with the Activity constructor and
 * setServiceTheme with the Service one: each clamps the API level, calls the matching private
 * lookup, stores the style in mTheme for getActivityTheme, then calls setTheme on the context. The
 * attribute queries resolve a theme through PackageManager, read it via a fresh Theme, and recycle
 * the TypedArray in finally.
 */
package com.samsung.android.coreapps.common.ui;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.R;
import com.samsung.android.coreapps.common.util.CommonLog;

import java.lang.ref.WeakReference;

/**
 * Each instance serves one context, and its only mutable state is that weak reference and mTheme.
 * Lookups are recomputed on every call, so Build.MODEL and the Activity's component class name are
 * read afresh each time rather than cached.
 */
class Theme {

    private static final String TAG = "Theme";

    /**
     * Type codes accepted by setActivityTheme and setServiceTheme. All are positive, because codes
     * at or below INIT_VALUE are refused before any lookup. Pairs that share a case label, such as
     * THEME_DEVICE_NOTITLE and THEME_DEVICE_NO_ACTIONBAR, always resolve to the same style.
     */
    public static final int THEME_DEVICE = 1;
    public static final int THEME_DEVICE_TRANS = 2;
    public static final int THEME_DEVICE_DIALOG = 3;
    public static final int THEME_DEVICE_DIALOG_NOTITLE = 4;
    public static final int THEME_DEVICE_NOTITLE = 5;
    public static final int THEME_DEVICE_NOTITLE_TRANS = 6;
    public static final int THEME_DEVICE_NO_ACTIONBAR = 7;
    public static final int THEME_WHITE = 8;
    public static final int THEME_WHITE_DIALOG = 9;
    public static final int THEME_WHITE_DIALOG_NOTITLE = 10;
    public static final int THEME_WHITE_NOTITLE = 11;
    public static final int THEME_WHITE_NO_ACTIONBAR = 12;
    public static final int THEME_BLACK = 13;
    public static final int THEME_BLACK_DIALOG = 14;
    public static final int THEME_BLACK_DIALOG_NOTITLE = 15;
    public static final int THEME_BLACK_NOTITLE = 16;
    public static final int THEME_BLACK_NO_ACTIONBAR = 17;

    public static final int THEME_PLATFORM_MAX = android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar;
    public static final int THEME_PLATFORM_MIN = android.R.style.Theme_Black;

    /**
     * The constants are defined original android SDK Package.
     */
    public static final int ECLAIR = 7;
    /**
     * The lookups split API levels into three bands: up to GINGER (10), 11 through HONEYCOMB (13),
     * and ICS (14) or above. For example, level 12 lands in the middle band, and FROYO (8) lands
     * in the first band together with 9 and 10.
     */
    public static final int FROYO = 8;
    public static final int GINGER = 10;
    public static final int HONEYCOMB = 13;
    public static final int ICS = 14;
    public static final int JELLYBEAN = 16;

    /**
     * INVALID_VALUE (-1) is the lookups' "no style found" result and mTheme's starting value.
     * INIT_VALUE (0) is the bound at or below which a theme type code is rejected.
     */
    public static final int INVALID_VALUE = -1;
    public static final int INIT_VALUE = 0;

    /**
     * Build.MODEL is compared with these two strings by exact, case-sensitive equality. On ICS and
     * above, a match swaps white theme types for their non-Light or library black style.
     */
    public static final String SHV_E150S = "SHV-E150S";
    public static final String GT_P6800 = "GT-6800";
    public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";

    /**
     * Only the reference matching the constructor used is set; the other stays null. Because the
     * context is held weakly, it can be collected while this object lives, so each method re-reads
     * get() and backs out when it yields null.
     */
    private WeakReference<Activity> mActivityReference = null;
    private WeakReference<Service> mServiceReference = null;

    /**
     * Written by both set methods as soon as a lookup succeeds, and read back by getActivityTheme.
     * It is INVALID_VALUE until then.
     */
    int mTheme = INVALID_VALUE;

    /** Constructor **/
    public Theme(Activity _Activity) {
        // The Activity constructor leaves mServiceReference null, so only the Activity-side lookup
        // and setActivityTheme have a context to work with.
        mActivityReference = new WeakReference<Activity>(_Activity);
    }

    /** Constructor for Setting Theme in Service Context **/
    public Theme(Service _Service) {
        // The Service constructor leaves mActivityReference null. setActivityTheme and the
        // Activity-side lookup dereference that field directly, so they are for Activity-built
        // instances only.
        mServiceReference = new WeakReference<Service>(_Service);
    }

    /**
     * Get theme ID for product (SDK Version) This function is called from
     * setActivityTheme function.
     *
     * @param aThemeType
     * @param aApi
     * @return Theme ID for product (SDK Version)
     */
    private int getPlatformThemeForActivity(int aThemeType, int aApi) {
        // ret remains INVALID_VALUE when the Activity has been collected, when aThemeType matches
        // no case, or when Build.MODEL is null in the white dialog and white no-title cases.
        // setActivityTheme treats each of these as a failure.
        int ret = INVALID_VALUE;
        Activity activity = mActivityReference.get();
        if (activity != null) {
            // Every case tests aApi against the same three bands. Since "<= GINGER", "<=
            // HONEYCOMB" and ">= ICS" together cover every int, each matched case assigns ret,
            // except where the choice also depends on Build.MODEL.
            switch (aThemeType) {
                case THEME_BLACK:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Black;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo;
                    } else if (aApi >= ICS) {
                        // On ICS and above, the Activity's own class name decides the style.
                        // RelayActivity gets a device-default dialog without action bar,
                        // WebContentView gets the device-default style without action bar, and any
                        // other class gets the library's Theme_ICS_Black.
                        if (activity.getComponentName().getClassName()
                                .equals("com.samsung.android.coreapps.easysignup.ui.RelayActivity")) {
                            ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                        } else if (activity.getComponentName().getClassName()
                                .equals("com.samsung.android.coreapps.easysignup.ui.WebContentView"))
                            ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                        else {
                            ret = R.style.Theme_ICS_Black;
                        }

                    }
                    break;
                // THEME_BLACK_DIALOG resolves exactly like THEME_DEVICE_DIALOG. In the oldest band
                // every dialog type, white ones included, falls back to the framework
                // Theme_Dialog.
                case THEME_BLACK_DIALOG:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog;
                    }
                    break;
                case THEME_BLACK_DIALOG_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                    }
                    break;
                case THEME_BLACK_NO_ACTIONBAR:
                case THEME_BLACK_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Black_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                    }
                    break;
                // On ICS and above, THEME_DEVICE resolves to the library's Theme_ICS_Black, the
                // same style THEME_BLACK gives most activities, rather than a framework
                // device-default style.
                case THEME_DEVICE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo;
                    } else if (aApi >= ICS) {
                        ret = R.style.Theme_ICS_Black;
                    }
                    break;
                case THEME_DEVICE_DIALOG:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog;
                    }
                    break;
                case THEME_DEVICE_DIALOG_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                    }
                    break;
                case THEME_DEVICE_NOTITLE:
                case THEME_DEVICE_NO_ACTIONBAR:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                    }
                    break;
                // The translucent types map to Translucent styles only in the oldest band. From
                // the HONEYCOMB band on they map to Wallpaper styles instead.
                case THEME_DEVICE_NOTITLE_TRANS:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Translucent_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Wallpaper_NoTitleBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar;
                    }
                    break;
                case THEME_DEVICE_TRANS:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Translucent;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Wallpaper;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Wallpaper;
                    }
                    break;
                case THEME_WHITE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Light;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light;
                    } else if (aApi >= ICS) {
                        // The model check runs before the class-name checks. On a listed model,
                        // every Activity, including RelayActivity and WebContentView, therefore
                        // gets Theme_ICS_Black. A null model is not a match and falls through to
                        // the class-name checks.
                        String modelName = Build.MODEL;
                        if (modelName != null && (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800))) {
                            ret = R.style.Theme_ICS_Black;
                        } else {
                            if (activity.getComponentName().getClassName()
                                    .equals("com.samsung.android.coreapps.easysignup.ui.RelayActivity")) {
                                // RelayActivity gets the library's Theme_DimTransparent here,
                                // although under THEME_BLACK it gets a framework dialog style.
                                ret = R.style.Theme_DimTransparent;
                            } else if (activity.getComponentName().getClassName()
                                    .equals("com.samsung.android.coreapps.easysignup.ui.WebContentView")) {
                                // CommonFeature.IS_EULA chooses between the library's
                                // Theme_EulaTnc and the framework light no-action-bar style for
                                // WebContentView only. Other activities fall to Theme_ICS_White.
                                if (CommonFeature.IS_EULA) {
                                    ret = R.style.Theme_EulaTnc;
                                } else
                                    ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                            } else
                                ret = R.style.Theme_ICS_White;
                        }
                    }
                    break;
                case THEME_WHITE_DIALOG:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light_Dialog;
                    } else if (aApi >= ICS) {
                        // Unlike THEME_WHITE, a null Build.MODEL here assigns nothing. ret stays
                        // INVALID_VALUE and setActivityTheme returns false.
                        String modelName = Build.MODEL;
                        if (modelName != null) {
                            if (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800)) {
                                ret = android.R.style.Theme_DeviceDefault_Dialog;
                            } else {
                                ret = android.R.style.Theme_DeviceDefault_Light_Dialog;
                            }
                        }
                    }
                    break;
                case THEME_WHITE_DIALOG_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                    } else if (aApi >= ICS) {
                        String modelName = Build.MODEL;
                        if (modelName != null) {
                            // A listed model gets the dark device-default dialog without action
                            // bar instead of the Light one.
                            if (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800)) {
                                ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                            } else {
                                ret = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
                            }
                        }
                    }
                    break;
                case THEME_WHITE_NO_ACTIONBAR:
                case THEME_WHITE_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Light_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light_NoActionBar;
                    } else if (aApi >= ICS) {
                        // On ICS and above, a listed model gets the dark no-action-bar style, any
                        // other non-null model gets the Light one, and a null model leaves ret at
                        // INVALID_VALUE.
                        String modelName = Build.MODEL;
                        if (modelName != null) {
                            if (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800)) {
                                ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                            } else {
                                ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                            }
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    /**
     * Get theme ID for product (SDK Version) This function is called from
     * setServiceTheme function.
     *
     * @param aThemeType
     * @param aApi
     * @return Theme ID for product (SDK Version)
     */
    private int getPlatformThemeForService(int aThemeType, int aApi) {
        // Matches getPlatformThemeForActivity case for case, except THEME_BLACK and THEME_WHITE on
        // ICS and above, where no class-name checks are made. mServiceReference is dereferenced
        // directly, so this lookup is for Service-built instances.
        int ret = INVALID_VALUE;
        Service _Service = mServiceReference.get();
        if (_Service != null) {
            switch (aThemeType) {
                case THEME_BLACK:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Black;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo;
                    } else if (aApi >= ICS) {
                        // On ICS and above, every Service gets the library's Theme_ICS_Black for
                        // THEME_BLACK.
                        ret = R.style.Theme_ICS_Black;
                    }
                    break;
                case THEME_BLACK_DIALOG:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog;
                    }
                    break;
                case THEME_BLACK_DIALOG_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                    }
                    break;
                case THEME_BLACK_NO_ACTIONBAR:
                case THEME_BLACK_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Black_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                    }
                    break;
                case THEME_DEVICE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo;
                    } else if (aApi >= ICS) {
                        ret = R.style.Theme_ICS_Black;
                    }
                    break;
                case THEME_DEVICE_DIALOG:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog;
                    }
                    break;
                case THEME_DEVICE_DIALOG_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                    }
                    break;
                case THEME_DEVICE_NOTITLE:
                case THEME_DEVICE_NO_ACTIONBAR:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_NoActionBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                    }
                    break;
                case THEME_DEVICE_NOTITLE_TRANS:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Translucent_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Wallpaper_NoTitleBar;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar;
                    }
                    break;
                case THEME_DEVICE_TRANS:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Translucent;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Wallpaper;
                    } else if (aApi >= ICS) {
                        ret = android.R.style.Theme_DeviceDefault_Wallpaper;
                    }
                    break;
                case THEME_WHITE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Light;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light;
                    } else if (aApi >= ICS) {
                        // On ICS and above, a listed model gets Theme_ICS_Black. Any other model,
                        // including a null one, gets the library's ThemeWhiteDevice.
                        String modelName = Build.MODEL;
                        if (modelName != null && (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800))) {
                            ret = R.style.Theme_ICS_Black;
                        } else {
                            ret = R.style.ThemeWhiteDevice;
                        }
                    }
                    break;
                case THEME_WHITE_DIALOG:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light_Dialog;
                    } else if (aApi >= ICS) {
                        // As on the Activity side, a null Build.MODEL leaves ret at INVALID_VALUE
                        // for the white dialog, white dialog no-title and white no-title types.
                        String modelName = Build.MODEL;
                        if (modelName != null) {
                            if (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800)) {
                                ret = android.R.style.Theme_DeviceDefault_Dialog;
                            } else {
                                ret = android.R.style.Theme_DeviceDefault_Light_Dialog;
                            }
                        }
                    }
                    break;
                case THEME_WHITE_DIALOG_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Dialog;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                    } else if (aApi >= ICS) {
                        String modelName = Build.MODEL;
                        if (modelName != null) {
                            if (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800)) {
                                ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                            } else {
                                ret = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
                            }
                        }
                    }
                    break;
                case THEME_WHITE_NO_ACTIONBAR:
                case THEME_WHITE_NOTITLE:
                    if (aApi <= GINGER) {
                        ret = android.R.style.Theme_Light_NoTitleBar;
                    } else if (aApi <= HONEYCOMB) {
                        ret = android.R.style.Theme_Holo_Light_NoActionBar;
                    } else if (aApi >= ICS) {
                        String modelName = Build.MODEL;
                        if (modelName != null) {
                            if (modelName.equals(SHV_E150S) || modelName.equals(GT_P6800)) {
                                ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                            } else {
                                ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                            }
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    /**
     * Return theme resource ID that set by setActivityTheme or setServiceTheme
     *
     * @return Theme resource ID
     */
    public int getActivityTheme() {
        // Returns INVALID_VALUE (-1) until a set call finds a style. mTheme is assigned before the
        // context null check, so it can hold a style even when that set call returned false. It
        // also reports setServiceTheme's result.
        return mTheme;
    }

    /**
     * Takes red, green and blue by shifting and masking, so the alpha byte is dropped even when
     * the int is negative, then compares their integer mean with 128. Example: 0xFF7F8080 gives
     * 127, 128, 128, sum 383, mean 127, so dark. 0xFF808080 gives mean 128, so not dark.
     */
    private boolean isDarTextColor(int argbColor) {
        int r = (argbColor >> 16) & 0xFF;
        int g = (argbColor >> 8) & 0xFF;
        int b = argbColor & 0xFF;
        CommonLog.i("isDarkTextColor : " + argbColor + " / " + Integer.toHexString(argbColor)
                + " / " + r + ", " + g + ", " + b, TAG);
        return ((r + g + b) / 3) < 128;
    }

    /**
     * Reads android:windowFullscreen from the manifest theme of the activity named by pkgName,
     * resolved in that activity's own application resources. It returns false for a null name, a
     * collected Activity, an activity with no theme, or any exception, which is logged and
     * swallowed.
     */
    public boolean isCallingActivityFullScreen(ComponentName pkgName) {
        if (pkgName == null) {
            CommonLog.w("Theme::getTheme::pkgName is null", TAG);
            return false;
        }
        boolean ret = false;
        TypedArray a = null;
        try {
            // On a Service-built instance mActivityReference is null. The resulting exception is
            // caught by the Exception handler below, so the method returns false.
            Activity activity = mActivityReference.get();
            if (activity == null)
                return false;
            PackageManager pm = activity.getPackageManager();
            if (pm == null)
                return false;
            // An uninstalled package or an unknown activity makes this throw
            // NameNotFoundException, which the catch turns into false.
            ActivityInfo pkgInfo = pm.getActivityInfo(pkgName, 0);
            if (pkgInfo == null) {
                CommonLog.w("Theme::getTheme::pkgInfo is null", TAG);
                return false;
            }
            int theme = pkgInfo.theme;
            CommonLog.e("calling activity theme : " + theme, TAG);
            // ActivityInfo.theme is 0 when the activity declares no theme of its own. The
            // application-level theme is not consulted, so such activities report false.
            if (theme <= 0)
                return false;
            // The theme id belongs to the target package's resource table, so it must be resolved
            // through that package's Resources, not this app's.
            Resources res = pm.getResourcesForApplication(pkgName.getPackageName());
            String themeName = res.getResourceEntryName(theme);
            CommonLog.e("calling activity theme : " + themeName, TAG);
            // A fresh Theme starts with no style applied, so obtainStyledAttributes with the style
            // id reads windowFullscreen only from that style and its parents.
            a = res
                    .newTheme()
                    .
                    obtainStyledAttributes(theme,
                            new int[] {
                                android.R.attr.windowFullscreen
                            });
            if (a == null)
                return false;
            // getResourceId yields an id only when the attribute is a resource reference.
            // Otherwise it yields 0 and the literal value is read from the array instead.
            int fullScreenId = a.getResourceId(0, 0);
            ret = fullScreenId != 0 ? res.getBoolean(fullScreenId) : a.getBoolean(0, false);
            CommonLog.e("is calling activity full screen? : " + ret, TAG);
        } catch (Exception e) {
            CommonLog.w("Theme::getTheme::Exception," + pkgName.getPackageName(), TAG);
        } finally {
            // Recycling in finally covers every path after the array is obtained, including the
            // early return and any caught exception.
            if (a != null)
                a.recycle();
        }
        return ret;
    }

    /**
     * Return true when the secondary text color of the given package's
     * application theme is dark. <br>
     * The darkness check is the average of the red, green and blue
     * components being below 128; alpha is ignored.
     */
    public boolean isSettingsTextColorDark(String pkgName) {
        // Both null and empty names are rejected before any package lookup.
        if (pkgName == null || TextUtils.isEmpty(pkgName)) {
            CommonLog.w("Theme::getTheme::pkgName is null", TAG);
            return false;
        }
        Activity activity = null;
        Service service = null;
        boolean isActivity = false;
        boolean ret = false;
        TypedArray a = null;
        try {
            // The Activity reference is tried first. If this instance was built with an Activity
            // that has since been collected, the Service branch is skipped and the next check
            // returns false.
            if (mActivityReference != null) {
                activity = mActivityReference.get();
                if (activity != null)
                    isActivity = true;
            } else if (mServiceReference != null) {
                service = mServiceReference.get();
                if (service != null)
                    isActivity = false;
            }
            if (activity == null && service == null)
                return false;
            // isActivity is true only when a live Activity was found. Otherwise the check above
            // guarantees a live Service.
            PackageManager pm = (isActivity ? activity.getPackageManager() : service
                    .getPackageManager());
            // A package that is not installed throws NameNotFoundException, which is caught below
            // and leaves ret false.
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
            if (pkgInfo == null) {
                CommonLog.w("Theme::getTheme::pkgInfo is null", TAG);
                return false;
            }
            // Uses the application-level theme from the package's manifest, not any activity's
            // theme. A value of 0 means no theme is declared, and the method returns false.
            int theme = pkgInfo.applicationInfo.theme;
            CommonLog.e("settings theme : " + theme, TAG);
            if (theme <= 0)
                return false;
            Resources res = pm.getResourcesForApplication(pkgName);
            String themeName = res.getResourceEntryName(theme);
            CommonLog.e("settings theme : " + themeName, TAG);
            // Index 0 of the array is textColorSecondary and index 1 is windowBackground. The
            // getResourceId calls below rely on this order.
            a = res
                    .newTheme()
                    .
                    obtainStyledAttributes(theme,
                            new int[] {
                                android.R.attr.textColorSecondary, android.R.attr.windowBackground
                            });
            if (a == null)
                return false;
            // When the attribute refers to a color state list, Resources.getColor returns that
            // list's default color, which is then tested.
            int textColorId = a.getResourceId(0, 0); // textColor
            // This throws Resources.NotFoundException if the attribute is not a color reference.
            // That exception is caught below and leaves ret false.
            int textColor = res.getColor(textColorId);
            // windowBackground is read only so its entry name can be logged; it does not affect
            // the result.
            int windowBackgroundId = a.getResourceId(1, 0); // window background
            String resName = windowBackgroundId != 0 ? res.getResourceEntryName(windowBackgroundId) : null;
            CommonLog.i("settings text color : " + Integer.toHexString(textColor), TAG);
            CommonLog.i("settings theme bg : " + resName, TAG);
            // The answer comes only from the secondary text color's brightness, with the
            // mean-below-128 rule of isDarTextColor.
            ret = isDarTextColor(textColor);
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.w("Theme::getTheme::NameNotFoundException," + pkgName, TAG);
        } catch (Resources.NotFoundException e) {
            CommonLog.w("Theme::getTheme::NotFoundException," + pkgName, TAG);
        } finally {
            if (a != null)
                a.recycle();
        }
        return ret;
    }

    /**
     * Initialize the Theme.<br>
     * @param _ThemeType Theme type. This constants to pass to the _ThemeType
     *            parameter.<br>
     *            These constants are defined in this class.<br>
     *            THEME_DEVICE: device default theme <br>
     *            THEME_DEVICE_TRANS: device a theme of transparency <br>
     *            THEME_DEVICE_DIALOG: device dialog <br>
     *            THEME_DEVICE_DIALOG_NOTITLE: device a dialog of NO ACTIONBAR <br>
     *            THEME_DEVICE_NOTITLE: device a theme of NO TITLEBAR <br>
     *            THEME_DEVICE_NOTITLE_TRANS: device a theme of transparency and
     *            NO TITLE BAR <br>
     *            THEME_WHITE: white theme <br>
     *            THEME_WHITE_DIALOG: white dialog <br>
     *            THEME_WHITE_DIALOG_NOTITLE: white a dialog of NO ACTIONBAR <br>
     *            THEME_WHITE_NOTITLE: white a theme of NO TITLEBAR <br>
     * @param _Api API level from ECLAIR=7 to ICS=14; other values use the
     *            running SDK level <br>
     * @return true : Setting was successful false : Setting failed
     */
    public boolean setActivityTheme(int _ThemeType, int _Api) {
        boolean ret = false;
        // Type codes 0 and below are refused here without a lookup. Positive codes that match no
        // case fall through the lookup's switch and are refused at the INVALID_VALUE check
        // instead.
        if (_ThemeType <= INIT_VALUE) {
            CommonLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType, TAG);
        } else {
            // Levels outside 7 to 14 are replaced by the running SDK level. For example, passing 0
            // or 21 on a device running level 23 looks up with 23 and takes the ICS-and-above
            // branches. Passing 9 keeps 9 and takes the oldest branches.
            if (_Api < ECLAIR || _Api > ICS) {
                _Api = android.os.Build.VERSION.SDK_INT;
            }

            int aTheme = getPlatformThemeForActivity(_ThemeType, _Api);
            if (aTheme == INVALID_VALUE) {
                CommonLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType + "Api :" + _Api, TAG);
            } else {
                // mTheme is updated before the context check. A collected Activity therefore
                // leaves getActivityTheme reporting this style while the method returns false.
                mTheme = aTheme;
                Activity context = mActivityReference.get();
                if (context == null) {
                    return ret;
                } else {
                    // The platform applies setTheme only to views created after it, so this call
                    // must come before the Activity inflates its content.
                    context.setTheme(aTheme);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Initialize the Theme, only for setting Theme in Service Context.<br>
     * @param _ThemeType Theme type. These constants to pass to the
     *            _ThemeType parameter.<br>
     *            These constants are defined in this class.<br>
     *            THEME_DEVICE: device default theme <br>
     *            THEME_DEVICE_TRANS: device a theme of transparency <br>
     *            THEME_DEVICE_DIALOG: device dialog <br>
     *            THEME_DEVICE_DIALOG_NOTITLE: device a dialog of NO ACTIONBAR <br>
     *            THEME_DEVICE_NOTITLE: device a theme of NO TITLEBAR <br>
     *            THEME_DEVICE_NOTITLE_TRANS: device a theme of transparency and
     *            NO TITLE BAR <br>
     *            THEME_WHITE: white theme <br>
     *            THEME_WHITE_DIALOG: white dialog <br>
     *            THEME_WHITE_DIALOG_NOTITLE: white a dialog of NO ACTIONBAR <br>
     *            THEME_WHITE_NOTITLE: white a theme of NO TITLEBAR <br>
     * @param _Api API level from ECLAIR=7 to ICS=14; other values use the
     *            running SDK level <br>
     * @return true : Setting was successful false : Setting failed
     */
    public boolean setServiceTheme(int _ThemeType, int _Api) {
        // Same flow as setActivityTheme, but looked up with getPlatformThemeForService and applied
        // to the weakly held Service.
        boolean ret = false;
        if (_ThemeType <= INIT_VALUE) {
            CommonLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType, TAG);
        } else {
            // The same clamp applies: levels below ECLAIR or above ICS give way to
            // Build.VERSION.SDK_INT.
            if (_Api < ECLAIR || _Api > ICS) {
                _Api = android.os.Build.VERSION.SDK_INT;
            }

            int aTheme = getPlatformThemeForService(_ThemeType, _Api);
            if (aTheme == INVALID_VALUE) {
                CommonLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType + "Api :" + _Api, TAG);
            } else {
                // As in setActivityTheme, mTheme changes even when the Service has been collected
                // and false is returned.
                mTheme = aTheme;
                Service context = mServiceReference.get();
                if (context == null) {
                    return ret;
                } else {
                    // Sets the theme on the Service's context, which is used by later theme
                    // lookups through that context.
                    context.setTheme(aTheme);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Get Theme Name From Theme Id
     *
     * @param theme
     * @return theme name
     */
    public String getThemeName(int theme) {
        // Compares the id against a fixed list of library and framework style ids and returns the
        // matching constant's name as text; the first equal branch wins. The library's
        // Theme_DimTransparent, Theme_EulaTnc and ThemeWhiteDevice, which the lookups can return,
        // are not in the list.
        if (theme == R.style.Theme_ICS_Black) {
            return "R.style.Theme_ICS_Black";
        } else if (theme == R.style.Theme_ICS_White_Dialog) {
            return "R.style.Theme_ICS_White_Dialog";
        } else if (theme == R.style.Theme_ICS_White_Dialog_No_Background) {
            return "R.style.Theme_ICS_White_Dialog_No_Background";
        } else if (theme == R.style.Theme_ICS_White) {
            return "R.style.Theme_ICS_White";
        } else if (theme == R.style.Theme_ICS_Black_Dialog) {
            return "R.style.Theme_ICS_Black_Dialog";
        } else if (theme == android.R.style.Theme) {
            return "android.R.style.Theme";
        } else if (theme == android.R.style.Theme_Dialog) {
            return "android.R.style.Theme_Dialog";
        } else if (theme == android.R.style.Theme_NoTitleBar) {
            return "android.R.style.Theme_NoTitleBar";
        } else if (theme == android.R.style.Theme_Translucent) {
            return "android.R.style.Theme_Translucent";
        } else if (theme == android.R.style.Theme_Translucent_NoTitleBar) {
            return "android.R.style.Theme_Translucent_NoTitleBar";
        } else if (theme == android.R.style.Theme_Light) {
            return "android.R.style.Theme_Light";
        } else if (theme == android.R.style.Theme_Holo_Light_DialogWhenLarge) {
            return "android.R.style.Theme_Holo_Light_DialogWhenLarge";
        } else if (theme == android.R.style.Theme_Light_NoTitleBar) {
            return "android.R.style.Theme_Light_NoTitleBar";
        } else if (theme == android.R.style.Theme_Black) {
            return "android.R.style.Theme_Black";
        } else if (theme == android.R.style.Theme_Holo_DialogWhenLarge) {
            return "android.R.style.Theme_Holo_DialogWhenLarge";
        } else if (theme == android.R.style.Theme_Black_NoTitleBar) {
            return "android.R.style.Theme_Black_NoTitleBar";
        } else if (theme == android.R.style.Theme_Holo) {
            return "android.R.style.Theme_Holo";
        } else if (theme == android.R.style.Theme_DeviceDefault) {
            return "android.R.style.Theme_DeviceDefault";
        } else if (theme == android.R.style.Theme_Holo_Dialog) {
            return "android.R.style.Theme_Holo_Dialog";
        } else if (theme == android.R.style.Theme_DeviceDefault_Dialog) {
            return "android.R.style.Theme_DeviceDefault_Dialog";
        } else if (theme == android.R.style.Theme_Holo_Dialog_NoActionBar) {
            return "android.R.style.Theme_Holo_Dialog_NoActionBar";
        } else if (theme == android.R.style.Theme_DeviceDefault_NoActionBar) {
            return "android.R.style.Theme_DeviceDefault_NoActionBar";
        } else if (theme == android.R.style.Theme_Holo_NoActionBar) {
            return "android.R.style.Theme_Holo_NoActionBar";
        } else if (theme == android.R.style.Theme_Holo_Wallpaper) {
            return "android.R.style.Theme_Holo_Wallpaper";
        } else if (theme == android.R.style.Theme_DeviceDefault_Wallpaper) {
            return "android.R.style.Theme_DeviceDefault_Wallpaper";
        } else if (theme == android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) {
            return "android.R.style.Theme_DeviceDefault_Dialog_NoActionBar";
        } else if (theme == android.R.style.Theme_Holo_Wallpaper_NoTitleBar) {
            return "android.R.style.Theme_Holo_Wallpaper_NoTitleBar";
        } else if (theme == android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar) {
            return "android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar";
        } else if (theme == android.R.style.Theme_Holo_Light) {
            return "android.R.style.Theme_Holo_Light";
        } else if (theme == android.R.style.Theme_DeviceDefault_Light) {
            return "android.R.style.Theme_DeviceDefault_Light";
        } else if (theme == android.R.style.Theme_Holo_Light_Dialog) {
            return "android.R.style.Theme_Holo_Light_Dialog";
        } else if (theme == android.R.style.Theme_DeviceDefault_Light_Dialog) {
            return "android.R.style.Theme_DeviceDefault_Light_Dialog";
        } else if (theme == android.R.style.Theme_Holo_Light_Dialog_NoActionBar) {
            return "android.R.style.Theme_Holo_Light_Dialog_NoActionBar";
        } else if (theme == android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) {
            return "android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar";
        } else if (theme == android.R.style.Theme_Holo_Light_NoActionBar) {
            return "android.R.style.Theme_Holo_Light_NoActionBar";
        } else if (theme == android.R.style.Theme_DeviceDefault_Light_NoActionBar) {
            return "android.R.style.Theme_DeviceDefault_Light_NoActionBar";
        } else {
            // Any id not listed, including INVALID_VALUE, comes back as decimal text; for example,
            // -1 gives "-1".
            return String.valueOf(theme);
        }
    }

}
