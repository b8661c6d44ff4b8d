/*
 * Shows a nearly full-screen dialog where the user writes a comment on a place and sends it to the
 * server. onCreateDialog works out the window size and onStart applies it. onActivityCreated
 * resolves the place, wires the close and send controls and posts a delayed task that opens the
 * keyboard. sendComment checks the text and the login state, shows the progress dialog and
 * restarts loader 0. onCreateLoader reads the current text, and onLoadFinished hides the progress
 * and, on a zero response code, reloads the adapter and closes the dialog.
 */
package de.tallevik.babyplaces.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.CommentPlaceLoader;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

/**
 * Dialog for writing a comment on the place taken from the detail adapter; the comment is sent
 * through loader 0 and closes the dialog once the server has taken it.
 */
public class CommentPlaceFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<WebServiceResponseBase>
{
    /**
     * Either given through setData or filled from the host activity in onActivityCreated; getPlace
     * and reload are called on it.
     */
    private IDetailAdapter detailAdapter;
    /**
     * Runs the delayed keyboard task; onDestroyView clears its queue.
     */
    Handler handler = new Handler();
    View close;
    EditText comment;
    Button send;
    private Place place;
    /**
     * Created in onActivityCreated, shown by sendComment and dismissed in onLoadFinished whatever
     * the result.
     */
    private ProgressDialog progress;
    /**
     * Filled in onCreateDialog and applied to the window in onStart, which the fragment calls
     * later.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Sets the adapter the place is read from. A fragment that the system recreates without this
     * call takes its host activity, which is the adapter that opens the dialog.
     */
    public void setData(IDetailAdapter adapter)
    {
        this.detailAdapter = adapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // The cast truncates, e.g. 1080 px gives 1026.0 and so 1026, and 1920 px high at 0.93
        // gives 1785.6 and so 1785.
        screenWidth = (int) (metrics.widthPixels * 0.95);
        screenHeight = (int) (metrics.heightPixels * 0.93);

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        getDialog().getWindow().setLayout(screenWidth, screenHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before onCreateDialog builds the dialog, so it
        // belongs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_comment_place, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (detailAdapter == null)
        {
            // Throws ClassCastException if the host activity does not implement IDetailAdapter.
            detailAdapter = (IDetailAdapter) getActivity();
        }
        // The place is read once here, so a later change of the adapter's place is not seen by
        // this dialog.
        this.place = detailAdapter.getPlace();

        progress = new ProgressDialog(getActivity());

        close = getView().findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // dismissAllowingStateLoss also works after the state has been saved, which
                // matters because onLoadFinished closes the dialog through this click.
                dismissAllowingStateLoss();
            }
        });

        comment = getView().findViewById(R.id.comment);

        // Wait until the fragment is visible before showing the keyboard
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                comment.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // Makes the keyboard show a send key, which the listener below maps to sendComment.
        comment.setImeOptions(EditorInfo.IME_ACTION_SEND);

        comment.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    sendComment();
                }
                // Returning true for every action, not only send, keeps all editor actions from
                // reaching the default handling.
                return true;
            }
        });

        send = getView().findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sendComment();
            }
        });
    }

    @Override
    public Loader<WebServiceResponseBase> onCreateLoader(int id, Bundle args)
    {
        // The text is read when the loader is created, i.e. the text present when sendComment
        // restarts loader 0.
        return new CommentPlaceLoader(getActivity(), place, BabyPlacesApplication.getCurrentUser(), comment.getText().toString());
    }

    @Override
    public void onLoadFinished(Loader<WebServiceResponseBase> loader, WebServiceResponseBase response)
    {
        // Destroying loader 0 keeps this result from being delivered again, for example after the
        // activity is recreated.
        getLoaderManager().destroyLoader(0);

        progress.dismiss();

        getLoaderManager().destroyLoader(0);
        // A failed comment keeps the dialog and its text, so it can be sent again; the loader has
        // shown the error dialog.
        if (response == null || response.getCode() != 0)
        {
            return;
        }
        // Only a non-null response with code 0 gets here; the adapter refreshes its data before
        // the dialog closes through the close button's handler.
        detailAdapter.reload();
        close.performClick();
    }

    @Override
    public void onDestroyView()
    {
        // The keyboard task must not run once the dialog is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(Loader<WebServiceResponseBase> loader)
    {
    }

    private void sendComment()
    {
        // TextUtils.isEmpty only checks length, so text of only spaces passes and is sent.
        if (TextUtils.isEmpty(comment.getText()))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.please_enter_comment_text_))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        if (BabyPlacesApplication.getCurrentUser() == null || !BabyPlacesApplication.getCurrentUser().isLoggedIn())
        {
            // The text stays in the dialog, so after logging in the user has to press send again.
            MainActivity.openLoginDialog(this);
            return;
        }

        progress.show();
        // restartLoader drops any earlier loader 0, so each send builds a new CommentPlaceLoader
        // with the current text.
        getLoaderManager().restartLoader(0, null, this);
    }
}
