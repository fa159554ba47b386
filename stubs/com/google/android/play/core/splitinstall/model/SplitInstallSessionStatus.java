/*
 * Stand-in for Play feature delivery: the client library is served, but the Play service that
 * installs modules cannot run here. Installed modules are the install-time ones the package lists
 * as its splits, plus those installed through startInstall, whose content is the module zip among
 * the app assets.
 */
package com.google.android.play.core.splitinstall.model;

public interface SplitInstallSessionStatus {
    int PENDING = 1;
    int DOWNLOADING = 2;
    int INSTALLED = 5;
    int FAILED = 6;
    int CANCELED = 7;
    int REQUIRES_USER_CONFIRMATION = 8;
}
