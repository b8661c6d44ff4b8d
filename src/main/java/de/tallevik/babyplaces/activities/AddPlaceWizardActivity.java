/*
 * Shows the add-place wizard fragment through the shared container and acts as the category
 * dialog's listener on the wizard's behalf.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.AddPlaceWizardFragment;
import de.tallevik.babyplaces.fragments.ChooseCategoryDialogFragment;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

/**
 * Hosts AddPlaceWizardFragment and relays category choices from ChooseCategoryDialogFragment to it.
 */
public class AddPlaceWizardActivity extends AbsFragmentContainerActivity implements ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return AddPlaceWizardFragment.class;
    }

    /**
     * Forwards the choice to the contained fragment by a cast, so that fragment must implement the
     * same listener interface or a ClassCastException follows.
     */
    @Override
    public void onCategorySelected(PlaceCategoryDefinition category, float defaultRating) {
        ((ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener) getContainedFragment()).onCategorySelected(category, defaultRating);
    }
}
