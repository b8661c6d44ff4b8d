/*
 * Supplies a fixed three-page pager of place lists: recommendations, nearby and my places. getItem
 * and getPageTitle use the same indices for the fragment class and its title.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.fragments.MyPlaceListFragment;
import de.tallevik.babyplaces.fragments.NearbyPlaceListFragment;
import de.tallevik.babyplaces.fragments.PlaceListFragment;
import de.tallevik.babyplaces.fragments.RecommendationPlaceListFragment;

public class PlaceListFragmentStatePagerAdapter extends FragmentPagerAdapter {
    /**
     * Also sizes fragmentsCache.
     */
    final int pagesCount = 3;

    PlaceListFragment[] fragmentsCache = new PlaceListFragment[pagesCount];

    Context mContext;

    public PlaceListFragmentStatePagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return fragmentsCache[0] = RecommendationPlaceListFragment.newInstance(position);
            case 1:
                return fragmentsCache[1] = NearbyPlaceListFragment.newInstance(position);
            case 2:
                return fragmentsCache[2] = MyPlaceListFragment.newInstance(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {

            case 0:
                // Each title gets a trailing space appended.
                return mContext.getString(R.string.place_list_recommendations) + " ";
            case 1:
                return mContext.getString(R.string.place_list_nearby) + " ";
            case 2:
                return mContext.getString(R.string.place_list_my_places) + " ";

        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-instantiate every page after notifyDataSetChanged.
        return POSITION_NONE;
    }

}
