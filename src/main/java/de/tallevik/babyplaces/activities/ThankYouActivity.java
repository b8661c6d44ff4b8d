/*
 * Supplies ThankYouFragment as the fragment class that getFragment returns to
 * AbsFragmentContainerActivity.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.ThankYouFragment;

public class ThankYouActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return ThankYouFragment.class;
    }
}
