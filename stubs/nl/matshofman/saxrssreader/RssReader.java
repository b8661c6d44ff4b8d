// Replacement for the saxrssreader RssReader: fetches an RSS 2.0 document and SAX-parses
// channel/item/link|pubDate (pubDate as RFC 822), what the app reads of an item.
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

    private static final String[] RFC822_PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm Z",
            "dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm Z"
    };

    public static RssFeed read(URL url) throws SAXException, IOException {
        InputStream stream = url.openStream();
        try {
            RssHandler handler = new RssHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(stream), handler);
            return handler.feed;
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            stream.close();
        }
    }

    static Date parseRfc822(String text) {
        for (String pattern : RFC822_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static class RssHandler extends DefaultHandler {
        private final RssFeed feed = new RssFeed();
        private final Deque<String> elements = new ArrayDeque<String>();
        private final StringBuilder text = new StringBuilder();
        private RssItem item;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("item".equals(qName) && "channel".equals(elements.peek())) {
                item = new RssItem();
            }
            elements.push(qName);
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            elements.pop();
            String parent = elements.peek();
            if (item != null && "item".equals(parent)) {
                String value = text.toString().trim();
                if ("link".equals(qName)) {
                    item.setLink(value);
                } else if ("pubDate".equals(qName)) {
                    item.setPubDate(parseRfc822(value));
                }
            } else if (item != null && "item".equals(qName) && "channel".equals(parent)) {
                feed.addRssItem(item);
                item = null;
            }
            text.setLength(0);
        }
    }
}
