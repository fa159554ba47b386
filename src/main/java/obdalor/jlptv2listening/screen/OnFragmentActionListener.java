/*
 * Contract a host activity implements so fragments can request navigation and read shared UI
 * state; BaseFragment finds it by testing its context. The View arguments carry the tapped view
 * for shared element transitions and may be null, in which case the implementation skips the
 * transition.
 */
package obdalor.jlptv2listening.screen;

import android.view.View;

import obdalor.jlptv2listening.db.MondaiPos;

public interface OnFragmentActionListener {

    void onPractiseSelectMondaiShu(View sharedElement, int mondaiShuIndex);

    void onPractiseSelectMondai(View sharedElement, MondaiPos mondaiPos);

    void onExamSelectMondaiShu(View sharedElement,int mondaiShuPos);

    void onSelectMondaiShu(View sharedElement, int mondaiShuIndex);

    void requestPractise(View view);

    void requestExam(View view);

    void requestPauseExam(View view);

    void requestContinueExam(View view);
    void requestBeginExamFromStart(View view);

    void requestFinishExam();

    void requestShowOneQuestion(View sharedElement, MondaiPos mondaiPos);

    void requestViewLastExamResult();

    void requestBookmark(View sharedElement);

    void requestSummary(View sharedElement, int mondaiShuPos, boolean addToBackStack);

    boolean isInDarkMode();

    void onFragmentStarted(BaseFragment baseFragment);

    void requestBack();
}
