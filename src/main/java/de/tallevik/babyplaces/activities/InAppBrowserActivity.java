/*
 * Shows the in-app browser; the intent extras become InAppBrowserFragment's arguments, so anything
 * that fragment reads must arrive in the intent.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.InAppBrowserFragment;

/**
 * Hosts InAppBrowserFragment in the shared fragment container.
 */
public class InAppBrowserActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return InAppBrowserFragment.class;
    }
}
