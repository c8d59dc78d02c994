/*
 * Start and stop lifecycle hooks implemented by the presenters shown.
 */
package com.zalrazo.ui.abs;

public interface AbsPresenter {
    void startPresenting();

    void stopPresenting();
}
