package de.tallevik.babyplaces.model;

import java.util.Date;

/**
 * One user comment on a place, read by Gson from the comments list ("author", "text", "date");
 * the date uses the global Gson date format "yyyy-MM-dd HH:mm:ss".
 */
public class PlaceComment {

    String author;
    String text;
    Date date;

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }
}
