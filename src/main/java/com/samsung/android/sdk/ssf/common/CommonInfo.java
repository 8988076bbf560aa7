package com.samsung.android.sdk.ssf.common;

/**
 * Base of the request and response bodies that go to and from the server as JSON; each subclass
 * declares its own fields.
 */
public class CommonInfo {
}
