// Stand-in for the Places SDK autocomplete display mode. The widget stand-in shows its predictions
// in place whatever the mode.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
