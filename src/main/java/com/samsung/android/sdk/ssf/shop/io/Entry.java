package com.samsung.android.sdk.ssf.shop.io;

/**
 * Base of the shop objects read from the server's JSON.
 */
public class Entry {
}
