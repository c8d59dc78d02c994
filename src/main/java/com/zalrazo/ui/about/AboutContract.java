/*
 * Pairs the about screen's view, which only displays a sensor id, with the listener that receives
 * its five user actions.
 */
package com.zalrazo.ui.about;

public interface AboutContract {
    interface View {
        void setActionsListener(ViewActionsListener actionsListener);

        void setSensorId(String sensor);
    }

    interface ViewActionsListener {
        void onWebsiteClicked(String url);

        void onSendFeedbackClicked();

        void onBackClicked();

        void onFAQClicked();

        void onContributionClicked();
    }
}
