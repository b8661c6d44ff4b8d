/*
 * Supplies UserProfileFragment as the fragment class that getFragment returns to
 * AbsFragmentContainerActivity, despite the menu name.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.UserProfileFragment;

public class LoginMenuActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return UserProfileFragment.class;
    }

}
