package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply of the debug force-auth call; nothing of it is read.
 */
public class ForceAuthResponse {
}
