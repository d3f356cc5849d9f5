/*
 * SAX handler that turns an RSS feed into RssPost objects in warnings.items. Text is gathered
 * between a start tag and the next end tag. On each end tag, a matched field is written to the
 * current item when inside an item, or to the channel post when only inside the channel. Items are
 * appended as they close, and the channel post is inserted at index 0 when the channel closes.
 */
package com.calnerio.au_weather_pro;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RssHandler2 extends DefaultHandler {

    final Warnings warnings;

    private RssPost channelPost = new RssPost();
    private RssPost currentPost = new RssPost();
    private boolean inChannel = false;
    private boolean inItem = false;
    /**
     * Reset on every start tag, so on an end tag it holds the text since the last opened element.
     */
    StringBuffer text = new StringBuffer();

    RssHandler2(Warnings warnings) {
        this.warnings = warnings;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        text.append(new String(ch, start, length));
    }

    @Override
    public final void endElement(String uri, String localName, String name) {

        Common.logDebug("RSSHandler endElement: " + localName + ":" + text.toString());
        if (localName.equalsIgnoreCase("title")) {
            if (this.inItem) {
                this.currentPost.setTitle(text.toString());
            }

            if (this.inChannel && !this.inItem) {
                this.channelPost.setTitle(text.toString());
            }
        }

        if (localName.equalsIgnoreCase("pubDate")) {

            if (this.inItem) {
                this.currentPost.setDetails(text.toString());
            }

            if (this.inChannel && !this.inItem) {
                this.channelPost.setDetails(text.toString());
            }
        }

        // Names are compared without case against the local name, which with the namespace-aware
        // parser drops any prefix, so a prefixed thumbnail element matches too.
        if (localName.equalsIgnoreCase("thumbnail")) {
            if (this.inItem) {
                this.currentPost.setLink(text.toString());
            }

            if (this.inChannel && !this.inItem) {
                this.channelPost.setLink(text.toString());
            }
        }

        // The link text is stored through setDate; WarningItemClickListener2 later reads it back
        // with getDate.
        if (localName.equalsIgnoreCase("link")) {
            if (this.inItem) {
                this.currentPost.setDate(text.toString());
            }

            if (this.inChannel && !this.inItem) {
                Common.logDebug("RSSHandler endElement set link: " + text.toString());
                this.channelPost.setDate(text.toString());
            }
        }

        if (localName.equalsIgnoreCase("item") && this.inItem) {
            Common.logDebug("RSSHandler add post: " + this.currentPost.getTitle());
            this.warnings.items.add(this.currentPost);
            this.currentPost = new RssPost();
            this.inItem = false;
        }

        if (localName.equalsIgnoreCase("channel")) {
            // Index 0 puts the channel post ahead of the items: a channel with two items gives
            // [channel, item1, item2].
            this.warnings.items.add(0, this.channelPost);
            this.inChannel = false;
            this.channelPost = new RssPost();
        }
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attributes) {

        text = new StringBuffer();
        if (localName.equalsIgnoreCase("item")) {
            this.inItem = true;
        }
        if (localName.equalsIgnoreCase("channel")) {
            this.inChannel = true;
        }
    }
}
