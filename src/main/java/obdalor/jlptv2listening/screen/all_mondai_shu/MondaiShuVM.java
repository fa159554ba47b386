/*
 * Tracks, for each mondai shu, whether its audio data is missing, queued, downloading, installed,
 * extracting or ready to play, and drives the moves between these states. loadState builds the
 * first list from Db on a background thread. A main-thread loop installs one queued module at a
 * time through SplitInstallManager and extracts one installed module at a time. Session updates
 * forwarded by the fragment report download progress. Every change is published by posting a
 * shallow copy of the list, so the old and new lists share their entry objects.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obdalor.jlptv2listening.App;
import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.util.ExtractZipTask;

public class MondaiShuVM extends ViewModel {
    private static final String TAG = "MondaiShuVM";
    /**
     * Numeric order matters for comparisons: MISSING 0, WAITING 1, DOWNLOADING 2, INSTALLED 3,
     * EXTRACTING 4, READY 5. READY marks a queued item and WAITING an item with complete data. The
     * usual path is MISSING, READY, DOWNLOADING, INSTALLED, EXTRACTING, WAITING, and failures
     * return to MISSING.
     */
    public static final int READY = 5;
    public static final int MISSING = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int INSTALLED = 3;
    public static final int EXTRACTING = 4;
    private static final long LOOP_DELAY = 1000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SplitInstallManager installManager;
    private final MutableLiveData<ArrayList<ReadyState>> readyState;
    private final MutableLiveData<Boolean> isNothingDownloaded;
    private final List<String> allModuleNames;

    /**
     * Set by stopScanDownload so a pass that is already queued or running does not reschedule
     * itself.
     */
    private boolean handlerCanceled = false;
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * view model.
     */
    private final Handler handler = new Handler();
    // Same instance for posting and removing, so pending loops can be cancelled
    private final Runnable scanLoopRunnable = this::scanLooper;
    private Activity activity = null;

    public MondaiShuVM() {
        readyState = new MutableLiveData<>();
        allModuleNames = new ArrayList<>();
        isNothingDownloaded = new MutableLiveData<>();
        loadState();
    }

    public LiveData<ArrayList<ReadyState>> getReadyState() {
        return readyState;
    }

    public LiveData<Boolean> getIsNothingDownloaded() {
        return isNothingDownloaded;
    }

    public void startScanDownload(Activity activity, SplitInstallManager installManager) {
        this.activity = activity;
        this.installManager = installManager;
        handlerCanceled = false;
        scanLooper();
    }

    private void scanLooper() {
        if (handlerCanceled) return;

        ArrayList<ReadyState> currReadies = readyState.getValue();
        // If loadState has not posted a list yet, the pass ends without rescheduling. The loop
        // resumes only when startScanDownload is called again.
        if (currReadies == null) return;

        // Because copies are shallow, promotions made here already show in currReadies, so the
        // search below sees them on this same pass.
        refreshModuleState();

        // Each index records the first item in its state: waitingPos the first READY item and
        // extractPos the first INSTALLED one. An item is extracted only when none is EXTRACTING,
        // and installed only when none is DOWNLOADING. For states [WAITING, INSTALLED, READY,
        // INSTALLED], this pass extracts item 1 and requests item 2.
        int extractPos = -1;
        int extractingPos = -1;
        int waitingPos = -1;
        int downloadingPos = -1;
        for (int i = 0; i < currReadies.size(); i++) {
            int state = currReadies.get(i).state;
            if (waitingPos == -1 && state == READY) waitingPos = i;
            if (downloadingPos == -1 && state == DOWNLOADING) downloadingPos = i;
            if (extractingPos == -1 && state == EXTRACTING) extractingPos = i;
            if (extractPos == -1 && state == INSTALLED) extractPos = i;
        }
        if (extractPos != -1 && extractingPos == -1) {
            extractExamData(extractPos);
        }
        if (downloadingPos == -1) {
            if (waitingPos != -1) {
                requestInstallExamDataModule(waitingPos);
            }
        }

        handler.postDelayed(scanLoopRunnable, LOOP_DELAY);
    }

    /**
     * Clearing the references makes the extract and install steps return early until the next
     * start. Extractions already running keep their own local copies.
     */
    public void stopScanDownload() {
        handlerCanceled = true;
        handler.removeCallbacks(scanLoopRunnable);
        activity = null;
        installManager = null;
    }

    /**
     * Queues an item by moving it from MISSING to READY. Other states and positions past the end
     * of the list are left alone.
     */
    public void triggerStartDownloadModule(int mondaiShuIndex) {
        ArrayList<ReadyState> currentReadyState = copyReadyState();
        if (currentReadyState.size() <= mondaiShuIndex) return;

        if (currentReadyState.get(mondaiShuIndex).getState() == MondaiShuVM.MISSING) {
            setState(mondaiShuIndex, MondaiShuVM.READY);
        }
    }

    /**
     * Maps a session's modules onto items by module name. Statuses other than these four change
     * nothing, and postValue lets this run from any thread.
     */
    public void notifyDownloadStateUpdate(SplitInstallSessionState state) {
        Set<String> modules = new HashSet<>(state.moduleNames());
        switch (state.status()) {
            case SplitInstallSessionStatus.CANCELED:
                processCanceledState(modules);
                break;
            case SplitInstallSessionStatus.INSTALLED:
                processInstalledState(modules);
                break;
            case SplitInstallSessionStatus.DOWNLOADING:
                processDownloadingState(modules, state);
                break;
            case SplitInstallSessionStatus.FAILED:
                processFailedState(modules);
                break;
        }
    }

    private void processDownloadingState(Set<String> modules, SplitInstallSessionState state) {
        final ArrayList<ReadyState> currentReadyState = copyReadyState();
        for (ReadyState r : currentReadyState) {
            // Only values up to DOWNLOADING are updated, so an item that is INSTALLED or later is
            // not pulled back.
            if (modules.contains(r.getModuleName()) && r.state <= DOWNLOADING) {
                r.setState(DOWNLOADING);
                int percent = 0;
                // Guards against division by zero before the total is known. The arithmetic is
                // long: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                if (state.totalBytesToDownload() != 0) {
                    percent = (int) (state.bytesDownloaded()*100/state.totalBytesToDownload());
                }
                r.setPercentage(percent);
            }
        }
        readyState.postValue(currentReadyState);
    }

    private void processInstalledState(Set<String> modules) {
        final ArrayList<ReadyState> currentReadyState = copyReadyState();
        for (ReadyState r : currentReadyState) {
            if (modules.contains(r.getModuleName()) && r.state < INSTALLED) {
                r.setState(INSTALLED);
            }
        }
        readyState.postValue(currentReadyState);
    }

    private void processCanceledState(Set<String> modules) {
        final ArrayList<ReadyState> currentReadyState = copyReadyState();
        for (ReadyState r : currentReadyState) {
            // Items below INSTALLED return to MISSING, which is the state
            // triggerStartDownloadModule needs to queue them again. Failures follow the same rule.
            if (modules.contains(r.getModuleName()) && r.state < INSTALLED) {
                r.setState(MISSING);
            }
        }
        readyState.postValue(currentReadyState);
    }

    private void processFailedState(Set<String> modules) {
        final ArrayList<ReadyState> currentReadyState = copyReadyState();
        for (ReadyState r : currentReadyState) {
            if (modules.contains(r.getModuleName()) && r.state < INSTALLED) {
                r.setState(MISSING);
            }
        }
        readyState.postValue(currentReadyState);
    }

    /**
     * Changes one entry in place and posts the list, posting nothing for an out-of-range position.
     * Any move to WAITING also clears the nothing-downloaded flag.
     */
    private void setState(int pos, int state) {
        final ArrayList<ReadyState> currentReadyState = copyReadyState();

        if (currentReadyState.size() > pos) {
            currentReadyState.get(pos).setState(state);
            readyState.postValue(currentReadyState);
        }
        if (state == WAITING) {
            isNothingDownloaded.postValue(false);
        }
    }

    /**
     * Promotes MISSING or DOWNLOADING items whose module the manager already lists as installed.
     * The change lands on the shared entries without a post, so the next extraction step picks
     * them up.
     */
    private void refreshModuleState() {
        try {
            if (installManager == null) return;

            Set<String> installedModules = installManager.getInstalledModules();
            final ArrayList<ReadyState> currentReadyState = copyReadyState();
            for (int i = 0; i < allModuleNames.size(); i++) {
                if (currentReadyState.get(i).state == MISSING
                        || currentReadyState.get(i).state == DOWNLOADING) {
                    if (installedModules.contains(allModuleNames.get(i))) {
                        currentReadyState.get(i).setState(INSTALLED);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
            Toast.makeText(App.getAppContext(), "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    private ArrayList<ReadyState> copyReadyState() {
        ArrayList<ReadyState> currentReadyState = readyState.getValue();
        if (currentReadyState == null) return new ArrayList<>();
        return new ArrayList<>(currentReadyState);
    }

    private void extractExamData(int pos) {
        // Local copies keep the manager usable in the completion callback after stopScanDownload
        // clears the fields.
        SplitInstallManager im = installManager;
        Activity a = activity;
        if (im == null || a == null) return;

        final String moduleName = allModuleNames.get(pos);
        try {
            // A fresh context for this app's package, with SplitCompat.install applied, is used to
            // reach assets of a module installed while the app is running.
            Context moduleContext = a.createPackageContext(a.getPackageName(), 0);
            SplitCompat.install(moduleContext);
            // The data is read from an asset named after the module plus .zip, such as
            // e201807.zip. If it cannot be opened, the state stays INSTALLED and the next pass
            // tries again.
            InputStream is = moduleContext.getAssets().open(moduleName+".zip");
            setState(pos, EXTRACTING);
            // On error the item returns to MISSING and its module is scheduled for uninstall. On
            // success the item becomes WAITING and can be selected.
            new ExtractZipTask(new ExtractZipTask.OnDoneExtractListener() {
                @Override
                public void onDoneExtract(boolean errorState) {
                    if (errorState) {
                        setState(pos, MISSING);
                        im.deferredUninstall(Collections.singletonList(moduleName));
                    } else {
                        setState(pos, WAITING);
                    }
                }

                @Override
                public void onExtractInProgress(int percent) {

                }
            }, is).execute();
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
            Toast.makeText(App.getAppContext(),"Error "+e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An already present module skips the download and goes straight to INSTALLED, so a later pass
     * extracts it.
     */
    private void requestInstallExamDataModule(int pos) {
        if (installManager == null) return;

        String module = allModuleNames.get(pos);
        try {
            // Check if module is already installed
            Set<String> installedModules = installManager.getInstalledModules();
            if (!installedModules.contains(module)) {
                SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(module).build();

                setState(pos, DOWNLOADING);
                // Success only logs the session id. Progress and completion arrive through the
                // fragment's listener and notifyDownloadStateUpdate.
                installManager.startInstall(request)
                        .addOnSuccessListener(sessionId -> Log.d(TAG, "Success install of session "+sessionId))
                        .addOnFailureListener(e -> {
                            setState(pos, MISSING);
                            Log.d(TAG, "Install error "+ String.valueOf(e));
                        });
            } else {
                setState(pos, INSTALLED);
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
            Toast.makeText(App.getAppContext(),"Error "+e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the executor so Db reads stay off the caller's thread. Observers and the scan loop
     * see the list only after it is posted.
     */
    private void loadState() {
        executor.execute(() -> {
            int mondaiShuListLength = Db.getInstance().getMondaiShuList().size();
            ArrayList<ReadyState> originReadyState = new ArrayList<>();
            allModuleNames.clear();
            boolean isNothingDownloaded = true;

            for (int pos = 0; pos < mondaiShuListLength; pos++) {
                String moduleName = mondaiShuNameToModuleName(Db.getInstance().getMondaiShuList().get(pos).getName());
                allModuleNames.add(moduleName);
                boolean mondaiShuReady = Db.getInstance().mondaiShuReady(pos).allReady;
                int initialState;
                if (mondaiShuReady) {
                    initialState = WAITING;
                } else {
                    initialState = MISSING;
                }
                ReadyState state = new ReadyState();
                state.moduleName = moduleName;
                state.state = initialState;
                state.percentage = 0;
                originReadyState.add(state);
                // Stays true only if no item was ready, and an empty list also posts true.
                isNothingDownloaded = isNothingDownloaded && !mondaiShuReady;
            }
            readyState.postValue(originReadyState);
            this.isNothingDownloaded.postValue(isNothingDownloaded);
        });
    }

    /**
     * Keeps only the digits of the name: the first four become one number, the rest a second
     * number padded to two digits. Digits 20187 give e201807, and just 2018 gives e2018. Fewer
     * than four digits make substring throw.
     */
    private String mondaiShuNameToModuleName(String mondaiShuName) {
        String number = mondaiShuName.replaceAll("[^0-9]+", "");
        String year = number.substring(0, 4);
        String exam = number.substring(4);
        if (number.length() > 4) {
            return String.format(Locale.JAPAN, "e%04d%02d", Integer.parseInt(year), Integer.parseInt(exam));
        }
        return String.format(Locale.JAPAN, "e%04d", Integer.parseInt(year));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        activity = null;
        installManager = null;
        executor.shutdown();
    }
}
