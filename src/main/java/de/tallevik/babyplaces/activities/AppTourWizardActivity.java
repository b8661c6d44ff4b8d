/*
 * Launches the app tour: the container creates AppTourWizardFragment and gives it the intent
 * extras as its arguments.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.AppTourWizardFragment;

/**
 * Hosts AppTourWizardFragment in the shared fragment container.
 */
public class AppTourWizardActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return AppTourWizardFragment.class;
    }
}
