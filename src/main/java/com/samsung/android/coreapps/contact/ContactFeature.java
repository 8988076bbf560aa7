package com.samsung.android.coreapps.contact;

/**
 * These are compile-time constants that callers inline, so changing them needs every user
 * recompiled.
 */
public class ContactFeature {

    // Number testing when sync contact 
    public static final boolean FEATURE_PERFORMANCE_TEST = false;

    // onycontact sync use only polling without get revision
    public static final boolean FEATURE_CONTACT_SYNC_ONLY_POLLING = false;
}
