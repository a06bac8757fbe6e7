/*
 * Collects ConnectorEntry objects from a pull parser by scanning for sfconnector start tags,
 * matched ignoring case, and letting each entry read its own element. The outer loop skips ahead
 * to a connector tag. The inner loop then walks the following events, handing any sfconnector
 * start tag to parseElement, until it sees an sfconnector end tag or the end of the document.
 */
package com.bradarex.mobile.shared.connectors;

import com.bradarex.core.log.Log2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectorParser
{


    /**
     * connectors is not final, so assigning a new list to it leaves items pointing at the old one.
     */
    public ArrayList<ConnectorEntry> connectors = new ArrayList<ConnectorEntry>();
    /** The same list as connectors. */
    public final ArrayList<ConnectorEntry> items = connectors;

    /**
     * Parses a connector entry when the element name is "sfconnector".
     */
    private void parseElement(String elementName, XmlPullParser parser) throws XmlPullParserException, IOException {
        
        if (elementName.equalsIgnoreCase("sfconnector")) {
            ConnectorEntry connector = new ConnectorEntry();
            connector.parse(parser);
            connectors.add(connector);
        }
    }
    
    public void parseConnectors(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        boolean found = true;
        // found is true whenever the inner loop finishes, so the loop never ends by its condition
        // and parsing stops only through the return on END_DOCUMENT.
        while (found)
        {
            found = false;
            // Find the next connector tag; stop at the end of the document.
            while (!found) 
            {
                switch (parser.getEventType()) 
                {
                case XmlPullParser.END_DOCUMENT:
                    return;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("sfconnector"))
                    {
                        found=true;
                        break;
                    }
                // Start tags other than sfconnector fall through to here and are skipped like
                // every other event.
                default:
                    parser.next();
                }
            }
            
            //Now parse this connector tag
            boolean eod = false;

            // Get the current event.
            int eventType = parser.getEventType();

            // Loop through the rest of the items 
            while (!eod) {
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    parseElement(parser.getName(), parser);
                    break;
                case XmlPullParser.END_TAG:
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("sfconnector")) 
                    {
                        eod = true;
                    } 
                    break;
                case XmlPullParser.END_DOCUMENT:
                    eod = true;
                    found = true;
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        }
        
    }

    
    /**
     * Writes a header and then one debug line per entry name, in list order; an entry without a
     * name logs as null.
     */
    public void logConnectors()
    {
        Log2.debug("XMLParse", "------Connectors List---------- ");
        Iterator<ConnectorEntry> iter = connectors.iterator();

        while (iter.hasNext())
        {
            ConnectorEntry connector = iter.next();
            Log2.debug("XMLParse", "Connector: " + connector.name);
        }
    }
}
