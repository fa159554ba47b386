/*
 * Stand-in for Play feature delivery: the client library is served, but the Play service that
 * installs modules cannot run here. Installed modules are the install-time ones the package lists
 * as its splits, plus those installed through startInstall, whose content is the module zip among
 * the app assets.
 */
package com.google.android.play.core.splitinstall;

import java.util.List;

public class SplitInstallSessionState {
    private final int mSessionId;
    private final int mStatus;
    private final List<String> mModuleNames;
    private final long mBytesDownloaded;
    private final long mTotalBytesToDownload;

    public SplitInstallSessionState(int sessionId, int status, List<String> moduleNames, long bytesDownloaded, long totalBytesToDownload) {
        mSessionId = sessionId;
        mStatus = status;
        mModuleNames = moduleNames;
        mBytesDownloaded = bytesDownloaded;
        mTotalBytesToDownload = totalBytesToDownload;
    }

    public int sessionId() {
        return mSessionId;
    }

    public int status() {
        return mStatus;
    }

    public List<String> moduleNames() {
        return mModuleNames;
    }

    public long bytesDownloaded() {
        return mBytesDownloaded;
    }

    public long totalBytesToDownload() {
        return mTotalBytesToDownload;
    }
}
