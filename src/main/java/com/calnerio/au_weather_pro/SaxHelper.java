/*
 * Parses an RSS feed from the network with SAX into the warnings fragment. The constructor turns
 * the given address into a URL through Network.serviceUrl and throws MalformedURLException if the
 * result is not a valid URL. parseContent then streams that URL through a namespace-aware parser
 * into a new RssHandler, which adds the posts to the fragment's list.
 */
package com.calnerio.au_weather_pro;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

final class SaxHelper {

    final fragWarnings warnings;

    public HashMap params;
    private String url;
    private URL feedUrl;


    public SaxHelper(fragWarnings w, String urlString) throws MalformedURLException
    {
        this.warnings = w;

        params = new HashMap();
        url = "";
        Common.logDebug(String.format("SaxHelper: trying URL: '%s'", urlString));
        feedUrl = new URL(Network.serviceUrl(urlString.toString(), Common.appContext));
        url = urlString;

    }

    public final RssHandler parseContent() {

        Common.logDebug("SaxHelper: parseContent");

        RssHandler handler = new RssHandler(warnings);
        // Any failure, whether in parser setup, the network or the XML, is logged and swallowed.
        // The handler is still returned, and posts added before the failure stay in the list.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the feed
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Parser does not support these features
            }
            xr.setContentHandler(handler);
            xr.parse(new InputSource(feedUrl.openStream()));
        } catch (Exception e) {
            Common.logHandledError("parseContent: " + e.getMessage(), e);
        }

        return handler;
    }


}
