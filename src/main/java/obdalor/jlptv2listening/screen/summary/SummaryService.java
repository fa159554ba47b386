package obdalor.jlptv2listening.screen.summary;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.examref.service.ExamBaseService;
import obdalor.jlptv2listening.util.PMemS;

/**
 * The practise marks of one set, kept in PMemS summaries under keys like the exam services':
 * "SummaryService,<set ID>,<mondai name>,<option>". A mark is the chosen option counted from 1.
 */
public class SummaryService extends ExamBaseService {
    private static final String TAG = "SummaryService";
    public static final int NO_ANSWER = 0;

    private final String ID;

    public SummaryService(int mondaiShuIndex) {
        ID = Db.getInstance().mondaiShuIndexToID(mondaiShuIndex);
    }

    public int getAnswer(String mondaiName, int option) {
        Integer answer = PMemS.get().getSummary(key(mondaiName + KS + option));
        return answer != null ? answer : NO_ANSWER;
    }

    public void setAnswer(String mondaiName, int option, int answer) {
        PMemS.get().setSummary(key(mondaiName + KS + option), answer);
    }

    public void removeAnswer(String mondaiName, int option) {
        PMemS.get().removeSummary(key(mondaiName + KS + option));
    }

    /**
     * key("") is the prefix shared by every mark of this set.
     */
    public void reset() {
        PMemS.get().removeSummaries(key(""));
    }

    private String key(String suffix) {
        return TAG + KS + ID + KS + suffix;
    }
}
