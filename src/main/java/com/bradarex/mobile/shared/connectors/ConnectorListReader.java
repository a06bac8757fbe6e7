/*
 * Wraps an input stream. parse() builds a namespace-aware pull parser, validating only if the flag
 * is set, and hands it to the shared ConnectorParser, whose list getConnectors and logConnectors
 * then expose.
 */
package com.bradarex.mobile.shared.connectors;

import com.bradarex.mobile.mdxConnectors.ISFConnector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectorListReader
{

    private boolean validating = false;
    
    private InputStream input = null;
    
    private XmlPullParser parser = null;
    
    public ConnectorParser connectors = new ConnectorParser();
    
    public ConnectorListReader(boolean flag, InputStream inpStream)
    {
        
        input = inpStream;
        validating = flag;
    }
    
    /**
     * Returns the live list, which is empty until parse() has run; each parse call adds to this
     * same list.
     */
    public ArrayList<? extends ISFConnector> getConnectors() {
        return connectors.connectors;
    }
    
    public void logConnectors()
    {
        connectors.logConnectors();
    }

    public void parse() throws XmlPullParserException, IOException 
    {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        parserFactory.setValidating(validating);

        parser = parserFactory.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(input, null);
        connectors.parseConnectors(parser);
    }
    
}
