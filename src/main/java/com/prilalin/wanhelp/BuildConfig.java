package com.prilalin.wanhelp;

/**
 * Build flags of the app, as its Android build would generate them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
    public static final boolean IS_HERMES_ENABLED = true;

    private BuildConfig() {
    }
}
