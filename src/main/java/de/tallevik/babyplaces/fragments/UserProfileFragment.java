/*
 * Shows the profile screen. A ViewSwitcher holds a login menu for when no user is logged in and
 * the user's name and email for when one is, next to the version, an about link and a close
 * button. onActivityCreated looks up the views and gives them the shared buttonsController
 * listener. onResume, login and logout each rerun setupLoginDependentViewState, so the switcher
 * follows the current user held by BabyPlacesApplication. Facebook login reports back through a
 * listener that calls loggedIn, while logout clears the stored user directly. Both paths flag the
 * application to reload the list.
 */
package de.tallevik.babyplaces.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.auth.FacebookUser;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.BPFacebookHelper;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;

public class UserProfileFragment extends Fragment implements ProgressIndicationHelper.IHasProgressIndicator {

	/**
	 * Created in onActivityCreated with this fragment as the indicator owner; passed to the
	 * Facebook login and logout helpers.
	 */
	private ProgressIndicationHelper progressHelper;
	
	private View logout;
	private ViewSwitcher loginMenuSwitcher;
	private TextView version;
	private TextView impressum;
	private ImageButton close;
	private View loginWithFacebook;
	private View loginWithAccount;
	private View register;
	private View logo;

	private ImageView emailIcon;
	private TextView username;
	private TextView email;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_profile, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rechecked on every resume rather than once, so the switcher shows the user that
		// BabyPlacesApplication holds at that moment.
		setupLoginDependentViewState();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressHelper = new ProgressIndicationHelper(getActivity(), this);

		version = this.getView().findViewById(R.id.version);
		logo = this.getView().findViewById(R.id.logo);
		logo.setOnClickListener(buttonsController);
		
		// If the package lookup fails, the exception is ignored and the version text keeps its
		// layout content.
		try {
			String versionName = getActivity().getPackageManager().getPackageInfo(
				      getActivity().getPackageName(), 0 ).versionName;
			version.setText(getString(R.string.version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
		}

		impressum = this.getView().findViewById(R.id.about);
		impressum.setOnClickListener(buttonsController);
		// The about label's own text is rewrapped with an UnderlineSpan running from 0 to its full
		// length.
		SpannableString content = new SpannableString(impressum.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		impressum.setText(content);

		loginMenuSwitcher = this.getView().findViewById(R.id.menu_container_ref);
		loginWithFacebook = this.getView().findViewById(R.id.login_facebook);
		loginWithFacebook.setOnClickListener(buttonsController);
		loginWithAccount = this.getView().findViewById(R.id.login_account);
		loginWithAccount.setOnClickListener(buttonsController);
		register = this.getView().findViewById(R.id.register_account);
		register.setOnClickListener(buttonsController);

		logout = this.getView().findViewById(R.id.logout);
		logout.setOnClickListener(buttonsController);

		username = this.getView().findViewById(R.id.username);
		email = this.getView().findViewById(R.id.email);
		emailIcon = this.getView().findViewById(R.id.icon_email);

		close = this.getView().findViewById(R.id.close);
		close.setOnClickListener(buttonsController);
	}

	/**
	 * Child 1 of the switcher is the logged-in pane and child 0 the login menu; the user info is
	 * filled in before the switch.
	 */
	private void setupLoginDependentViewState() {
		if(checkIfLoggedIn()) {
			setupUserInfoPane(BabyPlacesApplication.getCurrentUser());
			loginMenuSwitcher.setDisplayedChild(1);
		} else {
			loginMenuSwitcher.setDisplayedChild(0);
		}
	}

	private void setupUserInfoPane(User user) {
		
		username.setText(user.getUsername());
		
		// Facebook users get no email row, so the text is cleared and both it and its icon are
		// hidden. Other users get them shown again, because the same views are reused across
		// logins.
		if(user instanceof FacebookUser) {
			email.setText("");
			email.setVisibility(View.GONE);
			emailIcon.setVisibility(View.GONE);
		} else {
			email.setText(user.getEmail());
			email.setVisibility(View.VISIBLE);
			emailIcon.setVisibility(View.VISIBLE);
		}
	}

	private boolean checkIfLoggedIn() {
		// A non-null user is not enough: it must also report isLoggedIn. getCurrentUser is read
		// twice, so both reads are expected to return the same user.
		return (BabyPlacesApplication.getCurrentUser() != null && BabyPlacesApplication.getCurrentUser().isLoggedIn());
	}

	@Override
	public void setProgressIndication(final boolean display) {
		// nothing to do
	}

	
	/**
	 * One listener serves every clickable view and dispatches on the view id; the logo is
	 * registered but triggers nothing.
	 */
	View.OnClickListener buttonsController = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.logo:
				// no action
				break;
			case R.id.close:
				MainActivity.closeLoginMenuScreen(UserProfileFragment.this);
				break;

			case R.id.about:
				MainActivity.openWebViewScreen(UserProfileFragment.this,
											   R.string.about_url,
				                               R.string.about_title);
				break;
			case R.id.login_facebook:
				BPFacebookHelper.loginWithFacebook(getActivity(), getLoaderManager(), progressHelper, new BPFacebookHelper.IFacebookLoginResultListener() {
					
					@Override
					public void onLoggedIn(User user) {
						loggedIn(user);
					}
					
					@Override
					public void onError(String message) {
						// A null error message is shown as an empty string in the dialog.
						MainActivity.showErrorDialog(
								getActivity(),
								getActivity().getString(R.string.facebook_error),
								message == null ? "" : message,
								AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE);
					}
				});
				break;
			case R.id.login_account:
				MainActivity.openLoginEnterCredentialsScreen(getActivity(), null);
				break;
			case R.id.register_account:
				MainActivity.openRegisterEnterCredentialsScreen(getActivity());
				break;
			case R.id.logout:
				// Order: the reload flag is set and the Facebook session is ended before loggedOut
				// clears the stored user and redraws the views.
				BabyPlacesApplication.getInstance().setReloadList(true);
				BPFacebookHelper.logout(progressHelper);
				loggedOut();
			}
		}
	};

	/**
	 * Called from the Facebook login listener. The user argument goes unused, because the views
	 * read the current user from BabyPlacesApplication instead.
	 */
	protected void loggedIn(User user) {
		BabyPlacesApplication.getInstance().setReloadList(true);
		setupLoginDependentViewState();
	}

	protected void loggedOut() {
		// Clearing the stored user makes checkIfLoggedIn false, so the redraw below switches back
		// to the login menu.
		BabyPlacesApplication.setUser(null);
		setupLoginDependentViewState();
	}

    @Override
    public void onDetach() {
        // Promotion info is sent with "Banner" each time the fragment detaches, before the
        // superclass call.
        PromotionSplashScreenFragment.sendPromotionInfo("Banner");
        super.onDetach();
    }
}
