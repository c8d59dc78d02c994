// Stand-in for Places' kinds of place the autocomplete screen offers.
package com.google.android.libraries.places.api.model;

/**
 * Only ADDRESS is here; Places defines more kinds.
 */
public enum TypeFilter { ADDRESS }
