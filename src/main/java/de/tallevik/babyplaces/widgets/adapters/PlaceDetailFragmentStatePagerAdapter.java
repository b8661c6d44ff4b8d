/*
 * Supplies the pages of a place detail pager, four for ordinary places and five for business
 * places. For business places a description page comes first and shifts the others right: business
 * is description, ratings, info, comments, further; ordinary is ratings, info, comments, further.
 * getItem and getPageTitle follow the same mapping. The comments title is formatted with
 * commentsCount. getItemPosition makes notifyDataSetChanged treat each page as removed.
 */
package de.tallevik.babyplaces.widgets.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.fragments.detail.DetailCommentFragment;
import de.tallevik.babyplaces.fragments.detail.DetailDescriptionFragment;
import de.tallevik.babyplaces.fragments.detail.DetailFurtherFragment;
import de.tallevik.babyplaces.fragments.detail.DetailInfoFragment;
import de.tallevik.babyplaces.fragments.detail.DetailRatingFragment;
import de.tallevik.babyplaces.model.Place;

public class PlaceDetailFragmentStatePagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed in the constructor; it chooses both the page order and the titles.
     */
    boolean isBusiness;

    final int pagesCount;

    /**
     * Each getItem stores the fragment it creates at its position, replacing any earlier one.
     */
    Fragment[] fragmentsCache;

    Context mContext;

    private int commentsCount;

    public PlaceDetailFragmentStatePagerAdapter(FragmentActivity activity, int commentsCount, Place place) {
        super(activity.getSupportFragmentManager());
        // business places get an extra description page
        pagesCount = (isBusiness = place.getIsBusinessPlaceBoolean()) ? 5 : 4;

        fragmentsCache = new Fragment[pagesCount];
        mContext = activity;
        this.commentsCount = commentsCount;
    }

    @Override
    public Fragment getItem(int position) {
        // The page position is passed on to each fragment's newInstance.
        switch (position) {
            case 0:
                return fragmentsCache[0] =
                        isBusiness ? DetailDescriptionFragment.newInstance(position)
                                : DetailRatingFragment.newInstance(position);

            case 1:
                return fragmentsCache[1] =
                        isBusiness ? DetailRatingFragment.newInstance(position)
                                : DetailInfoFragment.newInstance(position);

            case 2:
                return fragmentsCache[2] =
                        isBusiness ? DetailInfoFragment.newInstance(position)
                                : DetailCommentFragment.newInstance(position);

            case 3:
                return fragmentsCache[3] =
                        isBusiness ? DetailCommentFragment.newInstance(position)
                                : DetailFurtherFragment.newInstance(position);

            case 4:
                // Reached only for business places, since ordinary places report 4 pages; any
                // other position gives null.
                return fragmentsCache[4] = DetailFurtherFragment.newInstance(position);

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
                // Every title gets a trailing space appended.
                return (isBusiness ? mContext.getString(R.string.description) : mContext
                        .getString(R.string.ratings)) + " ";
            case 1:
                return (isBusiness ? mContext.getString(R.string.ratings) : mContext
                        .getString(R.string.info)) + " ";
            case 2:
                return (isBusiness ? mContext.getString(R.string.info) : mContext.getString(
                        R.string.comments_with_count, this.commentsCount)) + " ";
            case 3:
                return (isBusiness ? mContext.getString(R.string.comments_with_count,
                        this.commentsCount) : mContext.getString(R.string.further))
                        + " ";
            case 4:
                return mContext.getString(R.string.further) + " ";
        }
        return null;
    }

    /**
     * Affects titles only the next time getPageTitle is called.
     */
    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-instantiate every page after notifyDataSetChanged.
        return POSITION_NONE;
    }

}
