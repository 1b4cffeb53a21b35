/*
 * A single follow-up action, run by whoever holds this listener.
 */
package com.zenbefen.android.factory.interfaces;

public interface DoNextListener {
    void doNext();
}
