/*
 * Factory contract through which callers obtain an XmlPullParser instance.
 */
package com.samsung.android.sdk.ssf.common.model;

import org.xmlpull.v1.XmlPullParser;

public interface XmlParserCreator {
    XmlPullParser createParser();
}
