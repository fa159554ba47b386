/*
 * Supplies the exam pager with one page per mondai of a set, looking the set up in Db on every
 * call. A page's view type is its mondai's answer count: 1 inflates layout_exam_question_1_view,
 * and any other count the _2_ layout. Binding fills each answer view and shows the selection read
 * through ExamRequestListener. Selections come back to this adapter and go on to the listener
 * given to setListener.
 */
package obdalor.jlptv2listening.screen.exam;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.screen.exam.view.ExamAnswerView;
import obdalor.jlptv2listening.screen.exam.view.OnExamAnswerActionListener;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionVH> implements OnExamAnswerActionListener {

    private static final String TAG = "QuestionAdapter";
    private int mMondaiShuIndex;
    /**
     * Reads saved answers while binding; the selection listener below may be the same object.
     */
    private ExamRequestListener mRequestListener;
    private OnExamAnswerActionListener mActionListener;

    public QuestionAdapter(int mondaiShuIndex, ExamRequestListener listener) {
        mMondaiShuIndex = mondaiShuIndex;
        mRequestListener = listener;
    }

    @NonNull
    @Override
    public QuestionVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.layout_exam_question_1_view, parent, false);
        } else {
            view = inflater.inflate(R.layout.layout_exam_question_2_view, parent, false);
        }
        return new QuestionVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionVH holder, int position) {
        MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mMondaiShuIndex);
        Mondai mondai = mondaiShu.getMondais().get(position);

        // Skips binding and logs a warning when the layout's answer views do not match the mondai,
        // for example 3 answers in a holder with 2 views, which leaves that page unfilled.
        if (mondai.getAnswer().size() != holder.answerViews.size()) {
            Log.w(TAG, "holder size != data size: " + mondaiShu.getName() + " : " + mondai.getName() + " : " + position);
            return;
        }

        for (int i = 0; i < mondai.getAnswer().size(); i++) {
            // Each answer is addressed by set index, page position and its index i in the mondai.
            AnswerPos pos = new AnswerPos(new MondaiPos(mMondaiShuIndex, position), i);
            ExamAnswerView view = holder.answerViews.get(i);
            view.setAnswer(mondai, pos);
            // The adapter itself listens, so selections pass through onSelectAnswer below.
            view.setListener(this);
            // Shows the answer saved earlier for this position.
            view.setSelectedAnswer(mRequestListener.getAnswerOf(pos));
        }
    }

    @Override
    public int getItemCount() {
        return Db.getInstance().getMondaiShu(mMondaiShuIndex).getMondais().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the answer count, which onCreateViewHolder uses as the view type to pick a
        // layout.
        Mondai mondai = Db.getInstance().getMondaiShu(mMondaiShuIndex).getMondais().get(position);
        return mondai.getAnswer().size();
    }

    @Override
    public void onSelectAnswer(AnswerPos pos, int index) {
        // A selection is dropped while no listener has been set.
        if (mActionListener != null) {
            mActionListener.onSelectAnswer(pos, index);
        }
    }

    @Override
    public void onClickLink(View linkView, AnswerPos pos) {

    }

    public void setListener(OnExamAnswerActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Collects the direct children of answerContainer that are ExamAnswerView, in layout order,
     * skipping any other child; that order becomes the answer index i used when binding.
     */
    public static class QuestionVH extends RecyclerView.ViewHolder {

        public ArrayList<ExamAnswerView> answerViews;

        public QuestionVH(@NonNull View itemView) {
            super(itemView);
            answerViews = new ArrayList<>();

            // Every question layout needs a LinearLayout with id answerContainer.
            LinearLayout container = itemView.findViewById(R.id.answerContainer);

            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof ExamAnswerView) {
                    answerViews.add((ExamAnswerView) child);
                }
            }

        }
    }
}
