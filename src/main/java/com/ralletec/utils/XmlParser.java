package com.ralletec.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the server's version file into a flat map from element name to its text, e.g.
 * version, name, url and describe. A later element of the same name replaces an earlier one.
 */
public class XmlParser {

	public HashMap<String, String> parse(InputStream inStream) throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		String name = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				name = parser.getName();
			} else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
				values.put(name, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				name = null;
			}
		}
		return values;
	}
}
