/*
 * Lets exam pages read a stored answer and the elapsed exam time.
 */
package obdalor.jlptv2listening.screen.exam;

import obdalor.jlptv2listening.db.AnswerPos;

public interface ExamRequestListener {
    int getAnswerOf(AnswerPos pos);
    long getPassedTime();
}
