/*
 * Drives the practise flow of MainActivity through its real views: the set list, the question
 * list, the question screen with its player, answers, script and dialogs, the summary screen and
 * the bookmark list. Each test installs the "e201007" set, builds the activity, clicks views and
 * calls run between steps before reading views or stored values. The tests rely on set 0 holding
 * three questions, 問題1-1 to 問題1-3, stored under the name 2010年7月. Results are read both from the
 * screen and through PMemS, BookmarkService and SummaryService, so the screens and these classes
 * must share the same stored data.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import obdalor.jlptv2listening.screen.MainActivity;
import obdalor.jlptv2listening.screen.mondai_shu.MondaiShuFragment;
import obdalor.jlptv2listening.screen.question.QuestionFragment;
import obdalor.jlptv2listening.screen.question.view.ScriptView;
import obdalor.jlptv2listening.screen.summary.SummaryService;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
public class PractiseTest extends HostTestBase {

    /**
     * Opens the practise card, then clicks the row at child index set in the set list, leaving
     * that set's question list on screen; the index is a RecyclerView child index, so it only
     * reaches rows already laid out.
     */
    private MainActivity openSet(int set) throws Exception {
        installSet("e201007");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardPractise).performClick();
        run(500);
        ((RecyclerView) activity.findViewById(R.id.mondaiShuRecycler)).getChildAt(set).performClick();
        run(500);
        return activity;
    }

    /**
     * The fragment in the main container tells each test which screen is on top.
     */
    private Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    /**
     * Opens set 0 and clicks question row index, then waits 1000, twice the list waits, before the
     * question screen is read.
     */
    private MainActivity openQuestion(int index) throws Exception {
        MainActivity activity = openSet(0);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(index).performClick();
        run(1000);
        return activity;
    }

    @Test
    public void practiseListShowsQuestionsAndOpensOne() throws Exception {
        // Only question 1-2 is bookmarked before the list opens, so the second row shows its mark
        // and the first does not.
        new obdalor.jlptv2listening.screen.question.BookmarkService().setBookmark("2010年7月", "2010年7月\u3000問題1-2", true);
        MainActivity activity = openSet(0);
        assertTrue(current(activity) instanceof MondaiShuFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.bookmark_mark).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.bookmark_mark).getVisibility());
        list.getChildAt(1).performClick();
        run(500);
        assertTrue(current(activity) instanceof QuestionFragment);
        assertEquals("問題1-2", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void questionPlaysMarksAnswersAndShowsScript() throws Exception {
        MainActivity activity = openQuestion(0);
        // After a further wait the duration reads 00:03 and the seek bar has moved, showing that
        // playback started without a click.
        run(1500);
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.timeDuration)).getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertTrue(seekBar.getProgress() > 0);

        // one answer of three options; option 2 is right
        LinearLayout answers = activity.findViewById(R.id.answerContainer);
        assertEquals(1, answers.getChildCount());
        View answerView = answers.getChildAt(0);
        // The first question has one answer with three options, so the fourth mark is hidden.
        assertEquals(View.GONE, answerView.findViewById(R.id.answer4Mark).getVisibility());
        answerView.findViewById(R.id.answer1Mark).performClick();
        // Clicking option 1 stores 1 as answer 0 of question 1-1 for set 0, readable through a new
        // SummaryService(0).
        assertEquals(1, new SummaryService(0).getAnswer("2010年7月\u3000問題1-1", 0));

        // script rows sorted by index, the first red; a row's button seeks to its timing
        activity.findViewById(R.id.showGenbunButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scriptContainerPane).getVisibility());
        LinearLayout scripts = activity.findViewById(R.id.scriptContainer);
        ScriptView first = (ScriptView) scripts.getChildAt(0);
        assertEquals("男の人と女の人が話しています。", first.getTextView().getText().toString());
        assertEquals(Color.RED, first.getTextView().getCurrentTextColor());
        ((ScriptView) scripts.getChildAt(1)).getButton().performClick();
        run(200);
        assertTrue(seekBar.getProgress() >= 2000);

        // text size dialog resizes script and answers
        activity.findViewById(R.id.btnTextSizeSetting).performClick();
        // Item 4 of the text size dialog stands for 20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        run(100);
        assertEquals(20, PMemS.get().getTextSize());
        float px = ((TextView) answerView.findViewById(R.id.answer1)).getTextSize();
        // Answer and script text share the new size: 20 sp turned into pixels by scaledDensity.
        assertEquals(px, first.getTextView().getTextSize(), 0.01);
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, px, 0.01);
    }

    @Test
    public void controlsChangeSpeedRepeatBookmarkAndQuestion() throws Exception {
        MainActivity activity = openQuestion(0);
        activity.findViewById(R.id.btnSpeed).performClick();
        // Item 4 of the speed dialog stands for 0.75, and the button label shows it as " x0.75".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        run(100);
        assertEquals(0.75f, PMemS.get().getSpeed(), 0.001);
        assertEquals(" x0.75", ((TextView) activity.findViewById(R.id.btnSpeed)).getText().toString());

        // Each click of repeat moves the setting on: "all" to "none", then "none" to "one".
        assertEquals("all", PMemS.get().getRepeat());
        activity.findViewById(R.id.repeat).performClick();
        assertEquals("none", PMemS.get().getRepeat());
        activity.findViewById(R.id.repeat).performClick();
        assertEquals("one", PMemS.get().getRepeat());

        activity.findViewById(R.id.btnBookmark).performClick();
        // The bookmark button stores the question on screen, and BookmarkService finds it by set
        // and full question name.
        assertTrue(new obdalor.jlptv2listening.screen.question.BookmarkService().checkBookmark("2010年7月", "2010年7月\u3000問題1-1"));

        activity.findViewById(R.id.next).performClick();
        run(500);
        assertEquals("問題1-2", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        // Question 1-2 has two answers, so two answer blocks are built after moving next.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.answerContainer)).getChildCount());
        activity.findViewById(R.id.previous).performClick();
        run(500);
        assertEquals("問題1-1", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void lastQuestionAsksForReviewAndYesOpensSummary() throws Exception {
        // Opens the last question, 問題1-3, then polls with up to 60 run(100) steps until any dialog
        // appears.
        MainActivity activity = openQuestion(2);
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) run(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go to review screen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        // SummaryFragment is matched by its full class name.
        assertEquals("obdalor.jlptv2listening.screen.summary.SummaryFragment", current(activity).getClass().getName());
        assertNotEquals(0, ((LinearLayout) activity.findViewById(R.id.summaryList)).getChildCount());
    }

    /**
     * Clicks a summary filter and waits so the list rows can be counted afterwards.
     */
    private void check(MainActivity activity, int filter) {
        activity.findViewById(filter).performClick();
        run(100);
    }

    @Test
    public void summaryJudgesFiltersAndClears() throws Exception {
        SummaryService summary = new SummaryService(0);
        // Question 1-1 answer 0 is set to 2, the right option, and question 1-2 answer 1 to 3; the
        // list then has four rows, which the filters split into 1 right, 1 wrong and 2 skipped.
        summary.setAnswer("2010年7月\u3000問題1-1", 0, 2);
        summary.setAnswer("2010年7月\u3000問題1-2", 1, 3);
        MainActivity activity = openSet(0);
        // Back from the question list to the set list, where each set row has a link to its
        // summary.
        activity.onBackPressed();
        run(500);
        ((RecyclerView) activity.findViewById(R.id.mondaiShuRecycler)).getChildAt(0)
                .findViewById(R.id.mondaiShuLinkToSummaryButton).performClick();
        run(500);
        assertEquals("Summary", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        LinearLayout rows = activity.findViewById(R.id.summaryList);
        assertEquals(4, rows.getChildCount());
        check(activity, R.id.filterCorrect);
        assertEquals(1, rows.getChildCount());
        // A row names its answer with a 1-based number, so answer 0 of 問題1-1 shows as "(1)" and
        // answer 1 of 問題1-2 as "(2)".
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("問題1-1 (1)"));
        check(activity, R.id.filterIncorrect);
        assertEquals(1, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("問題1-2 (2)"));
        check(activity, R.id.filterSkipped);
        assertEquals(2, rows.getChildCount());

        // Clearing asks first; after yes the list shows all four rows again and the stored answer
        // reads 0.
        activity.findViewById(R.id.btnClear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear all?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(4, rows.getChildCount());
        assertEquals(0, summary.getAnswer("2010年7月\u3000問題1-1", 0));

        // Back from the summary returns to the set list, not to the question list.
        activity.findViewById(R.id.btnBack).performClick();
        run(500);
        assertTrue(current(activity) instanceof obdalor.jlptv2listening.screen.all_mondai_shu.AllMondaiShuFragment);
    }

    @Test
    public void bookmarksListOpenAndDelete() throws Exception {
        installSet("e201007");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardBookmark).performClick();
        run(500);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // With no bookmarks the list holds one row with this explaining text.
        assertEquals("Question which are bookmarked at practise screen will be here",
                ((TextView) list.getChildAt(0).findViewById(R.id.txtExplain)).getText().toString());
        activity.onBackPressed();
        run(500);

        // The bookmark is stored after the first visit, and the card is opened again so the list
        // is rebuilt with it.
        new obdalor.jlptv2listening.screen.question.BookmarkService().setBookmark("2010年7月", "2010年7月\u3000問題1-3", true);
        activity.findViewById(R.id.cardBookmark).performClick();
        run(500);
        list = activity.findViewById(R.id.recyclerView);
        // A bookmark row shows the full stored question name, set name included.
        assertEquals("2010年7月\u3000問題1-3", ((TextView) list.getChildAt(0).findViewById(R.id.mondaiName)).getText().toString());
        list.getChildAt(0).performClick();
        run(500);
        assertTrue(current(activity) instanceof QuestionFragment);
        assertEquals("問題1-3", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        activity.onBackPressed();
        run(500);

        // Edit mode shows a delete button on each row; deleting the only bookmark empties the
        // stored keys, and the list is back to its single explaining row.
        activity.findViewById(R.id.btnEdit).performClick();
        run(100);
        list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.btnDeleteBookmark).performClick();
        run(500);
        assertTrue(PMemS.get().getAllBookmarkKeys().isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void backWalksFromQuestionToTopAndCloses() throws Exception {
        // Back goes from the question to the question list, then the set list, then the top
        // screen; one more back finishes the activity.
        MainActivity activity = openQuestion(0);
        activity.findViewById(R.id.btnBack).performClick();
        run(500);
        assertTrue(current(activity) instanceof MondaiShuFragment);
        activity.onBackPressed();
        run(500);
        assertTrue(current(activity) instanceof obdalor.jlptv2listening.screen.all_mondai_shu.AllMondaiShuFragment);
        activity.onBackPressed();
        run(500);
        assertTrue(current(activity) instanceof obdalor.jlptv2listening.screen.top.TopFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
