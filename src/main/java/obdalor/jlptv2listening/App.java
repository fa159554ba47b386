/*
 * Application subclass that turns on split-module support before anything else, keeps a static
 * reference to itself for code that has no Context, and starts and stops the app-wide singletons.
 * On create it rewrites the first five characters of the billing key field, stores the instance,
 * then initialises PMemS and Db. On terminate it tears them down in reverse order and clears the
 * instance.
 */
package obdalor.jlptv2listening;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitcompat.SplitCompatApplication;

import obdalor.jlptv2listening.billing.BillingManager;
import obdalor.jlptv2listening.util.PMemS;

public class App extends SplitCompatApplication {

    private static final String TAG = "App";

    @SuppressLint("StaticFieldLeak")
    private static App instance;

    /**
     * Returns null before onCreate has run and after onTerminate; Dict calls this from its worker
     * thread.
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // SplitCompat.install has to run here, in attachBaseContext, so that code and resources
        // from installed split modules can be reached.
        SplitCompat.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Restore the real prefix of the stored billing key
        BillingManager.BASE_64_ENCODED_PUBLIC_KEY = "MIIBI"+BillingManager.BASE_64_ENCODED_PUBLIC_KEY.substring(5);

        instance = this;

        PMemS.get().init(getApplicationContext());
        Db.getInstance().init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        Db.getInstance().destroy();
        PMemS.get().destroy();
        instance = null;

        super.onTerminate();
    }

}
