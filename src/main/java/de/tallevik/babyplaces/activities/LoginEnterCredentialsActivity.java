/*
 * Supplies LoginEnterCredentialsFragment as the fragment class that getFragment returns to
 * AbsFragmentContainerActivity.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.LoginEnterCredentialsFragment;

public class LoginEnterCredentialsActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return LoginEnterCredentialsFragment.class;
    }
}
