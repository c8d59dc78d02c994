/*
 * Pairs the registration screen's display operations with the one user action, retry, so presenter
 * and activity depend only on these interfaces.
 */
package com.zalrazo.ui.registration;

public interface RegistrationContract {

  interface ViewActionsListener {

    void onRetryClicked();

  }

  interface View {

    void setActionsListener(ViewActionsListener viewActionsListener);

    void showNoInternetError();

    void showPlayServicesError();

    void showServerError();

    void showProgressBar();

    void hideProgressBar();

    void hideErrorMessage();

  }

}
