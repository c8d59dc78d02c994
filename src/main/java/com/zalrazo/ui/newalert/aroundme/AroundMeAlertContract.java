/*
 * Declares the contract between the around-me alert screen, which shows the sound switch, and its
 * presenter, which receives back, done and switch events.
 */
package com.zalrazo.ui.newalert.aroundme;

public class AroundMeAlertContract {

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
