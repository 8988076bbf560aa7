/*
 * A static logging facade for the contact module. Each method forwards its text or throwable, its
 * tag and any extra object to the CommonLog method of the same name, putting the shared SUB_TAG
 * first.
 */
package com.samsung.android.sdk.ssf.contact.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class ContactLog {

    /**
     * Sub-tag passed first to every CommonLog call; it starts as "ContactLog".
     */
    private static String SUB_TAG = "ContactLog";

    /**
     * Replaces the sub-tag for all later log calls from any caller, because the field is static
     * and shared.
     */
    public static final void setSubTag(String tag) {
        ContactLog.SUB_TAG = tag;
    }

    /**
     * The throwable variants pass the exception before the tag. The optional obj is forwarded
     * unchanged as an extra argument.
     */
    public static final void e(final Throwable ex, final String tag) {
        CommonLog.e(ContactLog.SUB_TAG, ex, tag);
    }

    public static final void e(final Throwable ex, final String tag, final Object obj) {
        CommonLog.e(ContactLog.SUB_TAG, ex, tag, obj);
    }

    public static final void e(final String text, final String tag) {
        CommonLog.e(ContactLog.SUB_TAG, text, tag);
    }

    public static final void e(final String text, final String tag, final Object obj) {
        CommonLog.e(ContactLog.SUB_TAG, text, tag, obj);
    }

    public static final void d(final String text, final String tag) {
        CommonLog.d(ContactLog.SUB_TAG, text, tag);
    }

    public static final void d(final String text, final String tag, final Object obj) {
        CommonLog.d(ContactLog.SUB_TAG, text, tag, obj);
    }

    public static final void i(final String text, final String tag) {
        CommonLog.i(ContactLog.SUB_TAG, text, tag);
    }

    public static final void i(final String text, final String tag, final Object obj) {
        CommonLog.i(ContactLog.SUB_TAG, text, tag, obj);
    }

    public static final void w(final String text, final String tag) {
        CommonLog.w(ContactLog.SUB_TAG, text, tag);
    }

    public static final void w(final String text, final String tag, final Object obj) {
        CommonLog.w(ContactLog.SUB_TAG, text, tag, obj);
    }

    public static final void v(final String text, final String tag) {
        CommonLog.v(ContactLog.SUB_TAG, text, tag);
    }

    public static final void v(final String text, final String tag, final Object obj) {
        CommonLog.v(ContactLog.SUB_TAG, text, tag, obj);
    }


    public static final void wtf(final String text, final String tag) {
        CommonLog.wtf(ContactLog.SUB_TAG, text, tag);
    }

}
