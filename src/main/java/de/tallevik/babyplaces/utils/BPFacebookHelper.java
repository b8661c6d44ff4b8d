/*
 * Drives Facebook login and sharing through the application-wide ShareToFacebookHelper.
 * loginWithFacebook starts the SDK login with a BPLoginFacebookRequestListener. On success that
 * listener stores the access token, requests the Graph profile, builds a FacebookUser and restarts
 * loader 0 with LoginOrRegisterFromFacebookLoader, whose user becomes the application user and is
 * reported to an IFacebookLoginResultListener. SharePlaceToFacebookAction opens the share dialog
 * at once when a valid token exists and logs in first otherwise.
 */
package de.tallevik.babyplaces.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.model.UserBasic;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.LoginOrRegisterFromFacebookLoader;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.auth.FacebookUser;
import de.tallevik.babyplaces.model.auth.User;

import org.json.JSONObject;

public class BPFacebookHelper {

	/**
	 * Receives the login outcome; onLoggedIn gets null when the user cancels or the SDK returns no
	 * result.
	 */
	public static interface IFacebookLoginResultListener {
		public void onLoggedIn(User user);

		public void onError(String errorMessage);
	}

	/**
	 * Logs out through the shared helper, with the helper as the key for starting and stopping any
	 * given progress.
	 */
	public static void logout(final ProgressIndicationHelper progressHelper) {
		final ShareToFacebookHelper facebookHelper = BabyPlacesApplication
				.getFacebookHelper();

		if (progressHelper != null) {
			progressHelper.startProgress(facebookHelper);
		}

		facebookHelper.logout();

		if (progressHelper != null) {
			progressHelper.stopProgress(facebookHelper);
		}
	}

	/**
	 * The progress started here is stopped by the listener once the SDK reports success, error or
	 * cancel.
	 */
	public static void loginWithFacebook(final Activity hostActivity,
			final LoaderManager loaderManager,
			final ProgressIndicationHelper progressHelper,
			IFacebookLoginResultListener userProfileUIListener) {

		final ShareToFacebookHelper facebookHelper = BabyPlacesApplication
				.getFacebookHelper();

		if (progressHelper != null) {
			progressHelper.startProgress(facebookHelper);
		}

		facebookHelper
				.login(hostActivity,
						new BPLoginFacebookRequestListener(hostActivity,
								progressHelper, userProfileUIListener,
								facebookHelper, loaderManager));
	}

	/**
	 * Click handler that shares a place, logging in first when no usable token is present.
	 */
	public static class SharePlaceToFacebookAction implements View.OnClickListener {

		private final Activity context;
		private final Place place;
		private ShareToFacebookHelper facebookHelper;
		private LoaderManager loaderManager;

		public SharePlaceToFacebookAction(Activity context,
				LoaderManager loaderManager, Place place) {
			super();
			this.context = context;
			this.loaderManager = loaderManager;
			this.place = place;

			this.facebookHelper = BabyPlacesApplication.getFacebookHelper();
		}

		@Override
		public void onClick(View v) {
			AccessToken facebookToken = facebookHelper.getAccessToken();

			if (facebookToken == null || facebookToken.isExpired()) {
				callLogin();
			} else {
				MainActivity.openEditShareMessageDialog(
						(FragmentActivity) context, place);
			}
		}

