/*
 * Lets subclasses implement a no-argument background method instead of AsyncTask's varargs one.
 */
package com.zalrazo.data.source;

import android.os.AsyncTask;

public abstract class SimpleAsyncTask<T> extends AsyncTask<Void, Void, T> {
  @Override protected T doInBackground(Void... params) {
    return doInBackground();
  }
  protected abstract T doInBackground();
}
