/*
 * End-to-end exam flow for set e201007 through MainActivity. The exam card's list opens the
 * PreExamFragment lobby, and Begin starts ExamFragment playback, where each choice is saved when
 * it is made. Pause returns to the lobby with the passed time stored, and submitting or reaching
 * the end of the playlist opens FinishExamFragment with the last try saved. The result screen
 * counts and filters answers and links to a question. openLobby is the shared path: it installs
 * the set, opens the exam list and taps its first row.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import obdalor.jlptv2listening.examref.service.AnswerSheetService;
import obdalor.jlptv2listening.examref.service.ExamSubmitService;
import obdalor.jlptv2listening.screen.MainActivity;
import obdalor.jlptv2listening.screen.exam.ExamFragment;
import obdalor.jlptv2listening.screen.exam.finish.FinishExamFragment;
import obdalor.jlptv2listening.screen.exam.preexam.PreExamFragment;
import obdalor.jlptv2listening.screen.question.QuestionFragment;

@RunWith(RobolectricTestRunner.class)
public class ExamTest extends HostTestBase {

    /**
     * The fragment currently shown in the main container is how each step is identified.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity openLobby() throws Exception {
        installSet("e201007");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.cardExam).performClick();
        run(500);
        ((RecyclerView) activity.findViewById(R.id.mondaiShuRecycler)).getChildAt(0).performClick();
        run(500);
        return activity;
    }

    @Test
    public void examListKeepsExamModeAfterRecreation() throws Exception {
        installSet("e201007");
        // Recreates the activity after the exam card was chosen; tapping a row must still open the
        // exam lobby, so exam mode survives recreation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.cardExam).performClick();
        run(500);
        MainActivity activity = controller.recreate().get();
        run(500);
        ((RecyclerView) activity.findViewById(R.id.mondaiShuRecycler)).getChildAt(0).performClick();
        run(500);
        assertTrue(current(activity) instanceof PreExamFragment);
    }

    @Test
    public void lobbyShowsProgressTimeAndTips() throws Exception {
        MainActivity activity = openLobby();
        assertTrue(current(activity) instanceof PreExamFragment);
        assertEquals("2010年7月", text(activity, R.id.txtCurrentMondaiShuName));
        assertEquals("Doing: 問題1-1", text(activity, R.id.txtCurrentMondaiName));
        assertEquals("Done: 0/3", text(activity, R.id.txtFillingProgress));
        // 00:54 is the set's 54000 ms playlist, with none of it played yet.
        assertEquals("Remaining Time: 00:54/00:54", text(activity, R.id.txtRemainTime));
        assertEquals("Begin", text(activity, R.id.btnContinue));
        // No last try is saved yet, so the result button is disabled.
        assertFalse(activity.findViewById(R.id.btnViewLastResult).isEnabled());
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.pagerTips)).getAdapter().getItemCount());
    }

    /**
     * Finds the visible page through ViewPager2's inner RecyclerView (its child 0) and checks a
     * radio button in the given answer view.
     */
    private void chooseOnCurrentPage(MainActivity activity, int answerView, int radioId) {
        ViewPager2 pager = activity.findViewById(R.id.paper);
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        View page = rv.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        LinearLayout container = page.findViewById(R.id.answerContainer);
        ((RadioGroup) container.getChildAt(answerView).findViewById(R.id.answerButtonGroup)).check(radioId);
    }

    @Test
    public void examPlaysSavesAnswersPausesAndSubmits() throws Exception {
        MainActivity activity = openLobby();
        activity.findViewById(R.id.btnContinue).performClick();
        run(1500);
        assertTrue(current(activity) instanceof ExamFragment);
        assertEquals("問題1-1 (1/3)", text(activity, R.id.txtTrackTitle));
        assertNotNull(((android.view.ViewGroup) activity.findViewById(R.id.adview_wrapper)).getChildAt(0));
        // Choosing answer2 stores mark 2 at once, before any submit.
        chooseOnCurrentPage(activity, 0, R.id.answer2);
        AnswerSheetService sheet = new AnswerSheetService("2010.7.");
        assertEquals(2, sheet.getAnswer(0, 0));

        // the first question (3 s) and its 15 s gap pass, then the pager follows to question 2
        run(19500);
        assertEquals("問題1-2 (2/3)", text(activity, R.id.txtTrackTitle));
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.paper)).getCurrentItem());
        String remaining = text(activity, R.id.txtRemainTime);
        // Both strings are mm:ss of the same width, so text order matches time order.
        assertTrue(remaining, remaining.compareTo("00:36") <= 0);

        ((ViewPager2) activity.findViewById(R.id.paper)).setCurrentItem(0, false);
        run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBackToCurrent).getVisibility());
        activity.findViewById(R.id.btnBackToCurrent).performClick();
        run(100);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.paper)).getCurrentItem());

        // After pause the lobby offers Continue at question 2 with 1 of 3 answered; the
        // passed-time range allows for the fake time spent at startup and between steps.
        activity.findViewById(R.id.btnPause).performClick();
        run(500);
        assertTrue(current(activity) instanceof PreExamFragment);
        assertEquals("Continue", text(activity, R.id.btnContinue));
        assertEquals("Doing: 問題1-2", text(activity, R.id.txtCurrentMondaiName));
        assertEquals("Done: 1/3", text(activity, R.id.txtFillingProgress));
        long passed = new ExamSubmitService("2010.7.").getPassedTime();
        assertTrue(String.valueOf(passed), passed >= 19000 && passed <= 21200);

        // Continue resumes on the same page and track.
        activity.findViewById(R.id.btnContinue).performClick();
        run(500);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.paper)).getCurrentItem());
        assertEquals("問題1-2 (2/3)", text(activity, R.id.txtTrackTitle));

        activity.findViewById(R.id.btnSubmit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit and finish the exam?", shadowOf(dialog).getMessage().toString());
        // Confirming clears the sheet (the mark reads 0) while the last try keeps mark 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        assertTrue(current(activity) instanceof FinishExamFragment);
        assertEquals(0, sheet.getAnswer(0, 0));
        assertEquals(Integer.valueOf(2), new ExamSubmitService("2010.7.").getLastTry().getAnswers()
                .get(new obdalor.jlptv2listening.db.AnswerPos(new obdalor.jlptv2listening.db.MondaiPos(0, 0), 0)));
    }

    @Test
    public void theEndOfThePlaylistEndsTheExam() throws Exception {
        MainActivity activity = openLobby();
        activity.findViewById(R.id.btnContinue).performClick();
        // The playlist is 54 s long, so up to 70 steps of 1 s reach its end; the end shows "Time's
        // up" and saves a last try.
        for (int i = 0; i < 70 && !(current(activity) instanceof FinishExamFragment); i++) run(1000);
        assertTrue(current(activity) instanceof FinishExamFragment);
        assertEquals("Time's up", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(new ExamSubmitService("2010.7.").getLastTry());
    }

    @Test
    public void resultCountsFiltersAndOpensAQuestion() throws Exception {
        // Marks are set before the lobby opens; going back and reopening the row makes the lobby
        // see the saved last try and enable the result button.
        AnswerSheetService sheet = new AnswerSheetService("2010.7.");
        sheet.setAnswer(0, 0, 2);
        sheet.setAnswer(1, 0, 3);
        MainActivity activity = openLobby();
        new ExamSubmitService("2010.7.").saveLastTry();
        activity.onBackPressed();
        run(500);
        ((RecyclerView) activity.findViewById(R.id.mondaiShuRecycler)).getChildAt(0).performClick();
        run(500);
        assertTrue(activity.findViewById(R.id.btnViewLastResult).isEnabled());
        activity.findViewById(R.id.btnViewLastResult).performClick();
        run(500);
        assertEquals("Result", text(activity, R.id.txtTitle));
        // The last try has 4 answer positions: 1 correct, 1 incorrect and 2 skipped, and filtering
        // to incorrect leaves one row.
        assertEquals("Correct: 1/4", text(activity, R.id.txtCorrect));
        assertEquals("Incorrect: 1/4", text(activity, R.id.txtIncorrect));
        assertEquals("Skipped: 2/4", text(activity, R.id.txtSkipped));
        LinearLayout list = activity.findViewById(R.id.answerList);
        assertEquals(4, list.getChildCount());
        activity.findViewById(R.id.filterIncorrect).performClick();
        run(100);
        assertEquals(1, list.getChildCount());
        assertEquals("2010年7月\u3000問題1-2 - 1", ((TextView) list.getChildAt(0).findViewById(R.id.actionText)).getText().toString());

        // The link opens the question with next hidden, and going back twice returns through the
        // result to the lobby.
        list.getChildAt(0).findViewById(R.id.btnLinkTo).performClick();
        run(500);
        assertTrue(current(activity) instanceof QuestionFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        activity.onBackPressed();
        run(500);
        assertTrue(current(activity) instanceof FinishExamFragment);
        activity.onBackPressed();
        run(500);
        assertTrue(current(activity) instanceof PreExamFragment);
    }
}
