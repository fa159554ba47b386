/*
 * Static helpers shared by the screens: hashing text, opening or sharing the store page, logging
 * screen views to Firebase Analytics and fetching explanation text over HTTP. fetchExplain runs
 * the network work on one background thread and delivers the result on the main thread, so the
 * listener may update views directly.
 */
package obdalor.jlptv2listening;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The explanation service's base URL. The system property of this name points it elsewhere,
     * such as at the stand-in service on this machine.
     */
    public static final String PROPERTY_EXPLAIN_URL = "explain.url";

    /**
     * A single worker thread, so fetches queue up and run one at a time in submission order.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public interface OnFetchExplainListener {
        void onFetchExplain(String explain);
    }

    /**
     * Lower-case hex md5 of the UTF-8 text, for example "a" gives
     * "0cc175b9c0f1b6a831c399e269772661".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives an int from 0 to 255, which %02x prints as exactly two digits.
                // For example, 10 becomes 0a and -1 becomes ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bundled data this project ships is plain gzip, so its bytes are handed back unchanged.
     */
    public static byte[] wrapData(byte[] data) {
        return data;
    }

    /**
     * The store page is built from the running app's package name and is shared by rating and
     * sharing.
     */
    private static String storeLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static void openRateApp(Activity activity) {
        try {
            // When no app can handle the intent, startActivity throws; the error is logged and the
            // tap does nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
        } catch (Exception e) {
            Log.e(TAG, "openRateApp", e);
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(activity));
        try {
            // A chooser with a null title lets the user pick the target app each time.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            Log.e(TAG, "shareApp", e);
        }
    }

    public static void trackScreenView(String screenName) {
        trackScreenView(screenName, FirebaseAnalytics.getInstance(App.getAppContext()));
    }

    public static void trackScreenView(String screenName, FirebaseAnalytics analytics) {
        // A null analytics instance makes the call do nothing.
        if (analytics == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Fetches the explanation of the text in the language off the main thread. The listener runs
     * on the main thread with the text, or with null when the fetch fails or nothing is found.
     */
    public static void fetchExplain(String text, String lang, OnFetchExplainListener listener) {
        // The handler is bound to the main looper before the work is queued, so the listener runs
        // on the main thread whichever thread does the fetch.
        Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            String explain = null;
            HttpURLConnection connection = null;
            try {
                // When the system property is set, it replaces Const.CLOUDFRONT_URL as the base.
                // The base must end with a slash, because "explain/" is appended directly.
                String base = System.getProperty(PROPERTY_EXPLAIN_URL, Const.CLOUDFRONT_URL);
                URL url = new URL(base + "explain/" + lang + "/"
                        + URLEncoder.encode(text, "utf-8").replace("+", "%20"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Any status other than 200 leaves explain null, the same as an exception does.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream is = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = is.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        // The bytes are collected first and decoded once, so a multibyte UTF-8
                        // character split across two 4096-byte reads stays whole.
                        explain = out.toString("UTF-8");
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "fetchExplain", e);
            } finally {
                // Disconnecting in finally releases the connection after success, an error status
                // or an exception alike.
                if (connection != null) connection.disconnect();
            }
            // The value is copied into a final local because the posted lambda cannot capture the
            // reassigned explain.
            final String result = explain;
            handler.post(() -> listener.onFetchExplain(result));
        });
    }
}
