package com.zalrazo.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets subclasses override only onTextChanged; the other two callbacks do nothing.
 */
public abstract class TextWatcherAdapter implements TextWatcher {

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // There are no action in this method
  }

  @Override
  public void afterTextChanged(Editable s) {
    // There are no action in this method
  }
}
