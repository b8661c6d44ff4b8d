// Replacement for the saxrssreader RssItem: one <item> of an RSS 2.0 channel. Items compare by
// pubDate (a later date is greater; a missing date counts as equal).
package nl.matshofman.saxrssreader;

import java.io.Serializable;
import java.util.Date;

public class RssItem implements Comparable<RssItem>, Serializable {

    private static final long serialVersionUID = 3145872146273452418L;

    private String title;
    private String link;
    private String description;
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public Date getPubDate() {
        return pubDate;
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

    @Override
    public String toString() {
        return "RssItem [title=" + title + ", link=" + link + ", pubDate=" + pubDate + "]";
    }
}
