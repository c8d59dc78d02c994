// Stand-in for Places' autocomplete screen modes.
package com.google.android.libraries.places.widget.model;

/**
 * Only OVERLAY is here; Places also has FULLSCREEN.
 */
public enum AutocompleteActivityMode { OVERLAY }
