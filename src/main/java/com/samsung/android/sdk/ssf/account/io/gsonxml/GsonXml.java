package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads XML replies into objects through the gson-xml library and writes request bodies as flat
 * XML: one element per map entry (or per field of a plain object), in order, under rootName.
 */
public class GsonXml {

    private final com.stanfy.gsonxml.GsonXml mReader;

    GsonXml(com.stanfy.gsonxml.GsonXml reader) {
        mReader = reader;
    }

    public <T> T fromXml(String xml, Class<T> classOfT) throws JsonSyntaxException {
        return mReader.fromXml(xml, classOfT);
    }

    public String toXml(Object body, String rootName) throws IllegalAccessException, NoSuchFieldException {
        Map<?, ?> values;
        if (body instanceof Map) {
            values = (Map<?, ?>) body;
        } else {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            for (Field field : body.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field.get(body));
                }
            }
            values = fields;
        }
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
