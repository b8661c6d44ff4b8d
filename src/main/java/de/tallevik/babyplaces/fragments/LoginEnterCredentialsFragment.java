/*
 * Takes an email address and password and logs the user in. onActivityCreated finds the views,
 * underlines the forgot-password text and connects close, login and forgot password to one
 * listener that dispatches on the view id. Login checks that both fields are filled, then restarts
 * loader 0 with a credentials loader wrapped by the progress helper. A logged-in result is stored
 * as the current user, flags the list for reloading and closes the screen, and any other result
 * shows a generic login error.
 */
package de.tallevik.babyplaces.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.LoginFromCredentialsLoader;
import de.tallevik.babyplaces.model.auth.EmailUser;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;

public class LoginEnterCredentialsFragment extends Fragment implements ProgressIndicationHelper.IHasProgressIndicator
{
    /**
     * Created in onActivityCreated; it switches the progress view through setProgressIndication.
     */
    private ProgressIndicationHelper progressHelper;
    private View close;
    private View login;
    private TextView forgotPassword;
    private EditText email;
    private EditText password;
    private View progress;

    View.OnClickListener buttonsController = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();

            if (viewId == R.id.forgot_password)
            {
                try
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.forgot_password_url)));
                    // Any exception, such as no app being able to open the URL, is printed and
                    // swallowed, and the screen stays open.
                    startActivity(i);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.close)
            {
                MainActivity.closeLoginEnterCredentialsScreen(LoginEnterCredentialsFragment.this);
            } else if (viewId == R.id.login)
            {
                final String userEmail = email.getEditableText().toString();
                final String userPassword = password.getEditableText().toString();

                // Only empty strings are rejected; whitespace passes on to the loader.
                if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(userPassword))
                {
                    MainActivity.showErrorDialog(getActivity(), getActivity().getString(R.string.input_error), getString(R.string.fill_all_fields), AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE);
                    return;
                }
                // Held in a final local so the anonymous callbacks below can use it.
                final EmailUser userData = new EmailUser(userEmail, userPassword);

                // restartLoader drops any earlier loader 0, so a second click logs in again with
                // the new credentials and a new callbacks object.
                getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<User>()
                {
                    @Override
                    public Loader<User> onCreateLoader(int id, Bundle args)
                    {
                        // Whatever startProgress returns becomes loader 0, so the progress stays
                        // tied to this loader.
                        return progressHelper.startProgress(new LoginFromCredentialsLoader(getActivity(), userData));
                    }

                    @Override
                    public void onLoadFinished(Loader<User> loader, User user)
                    {
                        // Progress is stopped before the result is checked, so it ends on success
                        // and failure alike.
                        progressHelper.stopProgress(loader);

                        if (user != null && user.isLoggedIn())
                        {
                            BabyPlacesApplication.setUser(user);
                            // Flags the place list for reloading now that the user has changed.
                            BabyPlacesApplication.getInstance().setReloadList(true);
                            MainActivity.closeLoginEnterCredentialsScreen(LoginEnterCredentialsFragment.this);
                        } else
                        {
                            // Generic error message on failed login
                            String info = getActivity().getString(R.string.login_error_default_message);

                            MainActivity.showErrorDialog(getActivity(), getActivity().getString(R.string.login_error), info, null);
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<User> loader)
                    {
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_login_enter_credentials, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        progressHelper = new ProgressIndicationHelper(getActivity(), this);

        close = getView().findViewById(R.id.close);
        close.setOnClickListener(buttonsController);

        login = getView().findViewById(R.id.login);
        forgotPassword = getView().findViewById(R.id.forgot_password);
        SpannableString s = new SpannableString(forgotPassword.getText().toString());
        // Underlines the whole text, e.g. a 16-character label gets one span from 0 to 16.
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        forgotPassword.setText(s);
        forgotPassword.setOnClickListener(buttonsController);

        login.setOnClickListener(buttonsController);

        email = getView().findViewById(R.id.email);
        password = getView().findViewById(R.id.password);

        progress = getView().findViewById(R.id.progress);
    }

    @Override
    public void setProgressIndication(boolean show)
    {
        // GONE rather than INVISIBLE, so the progress view takes no space when hidden.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
