/*
 * Reads and writes one set's answer sheet in PMemS under keys of the form
 * "AnswerSheetService,<mondaiShu>,<mondai>,<option>". Each key holds an int answer, and a slot
 * with no stored value reads as NO_ANSWER.
 */
package obdalor.jlptv2listening.examref.service;

import obdalor.jlptv2listening.util.PMemS;

public class AnswerSheetService extends ExamBaseService {
    private static final String TAG = "AnswerSheetService";

    public static final int NO_ANSWER = 0;

    private String mondaiShu;

    public AnswerSheetService(String mondaiShu) {
        this.mondaiShu = mondaiShu;
    }

    public String getMondaiShu() {
        return mondaiShu;
    }

    /**
     * Returns 0 (NO_ANSWER) when PMemS holds nothing for the slot.
     */
    public int getAnswer(int mondai, int option) {
        Integer answer = PMemS.get().getExamAnswer(key(mondai, option));
        return answer != null ? answer : NO_ANSWER;
    }

    public void setAnswer(int mondai, int option, int answer) {
        PMemS.get().setExamAnswer(key(mondai, option), answer);
    }

    /**
     * Passes the key with an empty suffix, "AnswerSheetService,<mondaiShu>,", which is the common
     * prefix of every answer key in this set.
     */
    public void reset() {
        PMemS.get().resetExamAnswer(key(""));
    }

    private String key(String suffix) {
        return TAG + KS + mondaiShu + KS + suffix;
    }

    /**
     * Example: mondaiShu "X", mondai 3, option 1 produces "AnswerSheetService,X,3,1".
     */
    private String key(int mondai, int option) {
        return key(mondai + KS + option);
    }
}
