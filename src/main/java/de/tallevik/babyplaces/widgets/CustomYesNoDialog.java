/*
 * DialogFragment that builds an AlertDialog from the title, text and listener stored by setData,
 * calling onYes for the OK button and onNo for Cancel. setData must run before the dialog is
 * created. These are plain fields, not arguments, so a fragment the framework recreates starts
 * with them null: no title, no message and no listener.
 */
package de.tallevik.babyplaces.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Yes/no question dialog; the answer goes to the listener given with setData.
 */
public class CustomYesNoDialog extends DialogFragment {

    public interface DialogOnClickListener {
        void onYes();

        void onNo();
    }

    private String title;
    private String text;
    private DialogOnClickListener listener;

    public void setData(String title, String text, DialogOnClickListener listener) {
        this.title = title;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dismissing with back or a tap outside calls neither listener method.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener the button only closes the dialog.
                        if (listener != null) {
                            listener.onYes();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNo();
                        }
                    }
                })
                .create();
    }
}
