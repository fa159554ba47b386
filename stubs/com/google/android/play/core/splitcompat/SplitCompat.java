/*
 * Stand-in for Play feature delivery: the client library is served, but the Play service that
 * installs modules cannot run here. Installed modules are the install-time ones the package lists
 * as its splits, plus those installed through startInstall, whose content is the module zip among
 * the app assets.
 */
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    /**
     * Every module's code and assets ship inside the app here, so there is nothing to load.
     */
    public static boolean install(Context context) {
        return true;
    }
}
