/*
 * Stand-in for Play feature delivery: the client library is served, but the Play service that
 * installs modules cannot run here. Installed modules are the install-time ones the package lists
 * as its splits, plus those installed through startInstall, whose content is the module zip among
 * the app assets.
 */
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallRequest {
    final List<String> mModuleNames;

    private SplitInstallRequest(List<String> moduleNames) {
        mModuleNames = moduleNames;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<String> mModuleNames = new ArrayList<>();

        public Builder addModule(String moduleName) {
            mModuleNames.add(moduleName);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(mModuleNames);
        }
    }
}
