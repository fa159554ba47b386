/*
 * Callbacks for a changed choice, 0 when cleared, and for a link tap.
 */
package obdalor.jlptv2listening.screen.exam.view;

import android.view.View;

import obdalor.jlptv2listening.db.AnswerPos;

public interface OnExamAnswerActionListener {
    void onSelectAnswer(AnswerPos answerPos, int selectedAnswer);
    void onClickLink(View v, AnswerPos answerPos);
}
