// Replacement for the saxrssreader RssFeed: the items of an RSS 2.0 channel in document order.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

    private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }

    void addRssItem(RssItem item) {
        rssItems.add(item);
    }
}
