/*
 * Shows the choices of one question, at most four, each with a tappable mark, and keeps the user's
 * pick in step with the stored answer sheet. onFinishInflate binds the text views and marks by id.
 * setAnswer then fills the texts, loads an optional image from app files with Picasso, and
 * restores the saved pick from SummaryService. Tapping a mark picks it or clears it, redraws the
 * marks as correct or wrong against the right answer, and saves or removes the pick. Text
 * selection requests are passed on to the listener given to setListener.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import java.io.File;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.model.Answer;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.screen.question.OnRequestTranslateListener;
import obdalor.jlptv2listening.screen.summary.SummaryService;
import obdalor.jlptv2listening.util.PMemS;

public class AnswerView extends ConstraintLayout implements View.OnClickListener,
        OnRequestTranslateListener {
    /**
     * Prefix put before each choice's text, read at the choice's position.
     */
    private static final String[] MARUI_NUM = {
            "\u278a",
            "\u278b",
            "\u278c",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
            "\u278d",
    };
    /**
     * The ids here and in MARK_ID pair up by position, so choice i uses ANSWER_TEXT_ID[i] and
     * MARK_ID[i]; both arrays must keep the same length.
     */
    private static final int[] ANSWER_TEXT_ID = {
            R.id.answer1, R.id.answer2,
            R.id.answer3, R.id.answer4
    };
    private static final int[] MARK_ID = {
            R.id.answer1Mark, R.id.answer2Mark,
            R.id.answer3Mark, R.id.answer4Mark
    };
    private final AnswerOptionView[] marks = new AnswerOptionView[MARK_ID.length];
    /**
     * Marks the user's pick by position; after onClick at most one entry is true.
     */
    private final boolean[] shownMark = new boolean[MARK_ID.length];
    private AnswerPos answerPos;
    private final JLPTTextView[] textViews = new JLPTTextView[ANSWER_TEXT_ID.length];
    private Answer answer;
    private OnRequestTranslateListener mListener;

    private AppCompatImageView answerImage;

    public AnswerView(Context context) {
        super(context);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds this view's question through answerPos, so it needs setAnswer to have run first.
     */
    private Mondai getMondai() {
        return Db.getInstance().getMondaiShu(answerPos.getMondaiPos().getMondaiShu())
                .getMondais().get(answerPos.getMondaiPos().getMondai());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < ANSWER_TEXT_ID.length; ++i) {
            textViews[i] = this.findViewById(ANSWER_TEXT_ID[i]);
            // The text views report selections back to this view, which forwards them to
            // mListener.
            textViews[i].setListener(this);
            marks[i] = this.findViewById(MARK_ID[i]);
            // The tag holds the choice position that onClick reads back.
            marks[i].setTag(i);
            marks[i].setOnClickListener(this);
        }
        this.answerImage = this.findViewById(R.id.answerImage);

        // Applies the saved text size once the text views exist.
        setTextSize(PMemS.get().getTextSize());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener on detach, so translate requests after that are ignored until
        // setListener is called again.
        mListener = null;
    }

    public void setAnswer(Answer answer, AnswerPos answerPos) {
        Context context = this.getContext();
        // 显示文本
        this.answer = answer;
        this.answerPos = answerPos;
        for (int i = 0; i < answer.getAnswerNum(); ++i) {
            // Marks are reset here before the saved pick is restored below.
            shownMark[i] = false;
            String ansText = answer.getAnswerTexts() == null || answer.getAnswerTexts().size() <= i ? "" : answer.getAnswerTexts().get(i);
            // When the choice has no text but the question has an image, the prefix is left out
            // too, so the row stays blank.
            if (TextUtils.isEmpty(ansText) && !TextUtils.isEmpty(answer.getImage()))
                textViews[i].setText(""); // 无需输出文本
            else textViews[i].setText(MARUI_NUM[i] + ansText);
            marks[i].setVisibility(VISIBLE);
            textViews[i].setVisibility(VISIBLE);
        }
        // For unused positions the mark leaves the layout, while the text keeps its space.
        for (int i = answer.getAnswerNum(); i < ANSWER_TEXT_ID.length; ++i) {
            marks[i].setVisibility(GONE);
            textViews[i].setVisibility(INVISIBLE);
        }
        // 显示答案图片
        this.answerImage.setImageResource(0);
        if (TextUtils.isEmpty(answer.getImage())) this.answerImage.setVisibility(GONE);
        else {
            this.answerImage.setVisibility(VISIBLE);

            // The image path is relative to the app's private files directory.
            File file = new File(context.getFilesDir(), answer.getImage());
            Picasso.get().load(file).into(this.answerImage);
        }

        // 更新答题卡
        int markTicket = new SummaryService(this.answerPos.getMondaiPos().getMondaiShu())
                .getAnswer(this.getMondai().getName(), answerPos.getOption());
        // The stored pick is 1-based and 0 means nothing is saved; a stored 3, for example, marks
        // position 2.
        if (markTicket != 0)
            shownMark[markTicket - 1] = true;
        presentMarkStatus();
    }

    public void setTextSize(int size) {
        for (JLPTTextView view : textViews) view.setTextSize(size);
    }

    public void setListener(OnRequestTranslateListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ignores views without an integer tag or with a position outside the four marks.
        if (!(v.getTag() instanceof Integer)) return;
        int id = (int) v.getTag();
        if (id < 0 || id >= MARK_ID.length) return;

        // Tapping the picked mark clears it, and tapping another moves the pick: with mark 1
        // picked, tapping 1 leaves none picked and tapping 2 leaves only 2.
        final boolean signal = !shownMark[id];

        for (int i = 0; i < MARK_ID.length; ++i) shownMark[i] = false;
        shownMark[id] = signal;

        presentMarkStatus();
        // The pick is saved 1-based, matching what setAnswer reads back; clearing it removes the
        // saved entry.
        SummaryService summaryService = new SummaryService(this.answerPos.getMondaiPos().getMondaiShu());
        if (this.shownMark[id]) {
            summaryService.setAnswer(this.getMondai().getName(), this.answerPos.getOption(),
                    id + 1);
        } else {
            summaryService.removeAnswer(this.getMondai().getName(), this.answerPos.getOption());
        }
    }

    private void presentMarkStatus() {
        // Nothing is drawn before setAnswer has given an answer.
        if (this.answer != null) {
            for (int i = 0; i < MARK_ID.length; ++i) {
                if (!shownMark[i]) {
                    this.marks[i].setImageResource(R.drawable.ic_unselected_answer);
                } else {
                    // getAnswer is 1-based: with a right answer of 2, a picked mark at position 1
                    // is drawn correct and any other picked mark is drawn wrong.
                    int distinctImage = i == answer.getAnswer() - 1 ?
                            R.drawable.ic_correct_answer : R.drawable.ic_wrong_answer;
                    this.marks[i].setImageResource(distinctImage);
                }
            }
        }
    }

    @Override
    public void onRequestGgTranslate(String text) {
        if (mListener != null) mListener.onRequestGgTranslate(text);
    }

    @Override
    public void onRequestDictLookup(String text) {
        if (mListener != null) mListener.onRequestDictLookup(text);
    }

    /**
     * Explain requests from the choices are dropped, unlike translate and lookup.
     */
    @Override
    public void onRequestExplain(String text) {
        // Do nothing
    }
}
