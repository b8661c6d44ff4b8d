/*
 * Hosts RatePlaceFragment through AbsFragmentContainerActivity and receives category choices from
 * ChooseCategoryDialogFragment, passing each one on to that contained fragment.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.ChooseCategoryDialogFragment;
import de.tallevik.babyplaces.fragments.RatePlaceFragment;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

public class RatePlaceActivity extends AbsFragmentContainerActivity implements ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return RatePlaceFragment.class;
    }

    /**
     * The contained fragment must implement IRatePlaceAddCategoryListener, or the cast throws a
     * ClassCastException.
     */
    @Override
    public void onCategorySelected(PlaceCategoryDefinition category, float defaultRating) {
        ((ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener) getContainedFragment()).onCategorySelected(category, defaultRating);
    }
}
