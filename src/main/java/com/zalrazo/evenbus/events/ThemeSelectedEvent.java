/*
 * Immutable event carrying one flag: whether the theme changed.
 */
package com.zalrazo.evenbus.events;

public class ThemeSelectedEvent {

    private final boolean themeChanged;

    public ThemeSelectedEvent(boolean themeChanged) {
        this.themeChanged = themeChanged;
    }

    public boolean isThemeChanged() {
        return themeChanged;
    }
}
