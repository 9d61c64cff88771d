/*
 * SAX handler that keeps the trimmed text of the element named by setTag. setTag must be called
 * before parsing, and getResult stays "" when no such element appears.
 */
package com.ge.commonframework.xmlParsers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the text of one element, e.g. "macid" of "<macid>0123456789ab</macid>"; "" if absent.
 */
public class SingleDataXmlParserHandler extends DefaultHandler {

    private String tag = "";
    /**
     * Non-null only inside the wanted element, so text anywhere else is skipped.
     */
    private StringBuilder text = null;
    private String result = "";

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (tag.equals(qName))
            text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null)
            text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (text != null && tag.equals(qName)) {
            // If the tag occurs more than once, the last occurrence wins.
            result = text.toString().trim();
            text = null;
        }
    }
}
