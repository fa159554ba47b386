/*
 * Checks three pieces of practise logic without any activity: the playback rules that follow from
 * the mode, bookmark storage and lookup, and answer storage kept separately per set. Each test
 * builds the class under test directly and sets or reads values through the PMemS.get() instance
 * where needed.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.screen.question.BookmarkService;
import obdalor.jlptv2listening.screen.question.ModeBehavior;
import obdalor.jlptv2listening.screen.summary.SummaryService;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
public class PractiseRulesTest {

    @Test
    public void viewOneModeNeverAutoPlaysNorShowsNavigation() {
        ModeBehavior behavior = new ModeBehavior();
        behavior.setMode(0);
        assertTrue(behavior.getAutoPlay());
        PMemS.get().setRepeat("one");
        // In mode 0, auto-play follows the repeat setting: on with "all", off with "one".
        assertFalse(behavior.getAutoPlay());
        // Repeat goes back to "all" so the mode-1 checks show that mode 1 alone turns off
        // auto-play and both navigation controls.
        PMemS.get().setRepeat("all");
        behavior.setMode(1);
        assertFalse(behavior.getAutoPlay());
        assertFalse(behavior.shouldShowAutoPlay());
        assertFalse(behavior.shouldShowNextPrevious());
    }

    @Test
    public void bookmarksAreKeyedByDigitsAndMappedBackToPositions() {
        BookmarkService service = new BookmarkService();
        service.setBookmark("2011年12月", "2011年12月\u3000問題1-2", true);
        // A different set string and question string with the same digits (2011, 12, 1, 2) still
        // match, so the key depends only on those digits.
        assertTrue(service.checkBookmark("第2011回12", "x2011-12-1-2"));
        PMemS.get().setBookmark("999,1", true);
        List<MondaiPos> all = service.getAllBookmarks();
        // Of the two stored keys only one becomes a position, (1,1) from the first bookmark; the
        // key "999,1" gives none.
        assertEquals(1, all.size());
        assertEquals(new MondaiPos(1, 1), all.get(0));
        service.setBookmark("2011年12月", "2011年12月\u3000問題1-2", false);
        assertFalse(service.checkBookmark("2011年12月", "2011年12月\u3000問題1-2"));
    }

    @Test
    public void summaryMarksAreKeptPerSetAndClearedPerSet() {
        SummaryService first = new SummaryService(0);
        SummaryService second = new SummaryService(1);
        first.setAnswer("q", 0, 3);
        first.setAnswer("q", 1, 2);
        second.setAnswer("q", 0, 4);
        assertEquals(3, first.getAnswer("q", 0));
        assertEquals(4, second.getAnswer("q", 0));
        first.removeAnswer("q", 1);
        assertEquals(SummaryService.NO_ANSWER, first.getAnswer("q", 1));
        // reset clears set 0 only; set 1 still returns 4 for the same question and index.
        first.reset();
        assertEquals(SummaryService.NO_ANSWER, first.getAnswer("q", 0));
        assertEquals(4, second.getAnswer("q", 0));
    }
}
