package de.tallevik.babyplaces.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.fragments.IBackButtonListener;

/**
 * Hosts the single fragment named by getFragment() in the activity's content area. The intent
 * extras become the fragment's arguments.
 */
public abstract class AbsFragmentContainerActivity extends GATrackedFragmentActivity {

    protected abstract Class<? extends Fragment> getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getFragment().getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    protected Fragment getContainedFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login callback only fires when the result is passed on.
        BabyPlacesApplication.getFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The contained fragment may handle the back key itself, e.g. to ask before leaving.
        Fragment fragment = getContainedFragment();
        if (fragment instanceof IBackButtonListener && ((IBackButtonListener) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
