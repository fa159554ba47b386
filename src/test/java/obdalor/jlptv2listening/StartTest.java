/*
 * Checks the first launch with the language stored as "vi": the top fragment is shown, the
 * practise and exam labels are in Vietnamese, the bookmark card is shown and the consent manager
 * allows ad requests. The language is stored before the activity is built so that start-up uses
 * it.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import obdalor.jlptv2listening.screen.MainActivity;
import obdalor.jlptv2listening.screen.top.TopFragment;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTestBase {
    @Test
    public void startShowsTopCardsInStoredLanguage() {
        PMemS.get().setLanguage("vi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper so the top fragment is in place before the
        // container is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer) instanceof TopFragment);
        assertEquals("Luyện nghe", ((TextView) activity.findViewById(R.id.labelPractise)).getText().toString());
        assertEquals("Thi thử", ((TextView) activity.findViewById(R.id.labelExam)).getText().toString());
        assertTrue(activity.findViewById(R.id.cardBookmark).isShown());
        assertTrue(GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds());
    }
}
