/*
 * Asks the implementer to go back to the home screen.
 */
package com.zenbefen.android.factory.interfaces;

public interface HomeEvent {
    void toHome();
}
