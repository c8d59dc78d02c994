/*
 * Declares the contract between the global alert screen, which shows the sound switch, and its
 * presenter, which handles back, done and switch events.
 */
package com.zalrazo.ui.newalert.global;

public class GlobalAlertContract {

    interface View {
        void setActionsListener(final ViewActionsListener actionsListener);

        void setSoundSwitchViewChecked(boolean checked);
    }

    interface ViewActionsListener {
        void onBackClicked();

        void onDoneClicked();

        void onSoundClicked(boolean checked);
    }
}
