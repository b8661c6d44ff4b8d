/*
 * Shows a dialog that offers three ways to sign in: Facebook login, login with an existing
 * account, or registering a new one. onCreateView inflates the layout, and onActivityCreated finds
 * the three buttons and the progress view and hooks all three buttons to one shared click
 * listener. The Facebook path shows progress while the login runs, then either dismisses the
 * dialog or shows an error dialog. The other two paths open a screen through MainActivity and
 * dismiss at once. The ProgressIndicationHelper calls back into setProgressIndication to show or
 * hide the progress view.
 */
package de.tallevik.babyplaces.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.BPFacebookHelper;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;

public class LoginMenuDialogFragment extends DialogFragment implements ProgressIndicationHelper.IHasProgressIndicator {

    View loginFacebook,loginAccount,registerAccount,progress;
    ProgressIndicationHelper progressHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_dialog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper is created here rather than at construction because it needs the activity,
        // and the click listener relies on it being set before any button is pressed.
        progressHelper = new ProgressIndicationHelper(getActivity(), this);
        getDialog().setTitle(R.string.login_erforderlich);
        loginFacebook = getView().findViewById(R.id.login_facebook);
        loginAccount = getView().findViewById(R.id.login_account);
        registerAccount = getView().findViewById(R.id.register_account);
        progress = getView().findViewById(R.id.progress);
        loginFacebook.setOnClickListener(buttonsController);
        loginAccount.setOnClickListener(buttonsController);
        registerAccount.setOnClickListener(buttonsController);
    }

        /**
         * A single listener serves all three buttons and tells them apart by view id; an unknown
         * id does nothing.
         */
        View.OnClickListener buttonsController = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.login_facebook) {
                    // A new anchor object is made for each login attempt, so stopProgress in
                    // either callback ends exactly the progress that this attempt started.
                    final Object anchor = new Object();
                    progressHelper.startProgress(anchor);
                    BPFacebookHelper.loginWithFacebook(getActivity(), getLoaderManager(), null, new BPFacebookHelper.IFacebookLoginResultListener() {
                        @Override
                        public void onLoggedIn(User user) {
                            progressHelper.stopProgress(anchor);
                            // The dismissal allows state loss because the login callback may
                            // arrive after the activity has saved its state, when a plain dismiss
                            // would throw.
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            progressHelper.stopProgress(anchor);
                            MainActivity.showErrorDialog(getActivity(), getActivity().getString(R.string.facebook_error), errorMsg, AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE);
                        }
                    });
                } else if (id == R.id.login_account) {
                    MainActivity.openLoginEnterCredentialsScreen(getActivity(), null);
                    // The dialog closes right after the credentials screen is opened, so it is not
                    // still showing when the user returns.
                    dismissAllowingStateLoss();
                } else if (id == R.id.register_account) {
                    MainActivity.openRegisterEnterCredentialsScreen(getActivity());
                    dismissAllowingStateLoss();
                }
            }
        };

    @Override
    public void setProgressIndication(boolean indicateProgress) {
        // GONE, rather than INVISIBLE, also takes the progress view out of the layout while
        // nothing is loading.
        progress.setVisibility(indicateProgress ? View.VISIBLE : View.GONE);
    }

}
