package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * Reads XML replies into objects through the gson-xml library and writes request bodies as flat
 * XML: one element per map entry, in order, under rootName.
 */
public class GsonXml {

    private final com.stanfy.gsonxml.GsonXml mReader;

    GsonXml(com.stanfy.gsonxml.GsonXml reader) {
        mReader = reader;
    }

    public <T> T fromXml(String xml, Class<T> classOfT) throws JsonSyntaxException {
        return mReader.fromXml(xml, classOfT);
    }

    /**
     * body is a map of element names to values (a LinkedHashMap keeps their order). The checked
     * exceptions are part of the signature the callers catch; this writer throws none of them.
     */
    public String toXml(Object body, String rootName) throws IllegalAccessException, NoSuchFieldException {
        Map<?, ?> values = (Map<?, ?>) body;
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(rootName).append('>');
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                xml.append('<').append(entry.getKey()).append('>')
                        .append(TextUtils.htmlEncode(String.valueOf(entry.getValue())))
                        .append("</").append(entry.getKey()).append('>');
            }
        }
        xml.append("</").append(rootName).append('>');
        return xml.toString();
    }
}
