/*
 * Extracts session fields from SAML XML with a SAX handler: the text of Status, SubDomain,
 * AccessToken and NameID, plus the expiry from the NotOnOrAfter attribute of Conditions. Parsing
 * runs inside the two-argument constructor. When the outer document ends, the AccessToken text is
 * Base64-decoded and parsed as a second XML document by this same handler, so inner values
 * overwrite outer ones. isValid then decides whether the collected fields make a usable, unexpired
 * session.
 */
package com.bradarex.mobile.shared.g;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bradarex.core.log.Log2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SamlTokenParser extends DefaultHandler {
    /**
     * Elements are matched case-insensitively by local name; attributes are looked up by their
     * exact name.
     */
    private static String subDomainTag = "SubDomain";
    private static String accessTokenTag = "AccessToken";
    private static String nameIdTag = "NameID";
    private static String statusTag = "Status";
    private static String conditionsTag = "Conditions";
    private static String notOnOrAfterTag = "NotOnOrAfter";
    private static String notBeforeTag = "NotBefore";

    private Context context;
    private String samlXml;

    public String status;
    public String subDomain;
    public String accessToken;
    public String nameId;
    public Long validUntil;

    /**
     * Set by the first endDocument so the decoded inner document is parsed only once; the inner
     * document's own endDocument then does nothing.
     */
    private boolean finished = false;
    /**
     * Collects character data since the most recent start tag, because SAX may split one text node
     * across several characters calls.
     */
    private StringBuilder textBuffer = new StringBuilder(256);

    public SamlTokenParser() {
    }

    public SamlTokenParser(Context context, String xmlDoc) {
        this.context = context;
        this.samlXml = xmlDoc;
        parseString(samlXml);
    }

    private void parseString(String xmlDoc) {
        if(!TextUtils.isEmpty(xmlDoc)) {
            parseBytes(xmlDoc.getBytes());
        }
    }

    private void parseBytes(byte[] theBytes) {
        if(theBytes != null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Tags are matched by local name, which a parser reports only with namespaces on (the
            // platform's parser has them on by default).
            factory.setNamespaceAware(true);
            try {
                SAXParser saxParser = factory.newSAXParser();
                // Parse and I/O errors are logged, and the fields keep whatever parsing reached
                // before the failure.
                saxParser.parse(new ByteArrayInputStream(theBytes), this);
            } catch (SAXException e) {
                Log2.errorWithThrowable("MDXDataSAML", e);
            } catch (ParserConfigurationException e) {
                Log2.errorWithThrowable("MDXDataSAML", e);
            } catch (IOException e) {
                Log2.errorWithThrowable("MDXDataSAML", e);
            }
        }
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here means an element's text is only what follows its last start tag: for
        // <SubDomain>acme</SubDomain> the buffer holds acme at the end tag.
        textBuffer.setLength(0);

        if(conditionsTag.equalsIgnoreCase(localName) && attributes != null) {
            String notOnOrAfterStr = attributes.getValue(notOnOrAfterTag);
            try {
                // A missing or unparseable NotOnOrAfter goes to the catch below and leaves
                // validUntil unchanged, so the token stays invalid unless another Conditions
                // element sets it.
                Date validDate = parseDate(notOnOrAfterStr);
                validUntil = validDate.getTime();
                String notBeforeStr = attributes.getValue(notBeforeTag);
                Log2.debug("MDXDataSAML", "Saml Token Validity : " + formatTime(validUntil));
                Log2.debug("MDXDataSAML", "Saml NotOnOrAfter: " + notOnOrAfterStr);
                Log2.debug("MDXDataSAML", "Saml NotBefore: " + notBeforeStr);
            } catch (ParseException e) {
                Log2.errorWithThrowable("MDXDataSAML", e);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The end tag copies the collected text into the matching field; a later element with the
        // same name overwrites an earlier one.
        if(statusTag.equalsIgnoreCase(localName)) {
            status = textBuffer.toString();
        } else if(subDomainTag.equalsIgnoreCase(localName)) {
            subDomain = textBuffer.toString();
        } else if(accessTokenTag.equalsIgnoreCase(localName)) {
            accessToken = textBuffer.toString();
        } else if(nameIdTag.equalsIgnoreCase(localName)) {
            nameId = textBuffer.toString();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        if(!finished) {
            finished = true;
            if (!TextUtils.isEmpty(accessToken)) {
                // Flag 0 is Base64.DEFAULT. The decoded bytes go back through parseBytes, and the
                // nested endDocument is skipped by the finished flag.
                byte[] innerBytes = Base64.decode(accessToken, 0);
                parseBytes(innerBytes);
            }
        }
    }

    private static Date parseDate(String theStr) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Only a UTC suffix of Z is accepted; a null value throws with offset 0.
        if(theStr == null || !theStr.endsWith("Z")) {
            throw new ParseException("Invalid date format", theStr == null ? 0 : theStr.length() - 1);
        }
        // The Z is swapped for +0000 to fit the Z pattern letter, and milliseconds are required.
        // So ...T10:00:00.000Z becomes ...T10:00:00.000+0000 and parses, while ...T10:00:00Z
        // throws ParseException.
        return  format.parse(theStr.substring(0, theStr.length() - 1) + "+0000");
    }

    public static String formatTime(long theTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(theTime);
        return cal.getTime().toString();
    }

    public boolean isValid() {
        // Requires non-empty NameID, SubDomain and AccessToken and an expiry strictly later than
        // the current clock; Status is not checked.
        return !TextUtils.isEmpty(nameId) && !TextUtils.isEmpty(subDomain)
                && !TextUtils.isEmpty(accessToken) && validUntil != null
                && validUntil > System.currentTimeMillis();
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder(256);
        buff.append(" [SubDomain : " + subDomain + "] \n");
        buff.append(" [User ID : " + nameId + "] \n");
        buff.append(" [SAML TOKEN : " + accessToken + "] \n");
        return buff.toString();
    }
}
