/*
 * Screen shown before an exam for one mondai set, displaying its name, the current mondai, the
 * count of answered slots and the remaining time. Continue, start-over and last-result buttons
 * forward to the host through OnFragmentActionListener; start-over first clears the stored answers
 * and progress for the set. Summary texts are filled in onResume, and only when LanguageVM already
 * holds a language. Button and tip labels follow language changes through an observer, and a
 * ViewPager2 with a tab strip shows the tips.
 */
package obdalor.jlptv2listening.screen.exam.preexam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.examref.service.AnswerSheetService;
import obdalor.jlptv2listening.examref.service.ExamSubmitService;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;

public class PreExamFragment extends BaseFragment {
    private static final String ARG_MONDAISHU = "mondai_shu";

    /**
     * Stays 0 when no arguments were supplied.
     */
    private int mMondaiShuIndex;

    private TextView mCurrentMondaiShuName;
    private TextView mCurrentMondaiName;
    private TextView mFillingProgress;
    private TextView mRemainingTime;
    private Button mViewLastResultButton, mBeginFromStartButton;

    private View mStatisticBoard;
    private Button mContinueButton;
    private TextView mTipsLabel;

    private LanguageVM mLanguageVM;

    private OnFragmentActionListener mActionListener;

    /**
     * Puts the set index in the arguments, which the fragment framework restores when it recreates
     * the fragment.
     */
    public static PreExamFragment newInstance(int mondaiShuIndex) {
        PreExamFragment fragment = new PreExamFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MONDAISHU, mondaiShuIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the listener, every button click silently does nothing,
        // since each handler checks for null.
        if (context instanceof OnFragmentActionListener) {
            mActionListener = (OnFragmentActionListener) context;
        }
    }

    public PreExamFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMondaiShuIndex = getArguments().getInt(ARG_MONDAISHU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_exam, container, false);

        mCurrentMondaiShuName = view.findViewById(R.id.txtCurrentMondaiShuName);
        mCurrentMondaiName = view.findViewById(R.id.txtCurrentMondaiName);
        mFillingProgress = view.findViewById(R.id.txtFillingProgress);
        mRemainingTime = view.findViewById(R.id.txtRemainTime);

        ViewPager2 pagerTips = view.findViewById(R.id.pagerTips);
        TabLayout tabIndicator = view.findViewById(R.id.tabIndicator);

