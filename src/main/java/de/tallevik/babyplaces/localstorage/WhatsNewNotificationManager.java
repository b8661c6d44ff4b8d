/*
 * Detects whether an RSS feed's first item is newer than the one last seen, keeping that item
 * serialized under "last" in private preferences. checkFeed reads the feed from the given URL and
 * records its first item on every call, whether or not it is new. getLink then returns the link of
 * that stored item.
 */
package de.tallevik.babyplaces.localstorage;

import android.content.Context;

import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.iharder.Base64;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

public class WhatsNewNotificationManager
{
	private static final String TAG = "WhatsNewNotificationManager";
	private static final String LAST_NOTIFICATION = "notification_whats_new";

	public static boolean checkFeed(Context context, String feedLink) throws MalformedURLException, Exception
	{
		boolean isNew = false;
		RssFeed feed = RssReader.read(new URL(feedLink));
		if (feed != null)
		{
			if (feed.getRssItems() != null && !feed.getRssItems().isEmpty())
			{
				RssItem item = feed.getRssItems().get(0);
				// The stored item is read before the new one overwrites it, so the comparison is
				// against the previous check; a decode failure here propagates to the caller.
				RssItem lastSeen = getStoredNotification(context);
				if (item != null)
				{
					storeNotification(context, item);
					// With nothing stored, as on the first check, the item counts as new;
					// otherwise it is new only if compareTo ranks it above the stored one.
					if (lastSeen == null)
					{
						isNew = true;
					}
					else if (item.compareTo(lastSeen) > 0)
					{
						isNew = true;
					}
				}
			}
		}

		return isNew;
	}

	public static String getLink(Context context) throws IOException, ClassNotFoundException
	{
		String link = null;
		RssItem item = getStoredNotification(context);
		if (item != null)
		{
			link = item.getLink();
		}
		return link;
	}

	/**
	 * A serialization failure is only logged, and the item stored before stays in place.
	 */
	private static void storeNotification(Context context, RssItem item)
	{
		try
		{
			// Convert the item to a string
			String itemListSerialized = Base64.encodeObject(item);
			// Store it

			context.getSharedPreferences(LAST_NOTIFICATION, Context.MODE_PRIVATE).edit().putString("last", itemListSerialized).commit();
		}
		catch (IOException e)
		{
			LogWrapper.e(TAG, "", e);
		}
	}

	private static RssItem getStoredNotification(Context context) throws IOException, ClassNotFoundException
	{
		RssItem out = null;
		String itemListSerialized = context.getSharedPreferences(LAST_NOTIFICATION, Context.MODE_PRIVATE).getString("last", null);
		if (itemListSerialized != null)
		{
			out = (RssItem) Base64.decodeToObject(itemListSerialized);
		}
		return out;
	}
}
