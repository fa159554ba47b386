/*
 * Stand-in for Play feature delivery: the client library is served, but the Play service that
 * installs modules cannot run here. Installed modules are the install-time ones the package lists
 * as its splits, plus those installed through startInstall, whose content is the module zip among
 * the app assets.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Set;

public interface SplitInstallManager {
    Set<String> getInstalledModules();

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);

    Task<Integer> startInstall(SplitInstallRequest request);

    boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode);

    Task<Void> deferredUninstall(List<String> moduleNames);
}
