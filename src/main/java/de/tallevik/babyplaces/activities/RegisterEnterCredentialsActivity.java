/*
 * Supplies RegisterEnterCredentialsFragment as the fragment class that getFragment returns to
 * AbsFragmentContainerActivity.
 */
package de.tallevik.babyplaces.activities;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.fragments.RegisterEnterCredentialsFragment;

public class RegisterEnterCredentialsActivity extends AbsFragmentContainerActivity {

    @Override
    protected Class<? extends Fragment> getFragment() {
        return RegisterEnterCredentialsFragment.class;
    }
}
