package com.samsung.android.coreapps.easysignup.entry;

/**
 * Base of the objects that XmlParser fills from an XML reply.
 */
public class Entry {
}
