/*
 * Stand-in for Play feature delivery: the client library is served, but the Play service that
 * installs modules cannot run here. Installed modules are the install-time ones the package lists
 * as its splits, plus those installed through startInstall, whose content is the module zip among
 * the app assets.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitInstallManagerFactory {
    /** Modules installed or uninstalled on this device are kept in these preferences. */
    private static final String PREFS = "split_install";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_UNINSTALLED = "uninstalled";
    private static final List<SplitInstallStateUpdatedListener> sListeners = new ArrayList<>();
    private static int sLastSessionId = 0;
    private static final long STEP_DELAY = 200;

    public static SplitInstallManager create(Context context) {
        return new LocalSplitInstallManager(context.getApplicationContext());
    }

    private static class LocalSplitInstallManager implements SplitInstallManager {
        private final Context mContext;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        LocalSplitInstallManager(Context context) {
            mContext = context;
        }

        @Override
        public Set<String> getInstalledModules() {
            Set<String> modules = new HashSet<>(read(KEY_INSTALLED));
            try {
                String[] splits = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).splitNames;
                if (splits != null) modules.addAll(Arrays.asList(splits));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            modules.removeAll(read(KEY_UNINSTALLED));
            return modules;
        }

        private Set<String> read(String key) {
            return new HashSet<>(mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(key, new HashSet<>()));
        }

        private void move(List<String> modules, String from, String to) {
            Set<String> fromSet = read(from);
            Set<String> toSet = read(to);
            fromSet.removeAll(modules);
            toSet.addAll(modules);
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putStringSet(from, fromSet).putStringSet(to, toSet).apply();
        }

        @Override
        public void registerListener(SplitInstallStateUpdatedListener listener) {
            sListeners.add(listener);
        }

        @Override
        public void unregisterListener(SplitInstallStateUpdatedListener listener) {
            sListeners.remove(listener);
        }

        /**
         * "Downloads" each module's zip from the app's assets: DOWNLOADING at 0, half and all of
         * its bytes, then INSTALLED; FAILED when a module has no zip.
         */
        @Override
        public Task<Integer> startInstall(SplitInstallRequest request) {
            int sessionId = ++sLastSessionId;
            List<String> modules = Collections.unmodifiableList(new ArrayList<>(request.mModuleNames));
            long total = 0;
            try {
                for (String module : modules) {
                    try (InputStream is = mContext.getAssets().open(module + ".zip")) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int n; (n = is.read(buffer)) != -1; ) total += n;
                    }
                }
            } catch (Exception e) {
                report(1, new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.FAILED, modules, 0, 0));
                return new Task<>(sessionId, null);
            }
            final long totalBytes = total;
            report(1, new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.DOWNLOADING, modules, 0, totalBytes));
            report(2, new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.DOWNLOADING, modules, totalBytes / 2, totalBytes));
            report(3, new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.DOWNLOADING, modules, totalBytes, totalBytes));
            mHandler.postDelayed(() -> {
                move(modules, KEY_UNINSTALLED, KEY_INSTALLED);
                notifyListeners(new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.INSTALLED, modules, totalBytes, totalBytes));
            }, 4 * STEP_DELAY);
            return new Task<>(sessionId, null);
        }

        private void report(int step, SplitInstallSessionState state) {
            mHandler.postDelayed(() -> notifyListeners(state), step * STEP_DELAY);
        }

        private void notifyListeners(SplitInstallSessionState state) {
            for (SplitInstallStateUpdatedListener listener : new ArrayList<>(sListeners)) {
                listener.onStateUpdate(state);
            }
        }

        /**
         * Installing from the app's own assets never needs the user's confirmation.
         */
        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
            return false;
        }

        @Override
        public Task<Void> deferredUninstall(List<String> moduleNames) {
            // Modules leave getInstalledModules as soon as this call returns, including
            // install-time splits still in the package. In Play feature delivery, a deferred
            // uninstall runs later in the background, so the modules stay installed until then.
            // Calling startInstall for a module brings it back at once.
            move(moduleNames, KEY_INSTALLED, KEY_UNINSTALLED);
            return new Task<>(null, null);
        }
    }
}
