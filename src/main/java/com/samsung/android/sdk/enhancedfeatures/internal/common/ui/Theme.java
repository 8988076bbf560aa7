/*
 * Maps a numeric theme type code and an API level to a concrete style resource id, then applies
 * that style to a wrapped Activity or Service. It also looks at the themes of other packages and
 * activities, to report whether a calling activity is fullscreen and whether a package's secondary
 * text color is dark. Each instance is built around either an Activity or a Service and holds it
 * only weakly, so the methods that need the other kind of component find a null reference.
 * setActivityTheme and setServiceTheme resolve a style through the matching getPlatformTheme
 * method, store the id in mTheme for getActivityTheme, and then call setTheme on the component.
 * getThemeName turns a resolved id back into a readable constant name.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.ui;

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

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.lang.ref.WeakReference;

/**
 * The class is package-private, so only code in this package can build it; the constructor used
 * decides which of the two weak references is filled and so which lookup and apply methods can
 * work.
 */
class Theme {

    private final static String TAG = "Theme";

    /**
     * -1 serves both as the "no style found" result of the lookups and as the initial value of
     * mTheme before any setter succeeds.
     */
    public static final int INVALID_VALUE = -1;
    public static final int INIT_VALUE = 0;
    public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    public static final String GT_P6800 = "GT-6800";
    public static final String SHV_E150S = "SHV-E150S";

    /**
     * These are API-level thresholds for the branches below: up to 10 picks the oldest platform
     * styles, 11 to 13 the Holo styles, and 14 or more the DeviceDefault or library styles.
     */
    public static final int ECLAIR = 7;
    public static final int FROYO = 8;
    public static final int GINGER = 10;
    public static final int HONEYCOMB = 13;
    public static final int ICS = 14;
    public static final int JELLYBEAN = 16;

    /**
     * Theme type codes accepted by the setters run from 1 to 17. A code of 0 or below is rejected
     * before lookup, and a code above 17 matches no switch case, so the lookup returns
     * INVALID_VALUE.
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

    /**
     * The lower and upper bounds here are taken directly from two platform style ids rather than
     * from literal numbers.
     */
    public static final int THEME_PLATFORM_MIN = android.R.style.Theme_Black;
    public static final int THEME_PLATFORM_MAX = android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar;

    /**
     * Weak references let this helper outlive the component without keeping it from being
     * collected; every use calls get() and must handle a null result.
     */
    private WeakReference<Activity> mActivityReference = null;
    private WeakReference<Service> mServiceReference = null;
    /**
     * Holds the style id from the most recent successful lookup in either setter, and stays -1
     * until one succeeds.
     */
    int mTheme = INVALID_VALUE;

    /**
     * Only the activity reference is filled here, so the service reference stays null for this
     * instance.
     */
    public Theme(Activity activity) {
        super();
        mActivityReference = new WeakReference<Activity>(activity);
    }
    /**
     * Only the service reference is filled here, so the activity reference stays null for this
     * instance.
     */
    public Theme(Service service) {
        super();
        mServiceReference = new WeakReference<Service>(service);
    }


    /**
     * Returns the id stored by the last setter whose lookup succeeded, including one whose
     * component had already been collected before setTheme could be called.
     */
    public int getActivityTheme() {
        return mTheme;
    }

