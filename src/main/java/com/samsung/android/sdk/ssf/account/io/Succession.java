package com.samsung.android.sdk.ssf.account.io;

/**
 * Succession part of an update request; nothing of it is set.
 */
public class Succession {
}
