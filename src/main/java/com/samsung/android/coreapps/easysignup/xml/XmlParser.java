package com.samsung.android.coreapps.easysignup.xml;

import android.util.Xml;

import com.samsung.android.coreapps.easysignup.entry.Entry;
import com.samsung.android.coreapps.easysignup.entry.EntryField;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Fills an Entry from XML: each element sets the public String field of its name; each element
 * named after a list field marked with EntryField adds one item of that type, filled from its
 * children. Elements with no field of their name are read through.
 */
public class XmlParser {

	public Entry parse(String xml, Class<?> clazz) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Entry entry = newEntry(clazz);
		while (parser.next() != XmlPullParser.START_TAG) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				return entry;
			}
		}
		fill(parser, entry);
		return entry;
	}

	/** Reads the children of the element the parser stands on, up to its end tag. */
	@SuppressWarnings("unchecked")
	private void fill(XmlPullParser parser, Entry entry) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			int event = parser.getEventType();
			if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				return;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			Field field = findField(entry.getClass(), parser.getName());
			if (field == null) {
				continue;
			}
			try {
				EntryField entryField = field.getAnnotation(EntryField.class);
				if (entryField != null) {
					Entry item = newEntry(entryField.type());
					fill(parser, item);
					((List<Entry>) field.get(entry)).add(item);
				} else if (field.getType() == String.class) {
					field.set(entry, parser.nextText());
				}
			} catch (IllegalAccessException e) {
				throw new XmlPullParserException(e.toString());
			}
		}
	}

	private static Field findField(Class<?> clazz, String name) {
		try {
			return clazz.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Entry newEntry(Class<?> clazz) throws XmlPullParserException {
		try {
			return (Entry) clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new XmlPullParserException(e.toString());
		}
	}
}
