package com.zenbefen.android.factory.interfaces;

/**
 * Implemented by the Activity that hosts the modules.
 */
public interface HomeEvent {
    /**
     * Whether a menu covers the module, so that it should not react to the user.
     */
    boolean isMenuOpen();
}
