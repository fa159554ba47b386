/*
 * Shows the stored practice answers of one set against the right options. showRows reads each mark
 * through SummaryService, judges it, applies the checked filter and builds one colored row per
 * kept answer. The filter group, onViewCreated and the clear dialog all call showRows to redraw.
 * checkedFilter and judge are static so that FinishExamFragment shares the same judgement numbers
 * and filter mapping.
 */
package obdalor.jlptv2listening.screen.summary;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.model.Answer;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.screen.BaseFragment;

/**
 * The practise marks of one set: one row per answer, judged correct, incorrect or skipped (no
 * mark), filterable by that judgement, and cleared all at once after a confirmation.
 */
public class SummaryFragment extends BaseFragment {
    private static final String ARG_MONDAI_SHU = "mondai_shu";
    /**
     * Entry 0 is shown for no mark and entries 1 to 4 for option numbers. Both the mark and the
     * right answer index this array, so both must stay within 0 to 4.
     */
    private static final String[] MARUI_NUM = {"-", "\u278a", "\u278b", "\u278c", "\u278d"};
    /**
     * The radio buttons of layout_result_filter, indexed like the judgements: 0 shows all.
     */
    public static final int[] FILTER_ID = {R.id.filterAll, R.id.filterCorrect, R.id.filterIncorrect, R.id.filterSkipped};
    /**
     * These values also serve as FILTER_ID indexes and as slots in FinishExamFragment's count
     * array, so changing them affects both.
     */
    public static final int CORRECT = 1;
    public static final int INCORRECT = 2;
    public static final int SKIPPED = 3;

    private int mMondaiShuIndex;
    private TextView mTitleLabel;
    private Button mClearButton;
    private RadioGroup mFilterGroup;
    private LinearLayout mList;
    private LanguageVM mLanguageVM;

    public static SummaryFragment newInstance(int mondaiShuIndex) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MONDAI_SHU, mondaiShuIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The set index is used both for Db lookups and for the SummaryService store.
        mMondaiShuIndex = requireArguments().getInt(ARG_MONDAI_SHU);
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        mTitleLabel = view.findViewById(R.id.txtTitle);
        ((TextView) view.findViewById(R.id.txtMondaiShuName)).setText(Db.getInstance().getMondaiShu(mMondaiShuIndex).getName());
        mList = view.findViewById(R.id.summaryList);
        mFilterGroup = view.findViewById(R.id.filterGroup);
        mFilterGroup.setOnCheckedChangeListener((group, checkedId) -> showRows());
        mClearButton = view.findViewById(R.id.btnClear);
        mClearButton.setOnClickListener(this::handleClearClick);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is activity-scoped, so fragments share the current language. It is kept in
        // a field for the clear dialog.
        mLanguageVM = new ViewModelProvider(requireActivity()).get(LanguageVM.class);
        mLanguageVM.getLanguage().observe(getViewLifecycleOwner(), this::handleChangeLanguage);
        showRows();
    }

    private void handleChangeLanguage(String lang) {
        mTitleLabel.setText(Langs.get(Langs.top_label_summary, lang));
        for (int i = 0; i < FILTER_ID.length; i++) {
            ((RadioButton) mFilterGroup.findViewById(FILTER_ID[i])).setText(Langs.get(Langs.summary_attempt_type_menu_all + i, lang));
        }
        mClearButton.setText(Langs.get(Langs.summary_dialog_ask_for_clear, lang));
    }

    private void handleClearClick(View v) {
        // The dialog takes the language current at tap time and is not relabelled if the language
        // changes while it is open.
        String lang = mLanguageVM.getLanguage().getValue();
        new AlertDialog.Builder(v.getContext())
                .setMessage(Langs.get(Langs.summary_dialog_ask_for_clear, lang))
                .setPositiveButton(Langs.get(Langs.dialog_label_yes, lang), (dialog, which) -> {
                    // Clears every mark of this set, then redraws so that the rows show as
                    // skipped.
                    new SummaryService(mMondaiShuIndex).reset();
                    showRows();
                })
                .setNegativeButton(Langs.get(Langs.dialog_label_no, lang), null)
                .show();
    }

    /**
     * The index in FILTER_ID of the checked filter.
     */
    public static int checkedFilter(RadioGroup filterGroup) {
        // Stays 0 (show all) when no button is checked, because getCheckedRadioButtonId then
        // returns -1 and matches no id.
        int filter = 0;
        for (int i = 0; i < FILTER_ID.length; i++) {
            if (FILTER_ID[i] == filterGroup.getCheckedRadioButtonId()) filter = i;
        }
        return filter;
    }

    /**
     * A chosen option (0 for none) judged against the right one, both counted from 1.
     */
    public static int judge(int chosen, int right) {
        // With right option 3, a choice of 3 gives CORRECT and 2 gives INCORRECT. NO_ANSWER gives
        // SKIPPED whatever the right option is.
        return chosen == SummaryService.NO_ANSWER ? SKIPPED : chosen == right ? CORRECT : INCORRECT;
    }

    private void showRows() {
        int filter = checkedFilter(mFilterGroup);
        mList.removeAllViews();
        SummaryService summaryService = new SummaryService(mMondaiShuIndex);
        MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mMondaiShuIndex);
        for (int m = 0; m < mondaiShu.getMondais().size(); m++) {
            Mondai mondai = mondaiShu.getMondais().get(m);
            for (int option = 0; option < mondai.getAnswer().size(); option++) {
                Answer answer = mondai.getAnswer().get(option);
                // Marks are keyed by question name and by option index counted from 0.
                int mark = summaryService.getAnswer(mondai.getName(), option);
                int judgement = judge(mark, answer.getAnswer());
                // Filter 0 keeps every row; any other filter keeps only rows whose judgement
                // equals the filter index.
                if (filter != 0 && filter != judgement) continue;

                TextView row = (TextView) LayoutInflater.from(mList.getContext())
                        .inflate(R.layout.layout_summary_item, mList, false);
                row.setText(getString(R.string.format_summary_row,
                        Db.getInstance().getMondaiNameWithoutYear(new MondaiPos(mMondaiShuIndex, m)),
                        option + 1, MARUI_NUM[mark], MARUI_NUM[answer.getAnswer()]));
                // Skipped rows keep the layout's own background, while correct and incorrect rows
                // get the exam's right or wrong color.
                if (judgement != SKIPPED) {
                    row.setBackgroundColor(ContextCompat.getColor(row.getContext(),
                            judgement == CORRECT ? R.color.examRightSelection : R.color.examWrongSelection));
                }
                mList.addView(row);
            }
        }
    }
}
