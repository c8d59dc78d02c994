/*
 * Contract for a watched condition: start and stop listening, query state, release.
 */
package com.zalrazo.service.sensor;

public interface Requirement {

    void startListening(Listener listener);

    void stopListening();

    boolean isSatisfied();

    void destroy();

    interface Listener {
        void onSatisfied();

        void onNotSatisfied();
    }
}
