package com.quametec.tools;

import java.io.ByteArrayInputStream;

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
}
