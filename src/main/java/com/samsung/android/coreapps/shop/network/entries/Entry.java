package com.samsung.android.coreapps.shop.network.entries;

/**
 * Base of the objects that the shop requests send and read as JSON.
 */
public class Entry {
}
