/*
 * Pairs the alerts screen's view with the listener for switch toggles, row clicks and adding an
 * alert. The view shows the list, an empty state, a loading indicator and an early-warning dialog.
 * getContext lets the presenter pass a context when it builds the fixed rows.
 */
package com.zalrazo.ui.alerts;

import android.content.Context;

import com.zalrazo.data.Alert;

import java.util.List;

public interface AlertsContract {
    interface View {
        void setListener(AlertsContract.ViewActionsListener actionsListener);

        void setAlertList(List<Alert> list);

        void showEmptyView();

        void hideEmptyView();

        void showEarlyWarningDialog();

        Context getContext();

        void showLoadingIndicator();

        void hideLoadingIndicator();
    }

    interface ViewActionsListener {
        void onSwitchAlertClicked(Alert alert, boolean isOn);

        void onAlertClicked(Alert alert);

        void onAddNewAlertClicked();
    }
}
