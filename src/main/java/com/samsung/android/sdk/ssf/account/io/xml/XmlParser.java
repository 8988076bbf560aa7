package com.samsung.android.sdk.ssf.account.io.xml;

import com.google.gson.JsonParseException;
import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXmlParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fills an Entry from XML: the root element is the entry, each child element sets the field of its
 * name, and repeated elements named after a list field add one item each.
 */
public class XmlParser {

    public Entry parse(String xml, Class<?> clazz) throws XmlPullParserException {
        try {
            return (Entry) GsonXmlParser.createGson(true).fromXml(xml, clazz);
        } catch (JsonParseException e) {
            throw new XmlPullParserException(e.toString());
        }
    }
}
