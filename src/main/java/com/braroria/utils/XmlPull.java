/*
 * Reads or writes XML in one file that must already exist, using Android's pull parser and
 * serializer, and forwards parse events to an XmlPullEvent callback. getPullInstance is the only
 * way to get an instance. To write, call startDocument, then startTag, setAttribute, setText and
 * endTag in document order, then endDocument. To read, call setPullEvent before parse, because
 * parse invokes the callback directly. From inside the callbacks, the getters read the parser's
 * current position.
 */
package com.braroria.utils;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @Description 解析器
 */
public class XmlPull {
	
	private String xmlFileName;
	private File file;
	private static final String CHAR_SET = "UTF-8";
	private XmlPullParser parser;
	private XmlSerializer serializer;
	private XmlPullEvent parserEvent;
	private FileOutputStream fileOutputStream;
	private FileInputStream fileInputStream;
	
	private XmlPull(String xmlFileName) throws IllegalArgumentException, IllegalStateException, IOException {
		this.xmlFileName = xmlFileName;
		file = new File(this.xmlFileName);
		parser = Xml.newPullParser();
		serializer = Xml.newSerializer();
		
		fileOutputStream = null;
		fileInputStream = null;
	}
	
	/**
	 * Nulls the parser and serializer, so the instance cannot be used afterwards. It also closes
	 * any stream left open, for example when parse threw partway through.
	 */
	public void release() {
		file = null;
		parser = null;
		serializer = null;
		
		try {
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
				fileOutputStream = null;
			}
			
			if (fileInputStream != null) {
				fileInputStream.close();
				fileInputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null instead of throwing when the name is null, blank such as "  ", or names no
	 * existing file, so callers must check the result.
	 */
	public static XmlPull getPullInstance(String xmlFileName) throws IllegalArgumentException, IllegalStateException, IOException {
		XmlPull xmlPull = null;
		if (xmlFileName != null && !xmlFileName.trim().equals("")) {
			File file = new File(xmlFileName);
			if (file.exists()) {
				xmlPull = new XmlPull(xmlFileName);
			}
		}
		return xmlPull;
	}
	
	public void setPullEvent(XmlPullEvent event) {
		parserEvent = event;
	}

	public void startDocument() throws IllegalArgumentException, IllegalStateException, IOException {
		// Opening the stream truncates the existing file, so the document is rewritten from
		// scratch. The true argument writes the standalone flag into the declaration.
		fileOutputStream = new FileOutputStream(file);
		serializer.setOutput(fileOutputStream, CHAR_SET);
		serializer.startDocument(CHAR_SET, true);
	}

	/**
	 * Valid only after startDocument. Closing the stream means another write needs a new
	 * startDocument.
	 */
	public void endDocument() throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.endDocument();
		serializer.flush();
		fileOutputStream.flush();
		fileOutputStream.close();
		fileOutputStream = null;
	}

	public XmlSerializer startTag(String name) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.startTag(null, name);
	}

	public XmlSerializer endTag(String name) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.endTag(null, name);
	}

	public XmlSerializer setText(String text) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.text(text);
	}
	
	public XmlSerializer setAttribute(String name, String value) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.attribute(null, name, value);
	}
	
	/**
	 * Always reads from the start of the file. Only START_TAG and END_TAG reach the callback, and
	 * text events are skipped. onEndDocument fires once after the loop.
	 */
	public void parse() throws XmlPullParserException, IOException {
		fileInputStream = new FileInputStream(file);
		parser.setInput(fileInputStream, CHAR_SET);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				parserEvent.onStartTag();
			} else if (eventType == XmlPullParser.END_TAG) {
				parserEvent.onEndTag();
			}
			eventType = parser.next();
		}
		
		parserEvent.onEndDocument();
		fileInputStream.close();
		fileInputStream = null;
	}
	
	public String getTagName() {
		return parser.getName();
	}
	
	/**
	 * nextText advances the parser, so it is meant to be called in onStartTag. It leaves the
	 * parser on that element's END_TAG, which parse then steps past, so onEndTag does not fire for
	 * that element.
	 */
	public String getText() throws XmlPullParserException, IOException {
		return parser.nextText();
	}
	
	/**
	 * A null namespace matches the attribute by name alone.
	 */
	public String getAttributeValue(String namespace, String name) {
		return parser.getAttributeValue(namespace, name);
	}
	
	public String getNamespace() {
		return parser.getNamespace();
	}
	
	public int getAttributeCount() {
		return parser.getAttributeCount();
	}
	
	public String getAttributeName(int position) {
		return parser.getAttributeName(position);
	}
	
	public String getAttributeValue(int position) {
		return parser.getAttributeValue(position);
	}
}
