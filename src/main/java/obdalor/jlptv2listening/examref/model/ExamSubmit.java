/*
 * One exam attempt's answers keyed by answer slot. The map starts empty, and setAnswers replaces
 * it by reference.
 */
package obdalor.jlptv2listening.examref.model;

import java.util.HashMap;

import obdalor.jlptv2listening.db.AnswerPos;

public class ExamSubmit {
    private HashMap<AnswerPos, Integer> answers = new HashMap<>();

    public HashMap<AnswerPos, Integer> getAnswers() {
        return answers;
    }

    public void setAnswers(HashMap<AnswerPos, Integer> answers) {
        this.answers = answers;
    }
}
