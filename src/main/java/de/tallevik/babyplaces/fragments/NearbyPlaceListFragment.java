package de.tallevik.babyplaces.fragments;

import android.os.Bundle;

/**
 * Nearby tab of the place list: the unfiltered list as PlaceListFragment shows it.
 */
public class NearbyPlaceListFragment extends PlaceListFragment {

	/**
	 * Returns a new instance of this fragment for the given index.
	 */
	public static NearbyPlaceListFragment newInstance(int position) {
		NearbyPlaceListFragment fragment = new NearbyPlaceListFragment();
		Bundle args = new Bundle();
		args.putInt("index", position);
		fragment.setArguments(args);
		return fragment;
	}

}
