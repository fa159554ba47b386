/*
 * End-to-end tests through MainActivity. They check that a first launch with the commondata module
 * extracts its data behind a loading overlay, that the practise card lists both sets with download
 * buttons, and that downloading a set moves its row through a waiting mark and percentages to
 * ready. Each test builds the activity with Robolectric and advances fake time with run or
 * waitUntil.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obdalor.jlptv2listening.screen.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends HostTestBase {

    @Test
    public void firstLaunchExtractsCommonData() {
        // commondata counts as installed with the app but is not extracted yet, so Db reports the
        // additional files as not ready.
        Launch.installWithCommonData();
        assertFalse(Db.getInstance().allAdditionalFileReady());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.loadingScreen);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay stays up until extraction ends; afterwards it is GONE rather than INVISIBLE,
        // and the files are ready.
        waitUntil(() -> overlay.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(Db.getInstance().allAdditionalFileReady());
    }

    @Test
    public void practiseCardListsSetsWithDownloadButtons() {
        // No set is installed here, so every row offers a download and the nothing-downloaded
        // notice shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardPractise).performClick();
        run(500);
        RecyclerView list = activity.findViewById(R.id.mondaiShuRecycler);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("2010年7月", ((TextView) row.findViewById(R.id.mondaiShuName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mondaiShuDownloadButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNothingDownloadedNotice).getVisibility());
    }

    @Test
    public void downloadTakesSetToReady() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardPractise).performClick();
        run(500);
        RecyclerView list = activity.findViewById(R.id.mondaiShuRecycler);
        // Taps download on the row for set index 1.
        list.getChildAt(1).findViewById(R.id.mondaiShuDownloadButton).performClick();
        run(100);
        TextView status = list.getChildAt(1).findViewById(R.id.mondaiShuDownloadStatus);
        // The hourglass sign shows while the download is queued, before any percentage arrives.
        assertEquals("\u231b", status.getText().toString());
        boolean sawPercent = false;
        // Polls in 100 ms steps, at most 50 of them, until Db reports set 1 ready, noting whether
        // a percentage appeared at any step.
        for (int i = 0; i < 50 && !Db.getInstance().mondaiShuReady(1).allReady; i++) {
            run(100);
            sawPercent |= status.getText().toString().endsWith("%");
        }
        // The extra 500 ms lets the row rebind, so the summary link shows and the notice hides.
        run(500);
        assertTrue(sawPercent);
        assertTrue(Db.getInstance().mondaiShuReady(1).allReady);
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mondaiShuLinkToSummaryButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNothingDownloadedNotice).getVisibility());
    }
}
