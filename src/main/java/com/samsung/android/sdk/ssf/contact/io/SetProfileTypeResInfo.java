package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Answer to the profile type request.
 */
public class SetProfileTypeResInfo extends SsfResult {
}