    /**
     * Resolves a theme type and API level to a style id for the wrapped activity, or returns
     * INVALID_VALUE when the activity is gone, the type is unknown, or a white variant meets a
     * null device model. Unlike the service version, two white and black cases also depend on the
     * activity's own class name.
     */
    private int getPlatformThemeForActivity(int _ThemeType, int _OpenApi) {
        int ret = INVALID_VALUE;
        ComponentName cn;

        // If the activity has been collected, the method returns -1 at once, before any style is
        // chosen.
        Activity _activity = mActivityReference.get();
        if(_activity == null) {
            return ret;
        }

        // Each case follows the same three-step chain. Because the first two tests cover levels up
        // to 13, any level that reaches the third test is at least 14, so that branch always runs;
        // for example a level of 12 picks the Holo style.
        switch (_ThemeType) {

            case THEME_DEVICE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo;
                } else if (_OpenApi >= ICS) {
                    // For level 14 and up this case uses the library's own style rather than a
                    // platform DeviceDefault style.
                    ret = R.style.Theme_ICS_Black;
                }
                break;
            case THEME_DEVICE_TRANS:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Translucent;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Wallpaper;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Wallpaper;
                }
                break;
            case THEME_DEVICE_DIALOG:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog;
                }
                break;
            case THEME_DEVICE_DIALOG_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                }
                break;
            case THEME_DEVICE_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
            case THEME_DEVICE_NOTITLE_TRANS:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Translucent_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Wallpaper_NoTitleBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar;
                }
                break;
            case THEME_DEVICE_NO_ACTIONBAR:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
            case THEME_WHITE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Light;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light;
                } else if (_OpenApi >= ICS) {
                    // The two model strings held in the constants switch the white theme back to
                    // the library's black style. A null model skips this check and falls through
                    // to the class-name choice below.
                    String deviceModel = android.os.Build.MODEL;
                    if ((deviceModel != null) && (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800))) {
                        ret = R.style.Theme_ICS_Black;
                    } else {
                        // The concrete activity class picks the style. The two hard-coded class
                        // names get a dim transparent style or a light no-action-bar style, and
                        // every other activity gets the library's white style.
                        cn = _activity.getComponentName();
                        if (cn.getClassName().equals("com.samsung.android.coreapps.easysignup.ui.RelayActivity")) {
                            ret = R.style.Theme_DimTransparent;
                        }
                        else if (cn.getClassName().equals("com.samsung.android.coreapps.easysignup.ui.WebContentView")) {
                            ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                        }
                        else {
                            ret = R.style.Theme_ICS_White;
                        }
                    }
                }
                break;

            case THEME_WHITE_DIALOG:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_Dialog;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    // Unlike the plain white case, a null model here leaves ret at -1, so the
                    // setter logs a wrong-value warning and returns false.
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_Dialog;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_Dialog;
                        }
                    }
                }
                break;

            case THEME_WHITE_DIALOG_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
                        }
                    }
                }
                break;
            case THEME_WHITE_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Light_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                        }
                    }
                }
                break;
            case THEME_WHITE_NO_ACTIONBAR:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Light_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                        }
                    }
                }
                break;
            case THEME_BLACK:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Black;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo;
                } else if (_OpenApi >= ICS) {
                    // For level 14 and up the black theme also depends on the activity class: the
                    // same two hard-coded names map to dialog and no-action-bar styles, and all
                    // others get the library's black style.
                    cn = _activity.getComponentName();
                    if (cn.getClassName().equals("com.samsung.android.coreapps.easysignup.ui.RelayActivity")) {
                        ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                    }
                    else if (cn.getClassName().equals("com.samsung.android.coreapps.easysignup.ui.WebContentView")) {
                        ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                    }
                    else {
                        ret = R.style.Theme_ICS_Black;
                    }
                }
                break;
            case THEME_BLACK_DIALOG:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog;
                }
                break;
            case THEME_BLACK_DIALOG_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                }
                break;
            case THEME_BLACK_NOTITLE:
                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Black_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
            case THEME_BLACK_NO_ACTIONBAR:
                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Black_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
        }

        return ret;
    }

    /**
     * Works like the activity lookup but has no class-name branches, because a Service offers no
     * component name here. The white case uses a separate library style, and black always maps to
     * the library's black style from level 14 up.
     */
    private int getPlatformThemeForService(int _ThemeType, int _OpenApi) {
        int ret = INVALID_VALUE;

        // Returns -1 when the service has been collected, which the setter reports as a
        // wrong-value failure.
        Service service = mServiceReference.get();
        if(service == null) {
            return ret;
        }

        switch (_ThemeType) {

            case THEME_DEVICE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo;
                } else if (_OpenApi >= ICS) {
                    ret = R.style.Theme_ICS_Black;
                }
                break;
            case THEME_DEVICE_TRANS:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Translucent;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Wallpaper;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Wallpaper;
                }
                break;
            case THEME_DEVICE_DIALOG:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog;
                }
                break;
            case THEME_DEVICE_DIALOG_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                }
                break;
            case THEME_DEVICE_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
            case THEME_DEVICE_NOTITLE_TRANS:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Translucent_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Wallpaper_NoTitleBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar;
                }
                break;
            case THEME_DEVICE_NO_ACTIONBAR:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
            case THEME_WHITE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Light;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light;
                } else if (_OpenApi >= ICS) {
                    // The same two model strings fall back to the black style. Any other model,
                    // including null, gets the white device style below.
                    String deviceModel = android.os.Build.MODEL;
                    if((deviceModel != null) && (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800))) {
                        ret = R.style.Theme_ICS_Black;
                    } else {
                        ret = R.style.ThemeWhiteDevice;
                    }
                }
                break;

            case THEME_WHITE_DIALOG:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_Dialog;
                } else if (_OpenApi >= ICS) {

                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_Dialog;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_Dialog;
                        }
                    }
                }
                break;

            case THEME_WHITE_DIALOG_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
                        }
                    }
                }
                break;
            case THEME_WHITE_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Light_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                        }
                    }
                }
                break;
            case THEME_WHITE_NO_ACTIONBAR:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Light_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Light_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    String deviceModel = android.os.Build.MODEL;
                    if (deviceModel != null) {
                        if (deviceModel.equals(Theme.SHV_E150S) || deviceModel.equals(Theme.GT_P6800)) {
                            ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                        } else {
                            ret = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
                        }
                    }
                }
                break;
            case THEME_BLACK:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Black;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo;
                } else if (_OpenApi >= ICS) {
                    ret = R.style.Theme_ICS_Black;
                }
                break;
            case THEME_BLACK_DIALOG:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog;
                }
                break;
            case THEME_BLACK_DIALOG_NOTITLE:

                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Dialog;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_Dialog_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
                }
                break;
            case THEME_BLACK_NOTITLE:
                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Black_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
            case THEME_BLACK_NO_ACTIONBAR:
                if (_OpenApi <= GINGER) {
                    ret = android.R.style.Theme_Black_NoTitleBar;
                } else if (_OpenApi <= HONEYCOMB) {
                    ret = android.R.style.Theme_Holo_NoActionBar;
                } else if (_OpenApi >= ICS) {
                    ret = android.R.style.Theme_DeviceDefault_NoActionBar;
                }
                break;
        }

        return ret;
    }

    /**
     * Treats a color as dark when the whole-number average of its red, green and blue bytes is
     * below 128; the alpha byte is ignored. For example 0xFF808080 gives (128+128+128)/3 = 128 and
     * is not dark, while r=255, g=0, b=128 gives 383/3 = 127 and is dark.
     */
    private boolean isDarTextColor(int color) {
        // Shifting and masking pull out the three 8-bit channels of an ARGB int, each in the range
        // 0 to 255.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        SDKLog.i("isDarkTextColor : " + color + " / " + Integer.toHexString(color) + " / " + r + ", " + g + ", " + b, TAG);

        if ( ((r+g+b)/3) < 128) {
            return true;
        }

        return false;
    }

    /**
     * Reads the windowFullscreen attribute from the theme declared on another activity, looking it
     * up in that activity's own package resources. It returns false for a null name, a collected
     * wrapped activity, an activity without its own theme, or any exception along the way.
     */
    public boolean isCallingActivityFullScreen(ComponentName callingActivityName) {
        boolean bRet = false;
        PackageManager pkgMgr;
        String themeResName;
        Resources settingResources = null;
        TypedArray tArray = null;
        ActivityInfo pkgInfo;

        // A null name is only logged, and the method falls through to return false.
        if (callingActivityName == null) {
            SDKLog.w("Theme::getTheme::pkgName is null", TAG);
        }
        else {
            try {
                // On an instance built around a Service this reference is null, so the resulting
                // exception is caught below and the method returns false.
                Activity activity = mActivityReference.get();
                if(activity == null) {
                    return bRet;
                }

                pkgInfo = null;
                pkgMgr = activity.getPackageManager();

                if (pkgMgr != null) {
                    // With flags 0 only basic activity info is fetched. An unknown component
                    // throws NameNotFoundException, which the generic catch turns into a false
                    // result.
                    pkgInfo = pkgMgr.getActivityInfo(callingActivityName, 0);
                }

                if (pkgInfo == null) {
                    SDKLog.w("Theme::getTheme::pkgInfo is null", TAG);
                }
                else {
                    // This is the theme declared on the activity entry itself. A value of 0 means
                    // it declares none, and the method then returns false without consulting the
                    // application-level theme.
                    int ret = pkgInfo.theme;
                    SDKLog.e("calling activity theme : " + ret, TAG);

                    if (ret > 0) {
                        // The resources must come from the calling activity's package, because the
                        // theme id only has meaning inside that package's resource table.
                        settingResources = pkgMgr.getResourcesForApplication(callingActivityName.getPackageName());
                        themeResName = settingResources.getResourceEntryName(ret);
                        SDKLog.e("calling activity theme : " + themeResName, TAG);

                        // A fresh, empty Theme is used so that the attribute is resolved only from
                        // the named style and its parents, not from any theme already applied in
                        // this process.
                        tArray = settingResources.newTheme().obtainStyledAttributes(ret, new int[] { android.R.attr.windowFullscreen });

                        if (tArray != null) {
                            // Only a windowFullscreen given as a resource reference yields an id
                            // here. Otherwise the value is read directly from the TypedArray.
                            int windowFullScreenResId = tArray.getResourceId(0, 0);
                            bRet = windowFullScreenResId != 0 ? settingResources.getBoolean(windowFullScreenResId) : tArray.getBoolean(0, false);
                            SDKLog.e("is calling activity full screen? : " + bRet, TAG);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure, from package lookup through resource reads, lands here and leaves
                // bRet at its last value, which is false because it is assigned only as the final
                // step of the try.
                SDKLog.w("Theme::getTheme::Exception," + callingActivityName.getPackageName(), TAG);
            }
            finally {
                // The TypedArray is recycled on every path that obtained one, including failures
                // after it was created.
                if (tArray != null) {
                    tArray.recycle();
                }
            }
        }

        return bRet;
    }

    /**
     * Looks up a package's application-level theme and reports whether its textColorSecondary is
     * dark according to isDarTextColor. It works from either kind of wrapped component and returns
     * false for a null or empty name, a collected component, a theme id of 0, or an unknown
     * package.
     */
    public boolean isSettingsTextColorDark(String pkgName) {
        boolean bRet = false;
        PackageManager pkgMgr;
        String themeResName;
        String bgResName;
        Resources settingResources = null;
        PackageInfo pkgInfo = null;
        TypedArray tArray = null;
        boolean isActivity = false;
        Activity activity = null;
        Service service = null;

        // TextUtils.isEmpty already covers null, so both tests reject null and "" alike and lead
        // straight to the false result.
        if (pkgName == null || TextUtils.isEmpty(pkgName)) {
            SDKLog.w("Theme::getTheme::pkgName is null", TAG);
        }
        else {
            try {
                // An instance built from an Activity always takes the first branch, even if that
                // activity has been collected, and never consults the service reference. An
                // instance built from a Service takes the second branch.
                if(mActivityReference != null) {
                    activity = mActivityReference.get();
                    if(activity != null) {
                        isActivity = true;
                    }
                } else if(mServiceReference != null) {
                    service = mServiceReference.get();
                    if(service != null) {
                        isActivity = false;
                    }
                }

                // This single check covers both a collected component and the case where the
                // activity branch left the service untouched.
                if(activity == null && service == null) return bRet;

                if(isActivity) {
                    pkgMgr = activity.getPackageManager();
                } else {
                    pkgMgr = service.getPackageManager();
                }

                // An unknown package throws NameNotFoundException, the only exception caught
                // below. Resource lookups further down can throw other exceptions, which reach the
                // caller, although the finally block still recycles the array.
                pkgInfo = pkgMgr.getPackageInfo(pkgName, 0);

                if (pkgInfo == null) {
                    SDKLog.w("Theme::getTheme::pkgInfo is null", TAG);
                }
                else {
                    // The application-level theme is used here, unlike the full-screen check,
                    // which reads the activity's own theme.
                    int ret = pkgInfo.applicationInfo.theme;
                    SDKLog.e("settings theme : " + ret, TAG);

                    if (ret > 0) {
                        // The package's own Resources are needed so that both the theme id and any
                        // colors it references resolve against that package.
                        settingResources = pkgMgr.getResourcesForApplication(pkgName);

                        themeResName = settingResources.getResourceEntryName(ret);
                        SDKLog.e("settings theme : " + themeResName, TAG);

                        // Index 0 holds textColorSecondary and index 1 holds windowBackground. The
                        // order of this array fixes the indices read below.
                        tArray = settingResources.newTheme().obtainStyledAttributes(ret, new int[] {
                                android.R.attr.textColorSecondary,
                                android.R.attr.windowBackground
                        });

                        if (tArray != null) {
                            // When the attribute is a reference, the color is fetched through that
                            // resource id; otherwise the inline color value is read directly, with
                            // 0 as the default when neither is present.
                            int textColorResId = tArray.getResourceId(0, 0);
                            int textColor = textColorResId != 0 ? settingResources.getColor(textColorResId) : tArray.getColor(0, 0);

                            // The background is read only for logging. It is either the referenced
                            // resource's entry name or the raw string value, and it does not
                            // affect the result.
                            int bgImgId = tArray.getResourceId(1, 0);
                            bgResName = bgImgId != 0 ? settingResources.getResourceEntryName(bgImgId) : tArray.getString(1);

                            SDKLog.i("settings text color : " + Integer.toHexString(textColor), TAG);
                            SDKLog.i("settings theme bg : " + bgResName, TAG);

                            // A text color of 0, the default when nothing is found, has all
                            // channels at 0 and so counts as dark.
                            bRet = isDarTextColor(textColor);
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // Only the package name is logged; bRet stays false.
                SDKLog.w("Theme::getTheme::NameNotFoundException," + pkgName, TAG);
            }
            finally {
                // The array is recycled on every exit after it was obtained, including when an
                // uncaught exception leaves the method.
                if (tArray != null) {
                    tArray.recycle();
                }
            }
        }

        return bRet;
    }

    /**
     * Validates the type code, normalizes the API level, resolves a style through the activity
     * lookup, stores it in mTheme and applies it. It returns true only when a style was found and
     * the activity was still alive to receive it.
     */
    public boolean setActivityTheme(int _ThemeType, int _OpenApi) {
        boolean ret = false;
        // Codes of 0 or below are rejected here without touching mTheme; larger unknown codes are
        // caught later by the INVALID_VALUE check.
        if (_ThemeType <= 0) {
            SDKLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType, TAG);
        } else {
            // API levels outside the supported range fall back to the running platform's level
            if (_OpenApi < ECLAIR || _OpenApi > ICS) {
                // For example, a requested level of 16 or 5 is replaced by the device's SDK_INT,
                // while 10 or 13 is kept as given. A device SDK_INT of 16 then lands in the
                // level-14-and-up branches.
                _OpenApi = Build.VERSION.SDK_INT;
            }
            int theme = getPlatformThemeForActivity(_ThemeType, _OpenApi);

            // A failed lookup leaves mTheme holding whatever an earlier successful call stored.
            if (theme == INVALID_VALUE) {
                SDKLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType + "Api :" + _OpenApi, TAG);
            } else {
                // mTheme is written before the liveness check, so a collected activity still
                // updates the stored id even though the method returns false.
                mTheme = theme;

                Activity activity = mActivityReference.get();
                if (activity == null) {
                    return ret;
                }
                // Activity.setTheme affects views inflated after it runs, so this setter has to be
                // called before the activity sets its content view.
                activity.setTheme(theme);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Mirrors setActivityTheme but resolves through the service lookup and applies the style to
     * the wrapped service. On an Activity-built instance the service reference is null.
     */
    public boolean setServiceTheme(int _ThemeType, int _OpenApi) {
        boolean ret = false;

        if (_ThemeType <= 0) {
            SDKLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType, TAG);
        } else {
            // API levels outside the supported range fall back to the running platform's level
            if (_OpenApi < ECLAIR || _OpenApi > ICS) {
                // The same normalization applies: levels below 7 or above 14 are replaced by the
                // running SDK_INT.
                _OpenApi = Build.VERSION.SDK_INT;
            }
            int theme = getPlatformThemeForService(_ThemeType, _OpenApi);

            if (theme == INVALID_VALUE) {
                SDKLog.w("Theme::setTheme::aThemeType is wrong value, " + _ThemeType + "Api :" + _OpenApi, TAG);
            } else {
                mTheme = theme;

                // As in the activity setter, mTheme has already been updated when this returns
                // false for a collected service.
                Service service = mServiceReference.get();
                if (service == null) {
                    return ret;
                }
                // Service inherits setTheme from ContextWrapper, so the style affects resources
                // later resolved through this service's context.
                service.setTheme(theme);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Maps a style id back to the text of its constant name by comparing it against a fixed list.
     * The first match wins, and an unlisted id is returned as its decimal text.
     */
    public String getThemeName(int theme) {
        String themeName = "";

        // Library style ids are checked before platform ones; if two listed constants ever share a
        // value, the earlier name in this chain is the one returned.
        if(theme == R.style.Theme_ICS_Black) {
            themeName = "R.style.Theme_ICS_Black";
        } else if(theme == R.style.Theme_ICS_White_Dialog) {
            themeName = "R.style.Theme_ICS_White_Dialog";
        } else if(theme == R.style.Theme_ICS_White_Dialog_No_Background) {
            themeName = "R.style.Theme_ICS_White_Dialog_No_Background";
        } else if(theme == R.style.Theme_ICS_White) {
            themeName = "R.style.Theme_ICS_White";
        } else if(theme == R.style.Theme_ICS_Black_Dialog) {
            themeName = "R.style.Theme_ICS_Black_Dialog";
        } else if(theme == android.R.style.Theme) {
            themeName = "android.R.style.Theme";
        } else if(theme == android.R.style.Theme_Dialog) {
            themeName = "android.R.style.Theme_Dialog";
        } else if(theme == android.R.style.Theme_NoTitleBar) {
            themeName = "android.R.style.Theme_NoTitleBar";
        } else if(theme == android.R.style.Theme_Translucent) {
            themeName = "android.R.style.Theme_Translucent";
        } else if(theme == android.R.style.Theme_Translucent_NoTitleBar) {
            themeName = "android.R.style.Theme_Translucent_NoTitleBar";
        } else if(theme == android.R.style.Theme_Light) {
            themeName = "android.R.style.Theme_Light";
        } else if(theme == android.R.style.Theme_Holo_Light_DialogWhenLarge) {
            themeName = "android.R.style.Theme_Holo_Light_DialogWhenLarge";
        } else if(theme == android.R.style.Theme_Light_NoTitleBar) {
            themeName = "android.R.style.Theme_Light_NoTitleBar";
        } else if(theme == android.R.style.Theme_Black) {
            themeName = "android.R.style.Theme_Black";
        } else if(theme == android.R.style.Theme_Holo_DialogWhenLarge) {
            themeName = "android.R.style.Theme_Holo_DialogWhenLarge";
        } else if(theme == android.R.style.Theme_Black_NoTitleBar) {
            themeName = "android.R.style.Theme_Black_NoTitleBar";
        } else if(theme == android.R.style.Theme_Holo) {
            themeName = "android.R.style.Theme_Holo";
        } else if(theme == android.R.style.Theme_DeviceDefault) {
            themeName = "android.R.style.Theme_DeviceDefault";
        } else if(theme == android.R.style.Theme_Holo_Dialog) {
            themeName = "android.R.style.Theme_Holo_Dialog";
        } else if(theme == android.R.style.Theme_DeviceDefault_Dialog) {
            themeName = "android.R.style.Theme_DeviceDefault_Dialog";
        } else if(theme == android.R.style.Theme_Holo_Dialog_NoActionBar) {
            themeName = "android.R.style.Theme_Holo_Dialog_NoActionBar";
        } else if(theme == android.R.style.Theme_DeviceDefault_NoActionBar) {
            themeName = "android.R.style.Theme_DeviceDefault_NoActionBar";
        } else if(theme == android.R.style.Theme_Holo_NoActionBar) {
            themeName = "android.R.style.Theme_Holo_NoActionBar";
        } else if(theme == android.R.style.Theme_Holo_Wallpaper) {
            themeName = "android.R.style.Theme_Holo_Wallpaper";
        } else if(theme == android.R.style.Theme_DeviceDefault_Wallpaper) {
            themeName = "android.R.style.Theme_DeviceDefault_Wallpaper";
        } else if(theme == android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) {
            themeName = "android.R.style.Theme_DeviceDefault_Dialog_NoActionBar";
        } else if(theme == android.R.style.Theme_Holo_Wallpaper_NoTitleBar) {
            themeName = "android.R.style.Theme_Holo_Wallpaper_NoTitleBar";
        } else if(theme == android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar) {
            themeName = "android.R.style.Theme_DeviceDefault_Wallpaper_NoTitleBar";
        } else if(theme == android.R.style.Theme_Holo_Light) {
            themeName = "android.R.style.Theme_Holo_Light";
        } else if(theme == android.R.style.Theme_DeviceDefault_Light) {
            themeName = "android.R.style.Theme_DeviceDefault_Light";
        } else if(theme == android.R.style.Theme_Holo_Light_Dialog) {
            themeName = "android.R.style.Theme_Holo_Light_Dialog";
        } else if(theme == android.R.style.Theme_DeviceDefault_Light_Dialog) {
            themeName = "android.R.style.Theme_DeviceDefault_Light_Dialog";
        } else if(theme == android.R.style.Theme_Holo_Light_Dialog_NoActionBar) {
            themeName = "android.R.style.Theme_Holo_Light_Dialog_NoActionBar";
        } else if(theme == android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) {
            themeName = "android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar";
        } else if(theme == android.R.style.Theme_Holo_Light_NoActionBar) {
            themeName = "android.R.style.Theme_Holo_Light_NoActionBar";
        } else if(theme == android.R.style.Theme_DeviceDefault_Light_NoActionBar) {
            themeName = "android.R.style.Theme_DeviceDefault_Light_NoActionBar";
        } else {
            // Ids not in the list, including INVALID_VALUE, come back as plain numbers, for
            // example "-1".
            themeName = "" + theme;
        }
        return themeName;
    }
}
