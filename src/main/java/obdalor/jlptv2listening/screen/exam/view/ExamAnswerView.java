/*
 * Shows one question's answer choices as a radio group, with a heading, an optional image loaded
 * from app storage, and a link button that appears only in review mode. onFinishInflate caches the
 * child views and colors, so setAnswer must run after inflation, and setSelectedAnswer should
 * follow setAnswer. Every change to the checked button reaches the listener as 1 to 4, or 0 when
 * nothing is checked. This includes changes made by setSelectedAnswer. In review mode the correct
 * choice gets rightColor, and a saved choice that differs from it gets wrongColor.
 */
package obdalor.jlptv2listening.screen.exam.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.squareup.picasso.Picasso;

import java.io.File;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.model.Answer;
import obdalor.jlptv2listening.model.Mondai;

public class ExamAnswerView extends ConstraintLayout implements RadioGroup.OnCheckedChangeListener {
    public static final int MODE_EXAM = 0;
    public static final int MODE_REVIEW = 1;
    @IntDef({MODE_EXAM, MODE_REVIEW})
    @interface ViewMode{}

    /**
     * Button ids in choice order, so index i holds choice i + 1; the length caps how many choices
     * can be shown.
     */
    private static final int[] ANSWER_TEXT_ID = new int[]{
            R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4
    };
    /**
     * Prefix put before each choice's text, picked by the same zero-based index as the buttons.
     */
    private static final String[] MARUI_NUM = {
            "\u278A", "\u278B", "\u278C", "\u278D",
            "\u278D", "\u278D", "\u278D", "\u278D",
            "\u278D", "\u278D", "\u278D", "\u278D",
            "\u278D", "\u278D"
    };

    private final MaterialRadioButton[] answerButtons = new MaterialRadioButton[ANSWER_TEXT_ID.length];
    private TextView actionText;
    private AppCompatImageView answerImage;
    private AnswerPos position;
    private RadioGroup toggleGroup;
    private Button linkButton;
    private int rightColor;
    private int wrongColor;
    private int noSelectionColor;
    private OnExamAnswerActionListener mListener;
    private int mViewMode = MODE_EXAM;
    /**
     * One-based number of the correct choice, -1 until setAnswer runs; setSelectedAnswer compares
     * against it in review mode.
     */
    private int correctAnswer = -1;

    public ExamAnswerView(Context context) {
        super(context);
    }

    public ExamAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExamAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < ANSWER_TEXT_ID.length; i++) {
            answerButtons[i] = findViewById(ANSWER_TEXT_ID[i]);
        }
        actionText = findViewById(R.id.actionText);
        answerImage = findViewById(R.id.answerImage);
        toggleGroup = findViewById(R.id.answerButtonGroup);
        linkButton = findViewById(R.id.btnLinkTo);

        // Registered once, so later check or clearCheck calls made by setSelectedAnswer also reach
        // onCheckedChanged.
        toggleGroup.setOnCheckedChangeListener(this);

        rightColor = ContextCompat.getColor(getContext(), R.color.examRightSelection);
        wrongColor = ContextCompat.getColor(getContext(), R.color.examWrongSelection);
        noSelectionColor = 0xffffff;
    }

    public void setAnswer(Mondai mondai, AnswerPos pos) {
        setAnswer(mondai, pos, MODE_EXAM);
    }

    public void setAnswer(Mondai mondai, AnswerPos pos, @ViewMode int mode) {
        mViewMode = mode;

        if (mViewMode == MODE_EXAM) {
            linkButton.setVisibility(GONE);
        } else {
            linkButton.setVisibility(VISIBLE);
            // The lambda reads the field position at click time, so it reports the question from
            // the latest setAnswer call.
            linkButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickLink(v, position);
                }
            });
        }

        Answer answer = mondai.getAnswer().get(pos.getOption());
        correctAnswer = answer.getAnswer();
        Context context = getContext();
        position = pos;
        // Shows the first getAnswerNum buttons, which must not exceed four; a missing or short
        // text list gives "", so with 3 choices and 2 texts the third shows only its prefix.
        for (int i = 0; i < answer.getAnswerNum(); i++) {
            String ansText = answer.getAnswerTexts() != null && answer.getAnswerTexts().size() > i ?
                    answer.getAnswerTexts().get(i) :
                    "";
            answerButtons[i].setText(MARUI_NUM[i] + ansText);
            answerButtons[i].setVisibility(View.VISIBLE);
            // Review mode makes the choices unclickable so taps cannot change a shown result.
            answerButtons[i].setClickable(mViewMode != MODE_REVIEW);
            answerButtons[i].setBackgroundColor(noSelectionColor);
        }
        // Hides the remaining buttons explicitly so an earlier call with more choices leaves none
        // visible; with 3 choices only answer4 is hidden.
        for (int i = answer.getAnswerNum(); i < ANSWER_TEXT_ID.length; i++) {
            answerButtons[i].setVisibility(View.GONE);
        }

        // With several answers the heading adds a one-based index, so option 0 shows as 1; a
        // single answer shows the name alone.
        if (mondai.getAnswer().size() > 1) {
            actionText.setText(actionText.getContext()
                    .getString(R.string.label_mondai_name_and_question_index, mondai.getName(), pos.getOption() + 1));
        } else {
            actionText.setText(actionText.getContext()
                    .getString(R.string.label_mondai_name_no_question_index, mondai.getName()));
        }

        // Clears the previous picture so it is not left showing while the new file loads or when
        // this answer has no image.
        answerImage.setImageResource(0);
        if (TextUtils.isEmpty(answer.getImage())) {
            answerImage.setVisibility(GONE);
        } else {
            answerImage.setVisibility(VISIBLE);
            Picasso.get()
                    .load(new File(context.getFilesDir(), answer.getImage()))
                    .into(answerImage);
        }

        // The stored answer is one-based, so an answer of 2 colors answerButtons[1].
        if (mViewMode == MODE_REVIEW) {
            answerButtons[mondai.getAnswer().get(pos.getOption()).getAnswer() - 1].setBackgroundColor(rightColor);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mListener != null) {
            mListener.onSelectAnswer(position, getSelectedAnswer());
        }
    }

    /**
     * Maps the checked id to 1 to 4; with nothing checked the group reports -1 and this returns 0.
     */
    private int getSelectedAnswer() {
        switch (toggleGroup.getCheckedRadioButtonId()) {
            case R.id.answer1: return 1;
            case R.id.answer2: return 2;
            case R.id.answer3: return 3;
            case R.id.answer4: return 4;
            default: return 0;
        }
    }

    /**
     * Values outside 1 to 4, such as 0, clear the group; otherwise the matching button is checked,
     * and either path notifies the listener.
     */
    public void setSelectedAnswer(int selectedAnswer) {
        if (selectedAnswer < 1 || selectedAnswer > 4) {
            toggleGroup.clearCheck();
        } else {
            toggleGroup.check(ANSWER_TEXT_ID[selectedAnswer - 1]);
            // Right after the check getSelectedAnswer equals selectedAnswer, so a pick differing
            // from correctAnswer is marked wrong beside the green set in setAnswer.
            if (mViewMode == MODE_REVIEW && correctAnswer != getSelectedAnswer()) {
                answerButtons[selectedAnswer - 1].setBackgroundColor(wrongColor);
            }
        }
    }

    public void setListener(OnExamAnswerActionListener listener) {
        mListener = listener;
    }
}
