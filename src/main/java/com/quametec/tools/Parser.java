package com.quametec.tools;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Parser {
	public static String parse(String str) {
		String result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DTDs and entity expansion where the platform parser supports it
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(str.getBytes("utf-8"))));
			Node node = doc.getElementsByTagName("ns:return").item(0);
			result = node.getTextContent();
		} catch (Exception e) {
		}
		return result;
	}

	private static final Pattern JSON_KEY = Pattern.compile("\"([^\"\\\\]*)\"(\\s*:)");

	/**
	 * Renames the keys (quoted names followed by a colon) of a JSON text, each key by every
	 * from[i] -> to[i] in turn; values are left as they are. null (an unreadable answer) stays
	 * null.
	 */
	public static String renameKeys(String json, String[] from, String[] to) {
		if (json == null) {
			return null;
		}
		Matcher m = JSON_KEY.matcher(json);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group(1);
			for (int i = 0; i < from.length; i++) {
				key = key.replace(from[i], to[i]);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement("\"" + key + "\"" + m.group(2)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
