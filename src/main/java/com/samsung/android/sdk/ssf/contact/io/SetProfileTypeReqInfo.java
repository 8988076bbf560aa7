package com.samsung.android.sdk.ssf.contact.io;

/**
 * Body of the profile type request.
 */
public class SetProfileTypeReqInfo {
}
