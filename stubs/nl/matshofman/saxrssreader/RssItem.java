// Replacement for the saxrssreader RssItem: one <item> of an RSS 2.0 channel, with the link and
// pubDate that the app reads. Items compare by pubDate (a later date is greater; a missing date
// counts as equal).
package nl.matshofman.saxrssreader;

import java.io.Serializable;
import java.util.Date;

public class RssItem implements Comparable<RssItem>, Serializable {

    private static final long serialVersionUID = 3145872146273452418L;

    private String link;
    private Date pubDate;

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    @Override
    public int compareTo(RssItem another) {
        if (pubDate == null || another.pubDate == null) {
            return 0;
        }
        return pubDate.compareTo(another.pubDate);
    }
}
