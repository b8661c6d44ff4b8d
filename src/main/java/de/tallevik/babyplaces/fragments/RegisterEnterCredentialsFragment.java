/*
 * A registration form that reads username, email, password, password confirmation and a license
 * checkbox, checks them on the device, then registers through RegisterFromCredentialsLoader. A
 * single click listener handles closing, opening the license terms in a web view, and submitting.
 * If the load returns a logged-in user, that user is stored in the application and the screen
 * closes. Otherwise an error dialog appears and the form stays open. ProgressIndicationHelper
 * switches the progress view through setProgressIndication while the loader runs.
 */
package de.tallevik.babyplaces.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.RegisterFromCredentialsLoader;
import de.tallevik.babyplaces.model.auth.RegisterUser;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;

public class RegisterEnterCredentialsFragment extends Fragment implements ProgressIndicationHelper.IHasProgressIndicator {
	private View close, login;
	private TextView licenseText, licenseLink;
	private EditText username, email, password, passwordConfirmation;
	private CheckBox license;
	private ProgressIndicationHelper progressHelper;
	private View progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register_enter_credentials, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receives this fragment as its progress indicator, so it calls setProgressIndication.
		progressHelper = new ProgressIndicationHelper(getActivity(), this);
		close = getView().findViewById(R.id.close);
		login = getView().findViewById(R.id.login);
		close.setOnClickListener(buttonsController);
		login.setOnClickListener(buttonsController);
		licenseText = getView().findViewById(R.id.license_text);
		licenseLink = getView().findViewById(R.id.license_link);
		licenseLink.setOnClickListener(buttonsController);
		username = getView().findViewById(R.id.username);
		email = getView().findViewById(R.id.email);
		password = getView().findViewById(R.id.password);
		passwordConfirmation = getView().findViewById(R.id.password_confirmation);
		license = getView().findViewById(R.id.license);
		progress = getView().findViewById(R.id.progress);
	}

	/**
	 * Dispatches on the id of the clicked view. Only the three views registered in
	 * onActivityCreated use this listener.
	 */
	View.OnClickListener buttonsController = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.close:
					MainActivity.closeRegisterEnterCredentialsScreen(RegisterEnterCredentialsFragment.this);
					break;
				case R.id.license_link:
					Bundle webViewArgs = new Bundle();
					// Passes the terms URL and title resources to the web view screen.
					webViewArgs.putString("url", getString(R.string.agb_url));
					webViewArgs.putString("title", getString(R.string.agb_title));
					MainActivity.openWebViewScreen(RegisterEnterCredentialsFragment.this, webViewArgs);
					break;
				case R.id.login:
					final String emailValue = email.getEditableText().toString();
					final String passwordValue = password.getEditableText().toString();
					final String passwordConfirmationValue = passwordConfirmation.getEditableText().toString();
					final String usernameValue = username.getEditableText().toString();
					// Every failure shows the same fill_all_fields message: the license is
					// unchecked, a field is empty, or the two passwords differ, such as "abc" and
					// "abd".
					if (!license.isChecked() ||
						TextUtils.isEmpty(emailValue) ||
						TextUtils.isEmpty(passwordValue) ||
						TextUtils.isEmpty(passwordConfirmationValue) ||
						TextUtils.isEmpty(usernameValue) ||
						passwordValue == null || !passwordValue.equals(passwordConfirmationValue)
						) {
						MainActivity.showErrorDialog(
								getActivity(),
								getActivity().getString(R.string.input_error),
								getString(R.string.fill_all_fields),
								AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE
						);
						return;
					}
					final RegisterUser userData = new RegisterUser(usernameValue, emailValue, passwordValue);
					// restartLoader with id 0 drops any earlier registration load, so each tap
					// sends the values entered at that moment.
					getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<User>() {

						@Override
						public Loader<User> onCreateLoader(int id, Bundle args) {
							// startProgress returns the loader it was given after turning the
							// progress indication on.
							return progressHelper.startProgress(new RegisterFromCredentialsLoader(getActivity(), userData));
						}

						@Override
						public void onLoadFinished(Loader<User> loader, User user) {
							// Progress is stopped before either branch below runs.
							progressHelper.stopProgress(loader);
							// A null user and a user who is not logged in are both treated as a
							// failed registration, and the form stays open for another attempt.
							if (user == null || !user.isLoggedIn()) {
								String message = getActivity().getString(R.string.registration_error_default_message);
								MainActivity.showErrorDialog(getActivity(),
										getActivity().getString(R.string.registration_error),
										message,
										AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE);
								return;
							}
							// Stores the new user before the screen closes.
							BabyPlacesApplication.setUser(user);
							MainActivity.closeRegisterEnterCredentialsScreen(RegisterEnterCredentialsFragment.this);
						}
						@Override
						public void onLoaderReset(Loader<User> loader) {
						}
					});
					break;
			}
		}
	};

	@Override
	public void setProgressIndication(boolean show) {
		// GONE also removes the progress view from the layout, not only from sight.
		progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
