/*
 * SAX content handler that turns an RSS feed into RssPost objects in the warnings fragment's list.
 * Character data collects in a buffer that is cleared at each start tag. At each end tag the
 * buffer goes to the current item post when inside an item, or to the channel post when only
 * inside the channel. Fields map as the setters show: pubDate fills details, thumbnail fills link,
 * and link fills date.
 */
package com.calnerio.au_weather_pro;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RssHandler extends DefaultHandler {

    final fragWarnings warnings;

    // Feed and all posts
    private RssPost itemPost = new RssPost();
    private RssPost channelPost = new RssPost();
    private boolean inChannel = false;
    private boolean inItem = false;

    // Current tag value
    StringBuffer text = new StringBuffer();

    RssHandler(fragWarnings f)
    {
        warnings = f;
    }


    @Override
    public final void characters(char[] ch, int start, int length) {
        // Text of one element can arrive in several chunks, so each chunk is appended rather than
        // assigned.
        text.append(new String(ch, start, length));
    }

    @Override
    public final void endElement(String uri, String localName, String qualifiedName) {

        Common.logDebug("RSSHandler endElement: " + localName + ":" + text.toString());
        // Matching is on the local name, ignoring case, which relies on the namespace-aware
        // parser; a "media:thumbnail" tag arrives here as "thumbnail".
        if (localName.equalsIgnoreCase("title")) {
            if (inItem)
                itemPost.setTitle(text.toString());
            if (inChannel && inItem == false) 
                channelPost.setTitle(text.toString());
        }
        if (localName.equalsIgnoreCase("pubDate")) {
            if (inItem)
                itemPost.setDetails(text.toString());
            if (inChannel && inItem == false)
                channelPost.setDetails(text.toString());
        }
        if (localName.equalsIgnoreCase("thumbnail")) {
            if (inItem)
                itemPost.setLink(text.toString());
            if (inChannel && inItem == false)
                channelPost.setLink(text.toString());
        }
        if (localName.equalsIgnoreCase("link")) {
            if (inItem)
                itemPost.setDate(text.toString());
            if (inChannel && inItem == false) {
                Common.logDebug("RSSHandler endElement set link: " + text.toString());
                channelPost.setDate(text.toString());
            }
        }
        // The finished item is added and then replaced by a fresh post, so the next item cannot
        // overwrite the object already in the list.
        if ((localName.equalsIgnoreCase("item")) && inItem) {
            Common.logDebug("RSSHandler add post: " + itemPost.getTitle());
            warnings.warnings.add(itemPost);
            itemPost = new RssPost();
            inItem = false;
        }
        if (localName.equalsIgnoreCase("channel")) {
            // The channel post goes in front after all items have been appended, so items A and B
            // followed by the channel close give [channel, A, B].
            warnings.warnings.add(0, channelPost);
            inChannel = false;
            channelPost = new RssPost();
        }

    }

    @Override
    public final void startElement(String uri, String localName, String qualifiedName, Attributes attributes) {
        // Clear buffer
        text = new StringBuffer();
        if (localName.equalsIgnoreCase("item"))
            inItem = true;
        if (localName.equalsIgnoreCase("channel"))
            inChannel = true;
    }


}
