/*
 * Anything that frees its resources when destroy is called.
 */
package com.zalrazo;

public interface Destroyable {
    void destroy();
}
