/*
 * Supplies PromotionSplashScreenFragment as the fragment class that getFragment returns to
 * AbsFragmentContainerActivity.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.PromotionSplashScreenFragment;

public class PromotionSplashActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return PromotionSplashScreenFragment.class;
    }
}
