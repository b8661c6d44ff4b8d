/*
 * Keeps a history of place details in the private "place_search_history" preferences, one entry
 * per place id whose value is the Base64 text of the serialized PlaceDetails. The put method
 * writes only ids not yet present, so the first details saved for a place are kept. The readers
 * decode either one entry or every entry in the file.
 */
package de.tallevik.babyplaces.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.places.model.PlaceDetails;

import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.iharder.Base64;

public class SearchHistoryStorage
{
	private static final String PLACE_SEARCH_HISTORY = "place_search_history";

	/**
	 * Returns false for null details or an id already present; otherwise true, which is set before
	 * the value is encoded and written.
	 */
	public static boolean putGooglePlaceDetails(Context context, PlaceDetails placeDetails)
	{
		boolean result = false;
		if (placeDetails != null)
		{
			try
			{
				String placeId = placeDetails.getId();
				SharedPreferences prefs = context.getSharedPreferences(PLACE_SEARCH_HISTORY, Context.MODE_PRIVATE);
				result = !prefs.contains(placeId);
				if (result) // only store entry if not already present
				{
					String itemListSerialized = Base64.encodeObject(placeDetails);
					prefs.edit().putString(placeId, itemListSerialized).commit();
				}
			}
			catch (IOException e)
			{
				LogWrapper.e("SearchHistoryStorage", "putCategoriesMap", e);
			}
		}

		return result;
	}

	public static PlaceDetails getGooglePlaceDetails(Context context, String placeId)
	{
		// Stays null when the id has no entry or its value can't be decoded.
		PlaceDetails out = null;
		try
		{
			String itemListSerialized = context.getSharedPreferences(PLACE_SEARCH_HISTORY, Context.MODE_PRIVATE).getString(placeId, null);
			if (itemListSerialized != null)
			{
				out = (PlaceDetails) Base64.decodeToObject(itemListSerialized);
			}
		}
		catch (IOException e)
		{
			LogWrapper.e("CategoriesStorage", "getCategoriesMap", e);
		}
		catch (ClassNotFoundException e)
		{
			LogWrapper.e("CategoriesStorage", "getCategoriesMap", e);
		}
		return out;
	}

	public static Map<String, PlaceDetails> getAllStoredGooglePlaceDetails(Context context)
	{
		Map<String, PlaceDetails> out = new HashMap<>();
		try
		{
			// Every value in this preferences file is taken as a Base64 string; a decode failure
			// ends the loop, so the map then holds only the entries decoded before it.
			Map<String, ?> allEntries = context.getSharedPreferences(PLACE_SEARCH_HISTORY, Context.MODE_PRIVATE).getAll();
			for (String key : allEntries.keySet())
			{
				String base64PlaceDetails = (String) allEntries.get(key);
				PlaceDetails placeDetails = (PlaceDetails) Base64.decodeToObject(base64PlaceDetails);
				out.put(key, placeDetails);
			}
		}
		catch (IOException e)
		{
			LogWrapper.e("CategoriesStorage", "getCategoriesMap", e);
		}
		catch (ClassNotFoundException e)
		{
			LogWrapper.e("CategoriesStorage", "getCategoriesMap", e);
		}
		return out;
	}
}
