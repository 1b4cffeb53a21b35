package com.zenbefen.android.factory.interfaces;

/**
 * Marks a module fragment that can stand as a tab of the main screen.
 */
public interface ModuleBackEvent {
}
