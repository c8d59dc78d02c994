/*
 * Empty marker event; subscribers react to its type alone.
 */
package com.zalrazo.evenbus.events;

public class SettingsUpdatedEvent {
}
