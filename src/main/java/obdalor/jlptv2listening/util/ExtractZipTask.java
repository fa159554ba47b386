package obdalor.jlptv2listening.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import obdalor.jlptv2listening.Db;

/**
 * This class extracts a zip file
 * and publishes the current progress of how many files have been extracted
 */
public class ExtractZipTask {
    private static final String TAG = "ExtractZipTask";

    private final InputStream fileInputStream;
    private final OnDoneExtractListener listener;

    private final ExecutorService executor;
    private final Handler handler;

    /**
     * The stream is read once on the background thread. Listener callbacks always arrive on the
     * main thread.
     */
    public ExtractZipTask(OnDoneExtractListener listener, InputStream fileInputStream) {
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        this.listener = listener;
        this.fileInputStream = fileInputStream;
    }

    /**
     * Progress and done callbacks are posted in order from the same worker thread, so
     * onDoneExtract always comes after the last progress update.
     */
    public void execute() {
        executor.execute(() -> {
            boolean errorState = doInBackground();

            handler.post(() -> {
                listener.onDoneExtract(errorState);
            });
        });
        // The submitted task still runs; the worker thread ends after it.
        executor.shutdown();
    }

    /**
     * @return errorState
     */
    private boolean doInBackground() {
        boolean errorState = false;
        publishProgress(0);

        // 256 KB size
        byte[] buffer = new byte[1024 * 256];

        // The file being written, so a failure can remove what it holds so far.
        File partialFile = null;

        try (ZipInputStream inputStream = new ZipInputStream(new BufferedInputStream(fileInputStream))) {
            ZipEntry current;
            int count;
            int processedFileCount = 0;

            while ((current = inputStream.getNextEntry()) != null) {
                // Counted before the directory check, so published counts include directory
                // entries, even though directories publish no progress of their own.
                processedFileCount++;

                String name = current.getName();

                if (current.isDirectory()) {
                    continue;
                }

                File outputFile = Db.getInstance().getVoiceFileWithEncryptedName(name);

                // An existing target file is kept. Its entry data is skipped by closeEntry without
                // being read.
                if(!outputFile.exists()) {
                    partialFile = outputFile;
                    try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                        while ((count = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    }
                    partialFile = null;
                }

                inputStream.closeEntry();

                publishProgress(processedFileCount);
            }
        } catch (Exception e) {
            // Not enough space in the device, a broken archive or a failed read all leave the
            // extraction incomplete.
            errorState = true;
            if (partialFile != null) {
                partialFile.delete();
            }
            Log.d(TAG, "Error extract file", e);
        }

        // True for any failure, so an incomplete extraction is never reported as done.
        return errorState;
    }

    private void publishProgress(final int zipTaskProgress) {
        handler.post(() -> {
            listener.onExtractInProgress(zipTaskProgress);
        });
    }

    public interface OnDoneExtractListener {
        void onExtractInProgress(int zipTaskProgress);

        void onDoneExtract(boolean errorState);
    }

}
