/*
 * Builds an error AlertDialog from the arguments "message", "title" and "settingsLink", falling
 * back to default string resources when the arguments or a key are missing. An OK button dismisses
 * it, and a settings link other than NONE adds a button that opens the matching system settings
 * screen. The static builder lets the same dialog be made from any context without the fragment.
 */
package de.tallevik.babyplaces.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.utils.LogWrapper;

public class AsyncErrorDialogFragment extends DialogFragment {
  protected static final String TAG = "AsyncErrorDialogFragment";

  /**
   * Each constant holds a system settings intent action; NONE holds null and never adds a button.
   */
  public enum SettingsLink implements Parcelable {
    ERROR_DIALOG_SETTINGS_LINK_NONE(null), ERROR_DIALOG_SETTINGS_LINK_AIRPLANEMODE(
                                                                                   Settings.ACTION_AIRPLANE_MODE_SETTINGS), ERROR_DIALOG_SETTINGS_LINK_WIRELESS(
                                                                                                                                                                 Settings.ACTION_WIRELESS_SETTINGS), ERROR_DIALOG_SETTINGS_LINK_LOCATION(
                                                                                                                                                                                                                                         Settings.ACTION_LOCATION_SOURCE_SETTINGS);

    public static final Parcelable.Creator<SettingsLink> CREATOR = new Parcelable.Creator<SettingsLink>() {
                                                                   @Override
                                                                   public SettingsLink createFromParcel(
                                                                       final Parcel source) {
                                                                     // Reads back the ordinal written by writeToParcel,
                                                                     // so the constants' order must be the same where the
                                                                     // value is written and where it is read.
                                                                     return SettingsLink
                                                                         .values()[source
                                                                         .readInt()];
                                                                   }

                                                                   @Override
                                                                   public SettingsLink[] newArray(
                                                                       final int size) {
                                                                     return new SettingsLink[size];
                                                                   }
                                                                 };

    private final String                                 value;

    private SettingsLink(final String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(this.ordinal());
    }

  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    return staticCreateDialog(this.getActivity(), getArguments());
  }

  /**
   * With null args every text falls back to the defaults and no settings button is added.
   */
  public static Dialog staticCreateDialog(final Context context,
      final Bundle args) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    String message = "";

    if (args != null && args.containsKey("message")) {
      message = args.getString("message");
    }
    else {
      message = context.getString(R.string.default_error_message);
    }

    String title = "";
    if (args != null && args.containsKey("title")) {
      title = args.getString("title");
    }
    else {
      title = context.getString(R.string.default_error_title);
    }

    // getParcelable yields null when the key is absent, which is treated the same as NONE.
    final SettingsLink settingsLink = args != null
        ? args.getParcelable("settingsLink")
        : null;

    builder.setMessage(message);
    builder.setTitle(title);

    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
      }
    });

    // Only a real link adds the settings button; NONE and a missing link leave OK as the only
    // button.
    if (settingsLink != null
        && settingsLink != SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE) {
      builder.setNegativeButton(R.string.open_settings, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          // If no activity handles the action, startActivity throws; the error is logged and the
          // dialog is still dismissed.
          try {
            context.startActivity(new Intent(settingsLink.getValue()));
          }
          catch (Exception ex) {
            LogWrapper.e(TAG, "", ex);
          }
          dialog.dismiss();
        }
      });
    }
    return builder.create();
  }
}
