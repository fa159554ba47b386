/*
 * Keeps per-exam progress in PMemS under keys "ExamSubmitService,<ID>,<suffix>": the elapsed time,
 * the question being shown, and a JSON snapshot of the last attempt. saveLastTry finds the exam's
 * set index in Db, reads every slot's answer from an AnswerSheetService for the same ID, and
 * flattens each slot to a "shu,mondai,option" string key before Gson stores it. getLastTry
 * reverses that flattening. Call reset to drop this exam's keys.
 */
package obdalor.jlptv2listening.examref.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.examref.model.ExamSubmit;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.util.PMemS;

public class ExamSubmitService extends ExamBaseService {
    private static final String TAG = "ExamSubmitService";

    private static final String KEY_LAST_TRY = "lastTry";
    private static final String KEY_PASSED_TIME = "passedTime";
    private static final String KEY_SHOWING_MONDAI = "showingMondai";

    /**
     * A null result means no usable saved attempt, so callers of getLastTry must check for null.
     */
    private static final ExamSubmit DEFAULT_EXAM_SUBMIT = null;
    private static final long FALLBACK_PASSED_TIME = 0L;
    private static final int FALLBACK_SHOWING_MONDAI = 0;

    private String ID;

    public ExamSubmitService(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public long getPassedTime() {
        Long passedTime = PMemS.get().getSubmitPassedTime(key(KEY_PASSED_TIME));
        return passedTime != null ? passedTime : FALLBACK_PASSED_TIME;
    }

    public void setPassedTime(long passedTime) {
        PMemS.get().setSubmitPassedTime(key(KEY_PASSED_TIME), passedTime);
    }

    public int getShowingMondai() {
        Integer showingMondai = PMemS.get().getSubmitShowingMondai(key(KEY_SHOWING_MONDAI));
        return showingMondai != null ? showingMondai : FALLBACK_SHOWING_MONDAI;
    }

    public void setShowingMondai(int showingMondai) {
        PMemS.get().setSubmitShowingMondai(key(KEY_SHOWING_MONDAI), showingMondai);
    }

    /**
     * Rebuilds the answers map from JSON. Key "2,5,1" with value 3 becomes
     * AnswerPos(MondaiPos(2,5),1) mapped to 3.
     */
    public ExamSubmit getLastTry() {
        String lastTryStr = PMemS.get().getSubmitLastTryStr(key(KEY_LAST_TRY));
        if (lastTryStr == null) return DEFAULT_EXAM_SUBMIT;
        HashMap<String, Integer> lastTryMap;
        // Malformed JSON, or a JSON null that leaves lastTryMap null, is caught here and logged,
        // and the method returns null.
        try {
            Type lastTryType = new TypeToken<HashMap<String, Integer>>(){}.getType();
            lastTryMap = new Gson().fromJson(lastTryStr, lastTryType);
            HashMap<AnswerPos, Integer> lastTryAnswers = new HashMap<>();
            lastTryMap.forEach((key, answer) -> {
                // Splits on a literal comma to match the format saveLastTry writes. A key without
                // exactly three parts, or with a part that is not an integer, is skipped and does
                // not fail the whole attempt.
                String[] ks = key.split(",");
                if (ks.length != 3) return;
                try {
                    int mondaiShu = Integer.parseInt(ks[0]);
                    int mondai = Integer.parseInt(ks[1]);
                    int option = Integer.parseInt(ks[2]);
                    lastTryAnswers.put(new AnswerPos(new MondaiPos(mondaiShu, mondai), option), answer);
                } catch (Exception ignored) {}
            });
            ExamSubmit lastTry = new ExamSubmit();
            lastTry.setAnswers(lastTryAnswers);
            return lastTry;
        } catch (Exception ex) {
            Log.e(TAG, "Error get last try of " + ID, ex);
            return DEFAULT_EXAM_SUBMIT;
        }
    }

    /**
     * Does nothing when ID is not found in Db. Otherwise it records every option of every
     * question, storing 0 for unanswered slots, so the snapshot always covers the whole set.
     * Answers are looked up by the string ID, but the snapshot keys use the numeric set index.
     */
    public void saveLastTry() {
        int mondaiShuIndex = Db.getInstance().getMondaiShuIndexByID(ID);
        if (mondaiShuIndex < 0) return;
        ExamSubmit examSubmit = new ExamSubmit();
        AnswerSheetService answerSheetService = new AnswerSheetService(ID);
        MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mondaiShuIndex);
        for (int mondai = 0; mondai < mondaiShu.getMondais().size(); mondai++) {
            Mondai mondaiAtI = mondaiShu.getMondais().get(mondai);
            for (int option = 0; option < mondaiAtI.getAnswer().size(); option++) {
                int answer = answerSheetService.getAnswer(mondai, option);
                examSubmit.getAnswers().put(new AnswerPos(new MondaiPos(mondaiShuIndex, mondai), option), answer);
            }
        }
        // Gson writes map keys as strings, so each AnswerPos is encoded as "shu,mondai,option" so
        // it can be parsed back.
        HashMap<String, Integer> examSubmitMap = new HashMap<>();
        examSubmit.getAnswers().forEach((answerPos, integer) -> {
            examSubmitMap.put(
                    answerPos.getMondaiPos().getMondaiShu() + ","
                    + answerPos.getMondaiPos().getMondai() + ","
                    + answerPos.getOption(),
                    integer
            );
        });
        PMemS.get().setSubmitLastTryStr(key(KEY_LAST_TRY), new Gson().toJson(examSubmitMap));
    }

    /**
     * Passes the shared prefix "ExamSubmitService,<ID>," for PMemS.resetSubmit.
     */
    public void reset() {
        PMemS.get().resetSubmit(key(""));
    }

    /**
     * Example: ID "a" with KEY_PASSED_TIME produces "ExamSubmitService,a,passedTime".
     */
    private String key(String suffix) {
        return ExamSubmitService.TAG + KS + ID + KS + suffix;
    }
}