        mStatisticBoard = view.findViewById(R.id.statisticBoard);
        mViewLastResultButton = view.findViewById(R.id.btnViewLastResult);
        mContinueButton = view.findViewById(R.id.btnContinue);
        view.findViewById(R.id.btnContinue).setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.requestContinueExam(mStatisticBoard);
            }
        });
        mBeginFromStartButton = view.findViewById(R.id.btnBeginFromStart);
        // Clears the answers, then resets the showing mondai and passed time to 0 before notifying
        // the host. The next onResume therefore shows the full time and the begin label.
        mBeginFromStartButton.setOnClickListener(v -> {

            final AnswerSheetService answerSheetService = new AnswerSheetService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex));
            answerSheetService.reset();

            final ExamSubmitService examSubmitService = new ExamSubmitService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex));
            examSubmitService.setShowingMondai(0);
            examSubmitService.setPassedTime(0L);

            if (mActionListener != null) {
                mActionListener.requestBeginExamFromStart(v);
            }
        });

        mViewLastResultButton.setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.requestViewLastExamResult();
            }
        });

        final TipsAdapter tipsAdapter = new TipsAdapter();
        pagerTips.setAdapter(tipsAdapter);


        // Tabs get no text or icon, so the strip only mirrors the pager position.
        new TabLayoutMediator(tabIndicator, pagerTips, (tab, position) -> {
        }).attach();

        mTipsLabel = view.findViewById(R.id.txtTipsLabel);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment shares the same language value with others in
        // that activity.
        mLanguageVM = new ViewModelProvider(requireActivity()).get(LanguageVM.class);
        // The observer is tied to this view's lifecycle, so it is dropped with the views.
        mLanguageVM.getLanguage().observe(getViewLifecycleOwner(), this::handleChangeLanguage);
    }

    /**
     * Updates only these three labels. The summary texts set in onResume keep their old language
     * until the next resume.
     */
    private void handleChangeLanguage(String language) {

        if (anyNull(mViewLastResultButton, mBeginFromStartButton,
                mTipsLabel)) {
            return;
        }

        mViewLastResultButton.setText(Langs.get(Langs.pre_exam_label_last_result, language));
        mBeginFromStartButton.setText(Langs.get(Langs.pre_exam_label_begin_from_start, language));
        mTipsLabel.setText(Langs.get(Langs.pre_exam_label_tips, language));
    }

    @Override
    public void onResume() {
        super.onResume();

        final MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mMondaiShuIndex);
        final ExamSubmitService examSubmitService = new ExamSubmitService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex));

        // Without a language value, none of the summary texts or button states are updated.
        if (mLanguageVM != null && mLanguageVM.getLanguage().getValue() != null) {

            String language = mLanguageVM.getLanguage().getValue();
            mCurrentMondaiShuName.setText(mondaiShu.getName());
            // The current mondai is the one ExamSubmitService last recorded as showing.
            mCurrentMondaiName.setText(String.format(Langs.get(Langs.pre_exam_label_current_mondai_name, language), Db.getInstance().getMondaiNameWithoutYear(new MondaiPos(mMondaiShuIndex, examSubmitService.getShowingMondai()))));
            mFillingProgress.setText(String.format(Langs.get(Langs.pre_exam_label_filling_progress, language), calculateFilledCount(), mondaiShu.getMondais().size()));

            long totalTime = calculateTotalTime();
            long remainTime = totalTime - examSubmitService.getPassedTime();

            // Times are milliseconds. A total of 2400000 gives 2400 s, or 40:00; a remaining
            // 2274500 gives 2274 s, or 37 min 54 s, with sub-second parts dropped.
            long tts = totalTime / 1000;
            long totalM = tts / 60;
            long totalS = tts % 60;

            long rts = remainTime / 1000;
            long remainM = rts / 60;
            long remainS = rts % 60;

            mRemainingTime.setText(String.format(Langs.get(Langs.pre_exam_label_remaining_time, language), remainM, remainS, totalM, totalS));

            // Enabled only when a previous attempt is stored.
            mViewLastResultButton.setEnabled(examSubmitService.getLastTry() != null);
            // Shows begin when no time has passed, and continue otherwise.
            mContinueButton.setText(totalTime == remainTime ? Langs.get(Langs.pre_exam_label_begin, language) : Langs.get(Langs.pre_exam_label_continue, language));
        }
    }

    /**
     * Builds the same playlist PlaybackLogic plays, so the total matches its timing.
     */
    private long calculateTotalTime() {
        return Db.getInstance().makePlaylistOf40Minutes(mMondaiShuIndex).getTotalTime();
    }

    /**
     * Counts answer slots holding 1 to 4 across all mondais; any other value is not counted. With
     * slots answered 1, 0, 4 and 5, 2, the count is 3.
     */
    private int calculateFilledCount() {
        final AnswerSheetService answerSheetService = new AnswerSheetService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex));
        final MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mMondaiShuIndex);

        int count = 0;
        for (int mondaiIndex = 0 ; mondaiIndex < mondaiShu.getMondais().size() ; mondaiIndex++) {
            Mondai mondai = mondaiShu.getMondais().get(mondaiIndex);
            for (int answerIndex = 0 ; answerIndex < mondai.getAnswer().size() ; answerIndex++) {
                int answer = answerSheetService.getAnswer(mondaiIndex, answerIndex);
                if (answer >= 1 && answer <= 4) {
                    count++;
                }
            }
        }

        return count;
    }
}
