/*
 * Holds the base package name shared by the core apps.
 */
package com.samsung.android.coreapps.common;

public class CommonConstant {

    public static final String COREAPPS_PACKAGE_NAME = "com.samsung.android.coreapps";
    
}
