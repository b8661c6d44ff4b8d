/*
 * Supplies WebViewFragment as the fragment class that getFragment returns to
 * AbsFragmentContainerActivity.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.WebViewFragment;

public class WebViewActivity extends AbsFragmentContainerActivity {
    @Override
    protected Class<? extends Fragment> getFragment() {
        return WebViewFragment.class;
    }
}
