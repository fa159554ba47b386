package obdalor.jlptv2listening;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


/**
 * Does the host's part that Robolectric leaves out: Android creates the manifest's content
 * providers before the app starts.
 */
public abstract class HostTestBase {
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "obdalor.jlptv2listening.com.squareup.picasso");
    }

    /** Puts a set's voice files in place, as a finished download does. */
    protected static void installSet(String module) throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        try (ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open(module + ".zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Files.copy(zip, new File(filesDir, entry.getName()).toPath());
            }
        }
    }

    /** Lets fake time run until work on other threads is done, for at most a minute of real time. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
    }

    /** Lets the main looper run for the given fake time, with short real pauses for worker threads. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
