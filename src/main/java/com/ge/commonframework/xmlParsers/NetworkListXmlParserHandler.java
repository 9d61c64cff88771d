/*
 * SAX handler that turns the module's network list into WifiNetworkInfo objects. startElement
 * opens a network at each "networks" element, characters gathers text, and endElement stores ssid
 * and securityMode or adds the finished network to the result.
 */
package com.ge.commonframework.xmlParsers;

import com.ge.commonframework.dataModel.WifiNetworkInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the module's network list: one "networks" element per network, holding "ssid" and
 * "securityMode", the same form the app posts back with chooseNetwork.
 */
public class NetworkListXmlParserHandler extends DefaultHandler {

    private final ArrayList<WifiNetworkInfo> result = new ArrayList<>();
    private WifiNetworkInfo network = null;
    private final StringBuilder text = new StringBuilder();

    public ArrayList<WifiNetworkInfo> getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("networks".equals(qName))
            network = new WifiNetworkInfo();
        // The buffer is cleared at every start tag, so a field's text holds only what follows its
        // own tag.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Elements outside a "networks" element are ignored.
        if (network == null)
            return;
        if ("ssid".equals(qName)) {
            // The ssid is kept untrimmed, so spaces at either end of a network name survive; the
            // security mode below is trimmed.
            network.setSsid(text.toString());
        } else if ("securityMode".equals(qName)) {
            network.setSecurityMode(text.toString().trim());
        } else if ("networks".equals(qName)) {
            result.add(network);
            network = null;
        }
    }
}
