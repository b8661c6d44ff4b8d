/*
 * Saves and restores the map of category definitions as one Base64 string of the Java-serialized
 * map, kept under a single key in the private "categories" preferences, so what putCategoriesMap
 * writes is what getCategoriesMap later returns.
 */
package de.tallevik.babyplaces.localstorage;

import android.content.Context;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.iharder.Base64;

public class CategoriesStorage
{
	public static void putCategoriesMap(Context context, Map<String, PlaceCategoryDefinition> categories)
	{
		LogWrapper.e("CategoriesStorage","putCategoriesMap");
		// The map must be a Serializable implementation, or the cast throws ClassCastException,
		// which the IOException handler does not catch; commit writes synchronously on the calling
		// thread.
		try
		{
			// Convert the map to a string
			String itemListSerialized = Base64.encodeObject((Serializable) categories);

			// Store it
			context.getSharedPreferences("categories", Context.MODE_PRIVATE).edit().putString("categories_map", itemListSerialized).commit();
		}
		catch (IOException e)
		{
			LogWrapper.e("CategoriesStorage","putCategoriesMap", e);
		}
	}

	public static Map<String, PlaceCategoryDefinition> getCategoriesMap(Context context)
	{
		LogWrapper.e("CategoriesStorage","getCategoriesMap");
		// Starting from an empty map means a missing value and a decode failure both give an empty
		// map, never null.
		Map<String, PlaceCategoryDefinition> out = new HashMap<>();
		try
		{
			String itemListSerialized = context.getSharedPreferences("categories", Context.MODE_PRIVATE).getString("categories_map", null);
			// With no stored value yet (first launch) the map stays empty.
			if (itemListSerialized != null)
				out = (Map<String, PlaceCategoryDefinition>)Base64.decodeToObject(itemListSerialized);

		}
		catch (IOException e)
		{
			LogWrapper.e("CategoriesStorage","getCategoriesMap", e);
		}
		catch (ClassNotFoundException e)
		{
			LogWrapper.e("CategoriesStorage","getCategoriesMap", e);
		}
		return out;
	}
}