		/**
		 * Login runs on the UI thread with no progress helper; the share dialog opens only if
		 * login yields a user, so a cancel opens nothing and errors show a dialog.
		 */
		private void callLogin() {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginWithFacebook(context, loaderManager, null,
							new IFacebookLoginResultListener() {
								@Override
								public void onLoggedIn(User user) {
									if (user != null) {
										MainActivity.openEditShareMessageDialog(
												(FragmentActivity) context,
												place);
									}
								}

								@Override
								public void onError(String errorMessage) {
									MainActivity
											.showErrorDialog(context,
													context.getString(R.string.facebook),
													errorMessage,
													null);
								}
							});
				}
			});
		}
	}

	/**
	 * SDK login callback that carries the host, listener and loader manager through the
	 * asynchronous profile request and the loader.
	 */
	public static class BPLoginFacebookRequestListener implements
			FacebookCallback<LoginResult> {
		private final Activity host;
		private final ProgressIndicationHelper progressHelper;
		private final IFacebookLoginResultListener userProfileUIListener;
		private final ShareToFacebookHelper facebookHelper;
		private final LoaderManager loaderManager;
		/**
		 * Set from the Graph profile before the loader starts, so onCreateLoader can hand it to
		 * LoginOrRegisterFromFacebookLoader.
		 */
		private FacebookUser user;

		private BPLoginFacebookRequestListener(Activity hostActivity,
				ProgressIndicationHelper progressHelper,
				IFacebookLoginResultListener userProfileUIListener,
				ShareToFacebookHelper facebookHelper, LoaderManager loaderManager) {
			this.host = hostActivity;
			this.progressHelper = progressHelper;
			this.userProfileUIListener = userProfileUIListener;
			this.facebookHelper = facebookHelper;
			this.loaderManager = loaderManager;
		}

		@Override
		public void onSuccess(LoginResult result) {
			if (result != null) {
				/**
				 * Auth successful
				 */

				this.facebookHelper.setAccessToken(AccessToken
						.getCurrentAccessToken());

				/**
				 * Now, get the user's profile from the user's graph
				 */

				GraphRequest.GraphJSONObjectCallback meRequestCallback = new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject response,
							GraphResponse meResponse) {

						Log.v("LoginActivity Response ", meResponse.toString());

						if (response != null) {
							// Gson maps the JSON profile onto UserBasic; a Graph error shows up as
							// a non-null getError().
							UserBasic fbUserData = BabyPlacesApplication
									.getGson().fromJson(response.toString(),
											UserBasic.class);

							if (fbUserData.getError() != null) {
								// The error text appends both codes, e.g. message "Bad" with code
								// 1 and error_code 2 gives "Bad (code: 1, subcode: 2)"; no loader
								// is started then.
								userProfileUIListener
										.onError(fbUserData.getError()
												.getMessage()
												+ String.format(
														" (code: %d, subcode: %d)",
														fbUserData.getError()
																.getCode(),
														fbUserData.getError()
																.getError_code()));

								return;
							}

							user = new FacebookUser(fbUserData);

							LogWrapper.d("Facebook", "Facebook.login: response = " + response.toString());
							LogWrapper.d("Facebook", "Facebook.login: user = " + user);

							// restartLoader with id 0 replaces any earlier loader under that id,
							// so each login runs a fresh LoginOrRegisterFromFacebookLoader for the
							// user just built.
							loaderManager.restartLoader(0, null,
									new LoaderManager.LoaderCallbacks<User>() {

										@Override
										public Loader<User> onCreateLoader(
												int id, Bundle args) {

											LoginOrRegisterFromFacebookLoader loginOrRegisterFromFacebookLoader = new LoginOrRegisterFromFacebookLoader(
													host, user);

											if (progressHelper != null) {
												progressHelper
														.startProgress(loginOrRegisterFromFacebookLoader);
											}

											return loginOrRegisterFromFacebookLoader;
										}

										@Override
										public void onLoadFinished(
												Loader<User> caller,
												final User user) {

											// Success needs a user that reports itself logged in
											// and no error message from the loader; the cast holds
											// because onCreateLoader only creates that loader
											// type. The parameter user hides the field of the same
											// name.
											if (user != null
													&& user.isLoggedIn()
													&& ((LoginOrRegisterFromFacebookLoader) caller)
															.getErrorMessage() == null) {

												BabyPlacesApplication
														.setUser(user);

												host.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														userProfileUIListener
																.onLoggedIn(user);
													}
												});

											} else {

												// Any other outcome, including a null or logged-out
												// user, is reported with the loader's error message,
												// which can then be null.
												final String message = ((LoginOrRegisterFromFacebookLoader) caller)
														.getErrorMessage();

												host.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														userProfileUIListener
																.onError(message);
													}
												});

											}

											// Loader progress is keyed by the loader object,
											// matching the start in onCreateLoader.
											if (progressHelper != null) {
												progressHelper
														.stopProgress(caller);
											}
											// One login per tap: a loader left alive would log in again each time the screen starts.
											loaderManager.destroyLoader(caller.getId());
										}

										@Override
										public void onLoaderReset(
												Loader<User> loader) {
										}
									});

						} else {
							// A null JSON body reports the whole Graph response text as the error.
							userProfileUIListener.onError(meResponse.toString());
						}
					}

				};

				GraphRequest request = GraphRequest.newMeRequest(
						result.getAccessToken(), meRequestCallback);

				Bundle parameters = new Bundle();
				// Requests only these profile fields; FacebookUser reads the id and names from
				// them.
				parameters.putString("fields",
						"id,email,name,first_name,last_name,link,gender,locale");
				request.setParameters(parameters);
				request.executeAsync();

				// Progress keyed by the helper ends once the profile request is dispatched; the
				// loader starts its own progress later.
				if (progressHelper != null) {
					progressHelper.stopProgress(facebookHelper);
				}

			} else {
				if (progressHelper != null) {
					progressHelper.stopProgress(facebookHelper);
				}

				// A null result is treated like a cancel and reports no user.
				userProfileUIListener.onLoggedIn(null);
			}
		}

		@Override
		public void onError(FacebookException error) {
			if (progressHelper != null) {
				progressHelper.stopProgress(facebookHelper);
			}

			userProfileUIListener.onError(error.getLocalizedMessage());
		}

		@Override
		public void onCancel() {
			// user cancelled: ends like a login without result, with no user
			if (progressHelper != null) {
				progressHelper.stopProgress(facebookHelper);
			}

			userProfileUIListener.onLoggedIn(null);
		}
	}
}
