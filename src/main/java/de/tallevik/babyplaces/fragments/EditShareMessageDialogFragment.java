/*
 * Shows an editable message before a place is posted to the user's Facebook wall. The place comes
 * from the "place" argument. The message field starts with a description built from the place's
 * name and full address, with the cursor at the end. The share button posts the message together
 * with a title and a link built from the place, logs an analytics event and shows a progress
 * dialog that the request callback closes. The cancel button only dismisses.
 */
package de.tallevik.babyplaces.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;
import de.tallevik.babyplaces.utils.ShareToFacebookHelper;

import org.json.JSONObject;

public class EditShareMessageDialogFragment extends DialogFragment implements ProgressIndicationHelper.IHasProgressIndicator
{
    /**
     * Read from the arguments in onCreate; there must be a "place" entry, or later calls on it
     * fail with NullPointerException.
     */
    private Place place;
    private EditText editMessage;
    private ProgressDialog progressDialog;
    /**
     * Kept so the focus listener can reach the dialog's window.
     */
    private AlertDialog dialog;
    View progress;
    /**
     * Created in onActivityCreated; it toggles the progress view through setProgressIndication.
     */
    ProgressIndicationHelper progressHelper;

    /**
     * Shared by both buttons; which tells them apart.
     */
    DialogInterface.OnClickListener buttonsController = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    String message = editMessage.getText().toString();

                    ShareToFacebookHelper helper = BabyPlacesApplication.getFacebookHelper();
                    Context c = getActivity();
                    String name = c.getString(R.string.place_share_facebook_title, place.getName());
                    String link = c.getString(R.string.place_share_facebook_link, place.getShareId());
                    // The title, message and link fill their slots and the remaining arguments
                    // stay null; the callback closes the progress dialog opened below.
                    helper.wallPost(helper.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                    {
                        @Override
                        public void onCompleted(JSONObject jsonObj, GraphResponse response)
                        {
                            stopProgress();
                        }
                    }, name, null, null, message, link, null);

                    BPAnalyticsConstants.GAT_PLACE_SHARE_FACEBOOK.trackEvent(place.getIdentifier());

                    // An AlertDialog closes itself after a button click, so the progress dialog is
                    // what stays visible until the post completes.
                    startProgress();

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        this.place = args.getParcelable("place");
    }

    protected void startProgress()
    {
        // A new ProgressDialog is made on each share, and stopProgress dismisses the one made
        // last.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.share_to_facebook_edit_message_title);
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.show();
    }

    public void stopProgress()
    {
        progressDialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent because the builder places it as the dialog's content.
        View layout = inflater.inflate(R.layout.fragment_edit_message_dialog, null, false);
        progress = layout.findViewById(R.id.progress);

        setupEditMessageField(layout);

        builder.setView(layout);

        builder.setPositiveButton(R.string.share, buttonsController);
        builder.setNegativeButton(R.string.cancel, buttonsController);

        // Kept in the field as well as returned, for the focus listener.
        this.dialog = builder.create();

        return dialog;
    }

    private void setupEditMessageField(View view)
    {
        editMessage = view.findViewById(R.id.edit_message);

        String initialText = getActivity().getString(R.string.place_share_facebook_description, place.getName(), place.getFullAddress());
        editMessage.setText(initialText);
        editMessage.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Whenever the field gains focus, the keyboard is asked to stay visible.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        int length = editMessage.length();
        // Puts the cursor after the prefilled text, e.g. a 40-character text gives selection
        // position 40.
        Selection.setSelection(editMessage.getText(), length);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        progressHelper = new ProgressIndicationHelper(getActivity(), this);

        // getDialog only returns the dialog once onCreateDialog has run, which is before this
        // callback.
        getDialog().setTitle(R.string.share_to_facebook_edit_message_title);
    }

    @Override
    public void setProgressIndication(boolean show)
    {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
