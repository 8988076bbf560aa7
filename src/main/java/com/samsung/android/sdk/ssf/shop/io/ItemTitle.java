/*
 * One title entry: a language string and its text value, extending Entry.
 */
package com.samsung.android.sdk.ssf.shop.io;

public class ItemTitle extends Entry {

    public String lang;
    public String value;

}
