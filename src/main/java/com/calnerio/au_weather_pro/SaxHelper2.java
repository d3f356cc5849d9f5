/*
 * Downloads and parses an RSS feed for Warnings: the constructor turns the given address into a
 * URL through Network.serviceUrl, and parse streams it into an RssHandler2 that fills
 * warnings.items.
 */
package com.calnerio.au_weather_pro;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class SaxHelper2 {
	final Warnings warnings;
	public HashMap params;
	private URL parsedUrl;
    private String url = "";

    /**
     * An address that serviceUrl turns into a malformed URL throws MalformedURLException out of
     * the constructor.
     */
    public SaxHelper2(Warnings warnings, String url) throws MalformedURLException {
		this.warnings = warnings;
		this.params = new HashMap();
        Common.logDebug(String.format("SaxHelper: trying URL: '%s'", url));
        this.parsedUrl = new URL(Network.serviceUrl(url.toString(), Common.appContext));
        this.url = url;
    }

    public final RssHandler2 parse() {
        Common.logDebug("SaxHelper: parseContent");

		RssHandler2 rssHandler = new RssHandler2(this.warnings);

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness fills in the localName values that RssHandler2 matches on.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();

            try {
                // Do not resolve external entities from the downloaded feed
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // Parser does not support these features
            }

            xmlReader.setContentHandler(rssHandler);
            xmlReader.parse(new InputSource(this.parsedUrl.openStream()));

        } catch (Exception ex) {
            // Any failure, whether network or parse, is only logged; posts added before the
            // failure stay in warnings.items.
            Common.logHandledError("parseContent: " + ex.getMessage(), ex);
        }

        // The handler is returned even after a failure.
        return rssHandler;
    }
}
