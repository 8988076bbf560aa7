package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.util.Xml;

import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import org.xmlpull.v1.XmlPullParser;

/**
 * Creates GsonXml instances on the platform's pull parser. Repeated elements of one name fill a
 * list field.
 */
public class GsonXmlParser {

    private static final XmlParserCreator PARSER_CREATOR = new XmlParserCreator() {
        @Override
        public XmlPullParser createParser() {
            return Xml.newPullParser();
        }
    };

    /** For writing request bodies; reads keep the root element. */
    public static GsonXml createGson() {
        return createGson(false);
    }

    /** skipRoot: the root element is the object itself, its children are its fields. */
    public static GsonXml createGson(boolean skipRoot) {
        return new GsonXml(new GsonXmlBuilder()
                .setXmlParserCreator(PARSER_CREATOR)
                .setSkipRoot(skipRoot)
                .setSameNameLists(true)
                .create());
    }
}
