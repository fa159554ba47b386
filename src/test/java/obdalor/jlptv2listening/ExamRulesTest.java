/*
 * Tests of the exam bookkeeping below the screens. They cover PlaybackLogic resuming from a stored
 * passed time, ExamSubmitService saving and parsing the last try, and reset methods clearing only
 * their own keys.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.examref.service.AnswerSheetService;
import obdalor.jlptv2listening.examref.service.ExamSubmitService;
import obdalor.jlptv2listening.screen.exam.ExamRequestListener;
import obdalor.jlptv2listening.screen.exam.playback.PlaybackLogic;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest extends HostTestBase {

    @Test
    public void storedTimeResumesInItsTrackAndCountsPassedAndRemainingTime() throws Exception {
        installSet("e201007");
        ExamRequestListener listener = new ExamRequestListener() {
            @Override
            public int getAnswerOf(AnswerPos pos) {
                return 0;
            }

            @Override
            public long getPassedTime() {
                // 3000 of question 1, 15000 of its gap, then 2000 into question 2
                return 20000;
            }
        };
        // Runs attach, resume and pause in that order; 20000 ms of the 54000 ms playlist lands in
        // question index 1, with 34000 ms left.
        PlaybackLogic logic = new PlaybackLogic(0, listener);
        logic.onFragmentAttach(RuntimeEnvironment.getApplication());
        logic.onFragmentResume();
        logic.onFragmentPause();
        run(200);
        assertEquals(1, logic.getCurrentMondaiIndex());
        assertEquals(20000, logic.getPassedTime());
        assertEquals(54000 - 20000, logic.getRemainTime());
        logic.onFragmentDetach();
    }

    @Test
    public void lastTryRoundTripsAndSkipsBadKeys() {
        // Only one answer is marked, yet the last try holds three entries: the unmarked positions
        // are stored as 0.
        AnswerSheetService sheet = new AnswerSheetService("2011.12.");
        sheet.setAnswer(1, 0, 3);
        ExamSubmitService submit = new ExamSubmitService("2011.12.");
        submit.saveLastTry();
        HashMap<AnswerPos, Integer> answers = submit.getLastTry().getAnswers();
        assertEquals(3, answers.size());
        assertEquals(Integer.valueOf(3), answers.get(new AnswerPos(new MondaiPos(1, 1), 0)));
        assertEquals(Integer.valueOf(0), answers.get(new AnswerPos(new MondaiPos(1, 0), 0)));

        // "1,0,0" parses, while "1,x,0" (not a number) and "1,2" (two parts) are skipped, which
        // leaves 1 answer; text that is not JSON makes getLastTry return null.
        PMemS.get().setSubmitLastTryStr("ExamSubmitService,2011.12.,lastTry", "{\"1,0,0\":2,\"1,x,0\":4,\"1,2\":1}");
        assertEquals(1, submit.getLastTry().getAnswers().size());
        PMemS.get().setSubmitLastTryStr("ExamSubmitService,2011.12.,lastTry", "not json");
        assertNull(submit.getLastTry());
        // an unknown set saves nothing
        new ExamSubmitService("9.").saveLastTry();
        assertNull(new ExamSubmitService("9.").getLastTry());
    }

    @Test
    public void resetsRemoveOnlyTheirOwnPrefix() {
        // "1." is a text prefix of "10.", yet resetting the "1." services leaves the "10." values
        // in place.
        AnswerSheetService sheet = new AnswerSheetService("1.");
        AnswerSheetService other = new AnswerSheetService("10.");
        sheet.setAnswer(0, 0, 1);
        other.setAnswer(0, 0, 2);
        sheet.reset();
        assertEquals(AnswerSheetService.NO_ANSWER, sheet.getAnswer(0, 0));
        assertEquals(2, other.getAnswer(0, 0));

        ExamSubmitService submit = new ExamSubmitService("1.");
        submit.setPassedTime(1234);
        submit.setShowingMondai(2);
        new ExamSubmitService("10.").setPassedTime(99);
        submit.reset();
        assertEquals(0, submit.getPassedTime());
        assertEquals(0, submit.getShowingMondai());
        assertEquals(99, new ExamSubmitService("10.").getPassedTime());

        // PMemS itself clears by raw text prefix: resetting "a1" also removes "a10".
        PMemS.get().setExamAnswer("a10", 1);
        PMemS.get().resetExamAnswer("a1");
        assertNull(PMemS.get().getExamAnswer("a10"));
    }
}
