/*
 * Holds one connector's version, name, description and URL, filled from an XML pull parser
 * positioned on an sfconnector element. It exposes the name, the URL and an ID derived from the
 * URL through the ISFConnector methods.
 */
package com.bradarex.mobile.shared.connectors;

import com.bradarex.mobile.mdxConnectors.ISFConnector;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectorEntry implements ISFConnector {

    public String version;

    public String name;

    public String description;

    public String url;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public String getID() {
        return com.pelvaro.sharefile.api.l.c_2.a(url);
    }

    /**
     * Child tag names are matched ignoring case, and any other tag is skipped. nextText reads the
     * element's text and leaves the parser on its end tag.
     */
    private void parseField(String field, XmlPullParser parser)
            throws XmlPullParserException, IOException {

        // Extract the various fields of interest
        if (field.equalsIgnoreCase("version")) {
            version = parser.nextText();
        } else if (field.equalsIgnoreCase("name")) {
            name = parser.nextText();
        } else if (field.equalsIgnoreCase("description")) {
            description = parser.nextText();
        } else if (field.equalsIgnoreCase("url")) {
            url = parser.nextText();
        }
    }

    /**
     * Expects the parser on the sfconnector start tag, which parseField ignores. Because next()
     * still runs after the end flag is set, the parser returns one event past the closing
     * sfconnector tag. A field that repeats keeps its last value.
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        boolean eol = false;

        // Get the current event.
        int eventType = parser.getEventType();

        // Loop through the rest of the connector tag.
        while (!eol) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    parseField(parser.getName(), parser);
                    break;
                case XmlPullParser.END_TAG:
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("sfconnector")) {
                        eol = true;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    eol = true;
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }
}
