package com.samsung.android.sdk.ssf.account.io.entry;

/**
 * Base of the objects that XmlParser fills from an XML reply.
 */
public class Entry {
}
