/*
 * Language and value pair with the same two fields as ItemTitle but no superclass.
 */
package com.samsung.android.sdk.ssf.shop.io;

public class Talkback {

    public String lang;
    public String value;

}
