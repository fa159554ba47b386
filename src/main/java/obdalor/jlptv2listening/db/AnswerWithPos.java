/*
 * Mutable pairing of an answer slot (AnswerPos) with the int answer chosen for it, with no checks
 * and no equality override.
 */
package obdalor.jlptv2listening.db;

public class AnswerWithPos {
    private AnswerPos answerPos;
    private int answer;

    public AnswerPos getAnswerPos() {
        return answerPos;
    }

    public void setAnswerPos(AnswerPos answerPos) {
        this.answerPos = answerPos;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
