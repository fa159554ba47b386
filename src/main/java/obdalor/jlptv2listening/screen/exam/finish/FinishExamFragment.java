/*
 * Shows how the last saved exam try of one set went. The try is loaded once per view, then
 * forEachAnswer walks every question's options and judges each stored answer with
 * SummaryFragment.judge. handleChangeLanguage uses that walk to count judgements, and showAnswers
 * uses it to build review rows. Every filter change redraws the rows, and a row's link is
 * forwarded to the hosting activity.
 */
package obdalor.jlptv2listening.screen.exam.finish;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.examref.model.ExamSubmit;
import obdalor.jlptv2listening.examref.service.ExamSubmitService;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;
import obdalor.jlptv2listening.screen.exam.view.ExamAnswerView;
import obdalor.jlptv2listening.screen.exam.view.OnExamAnswerActionListener;
import obdalor.jlptv2listening.screen.summary.SummaryFragment;

/**
 * Result of the set's last exam try: counts of correct, incorrect and skipped answers, and the
 * answers in review, filterable by that judgement. A question's link opens it alone.
 */
public class FinishExamFragment extends BaseFragment implements OnExamAnswerActionListener {
    private static final String ARG_MONDAI_SHU = "mondai_shu";

    /**
     * The set's position in Db, read from the arguments; mondaiShuIndexToID maps it to the key
     * under which the tries are stored.
     */
    private int mMondaiShuIndex;
    private ExamSubmit mLastTry;
    private TextView mTitleLabel, mCorrectLabel, mIncorrectLabel, mSkippedLabel;
    private RadioGroup mFilterGroup;
    private LinearLayout mList;
    private OnFragmentActionListener mListener;

    public static FinishExamFragment newInstance(int mondaiShuIndex) {
        FinishExamFragment fragment = new FinishExamFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MONDAI_SHU, mondaiShuIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Link taps reach the host only when it implements OnFragmentActionListener; otherwise
        // they do nothing.
        if (context instanceof OnFragmentActionListener) {
            mListener = (OnFragmentActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that a late tap does not reach an activity that has gone.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMondaiShuIndex = requireArguments().getInt(ARG_MONDAI_SHU);
        // Read once when the view is made, so a try saved later is seen only after the view is
        // recreated. A null result means no try, and the screen then shows no rows and zero
        // counts.
        mLastTry = new ExamSubmitService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex)).getLastTry();
        View view = inflater.inflate(R.layout.fragment_finish_exam, container, false);
        mTitleLabel = view.findViewById(R.id.txtTitle);
        mCorrectLabel = view.findViewById(R.id.txtCorrect);
        mIncorrectLabel = view.findViewById(R.id.txtIncorrect);
        mSkippedLabel = view.findViewById(R.id.txtSkipped);
        mList = view.findViewById(R.id.answerList);
        mFilterGroup = view.findViewById(R.id.filterGroup);
        mFilterGroup.setOnCheckedChangeListener((group, checkedId) -> showAnswers());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle, so labels and counts refresh on every language
        // change while the view exists.
        new ViewModelProvider(requireActivity()).get(LanguageVM.class).getLanguage()
                .observe(getViewLifecycleOwner(), this::handleChangeLanguage);
        showAnswers();
    }

    private void handleChangeLanguage(String lang) {
        mTitleLabel.setText(Langs.get(Langs.finish_exam_label_finished, lang));
        for (int i = 0; i < SummaryFragment.FILTER_ID.length; i++) {
            ((RadioButton) mFilterGroup.findViewById(SummaryFragment.FILTER_ID[i])).setText(Langs.get(Langs.finish_exam_label_show_all + i, lang));
        }
        // Indexed by judgement from 1 to 3, leaving slot 0 unused. For example, judgements 1, 1, 2
        // and 3 give counts {0, 2, 1, 1} and a total of 4.
        int[] counts = new int[4];
        forEachAnswer((mondai, pos, answer, judgement) -> counts[judgement]++);
        // The total covers only positions with a stored answer. Options absent from the try are in
        // none of the three counts.
        int total = counts[SummaryFragment.CORRECT] + counts[SummaryFragment.INCORRECT] + counts[SummaryFragment.SKIPPED];
        mCorrectLabel.setText(String.format(Langs.get(Langs.finish_exam_statistics_text_correct, lang), counts[SummaryFragment.CORRECT], total));
        mIncorrectLabel.setText(String.format(Langs.get(Langs.finish_exam_statistics_text_incorrect, lang), counts[SummaryFragment.INCORRECT], total));
        mSkippedLabel.setText(String.format(Langs.get(Langs.finish_exam_statistics_text_skipped, lang), counts[SummaryFragment.SKIPPED], total));
    }

    private void showAnswers() {
        // 0 shows every answer; any other value equals the judgement to keep, so 2 keeps only
        // incorrect answers.
        final int shown = SummaryFragment.checkedFilter(mFilterGroup);
        // Clearing first stops rows from piling up on each filter change.
        mList.removeAllViews();
        forEachAnswer((mondai, pos, answer, judgement) -> {
            if (shown != 0 && shown != judgement) return;
            ExamAnswerView view = (ExamAnswerView) LayoutInflater.from(mList.getContext())
                    .inflate(R.layout.layout_exam_answer_view, mList, false);
            // In review mode the stored choice is shown marked; selections are ignored through the
            // empty onSelectAnswer.
            view.setAnswer(mondai, pos, ExamAnswerView.MODE_REVIEW);
            view.setSelectedAnswer(answer);
            view.setListener(this);
            mList.addView(view);
        });
    }

    private interface AnswerVisitor {
        void visit(Mondai mondai, AnswerPos pos, int answer, int judgement);
    }

    /**
     * Visits the last try's answers in question order with their SummaryFragment judgement.
     */
    private void forEachAnswer(AnswerVisitor visitor) {
        if (mLastTry == null) return;
        MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mMondaiShuIndex);
        for (int m = 0; m < mondaiShu.getMondais().size(); m++) {
            Mondai mondai = mondaiShu.getMondais().get(m);
            for (int option = 0; option < mondai.getAnswer().size(); option++) {
                AnswerPos pos = new AnswerPos(new MondaiPos(mMondaiShuIndex, m), option);
                Integer answer = mLastTry.getAnswers().get(pos);
                // Options with no entry in the try are passed over, not counted as skipped
                // answers.
                if (answer == null) continue;
                visitor.visit(mondai, pos, answer, SummaryFragment.judge(answer, mondai.getAnswer().get(option).getAnswer()));
            }
        }
    }

    @Override
    public void onSelectAnswer(AnswerPos answerPos, int selectedAnswer) {
    }

    @Override
    public void onClickLink(View v, AnswerPos answerPos) {
        if (mListener != null) {
            // Only the row's question position is forwarded; the option index is dropped.
            mListener.requestShowOneQuestion(v, answerPos.getMondaiPos());
        }
    }
}
