/*
 * Panel that shows an offline dictionary result: a title, the result text and a horizontal row of
 * words. setContent replaces all three. Tapping a word passes its text to the listener given to
 * setListener. show makes the panel visible and its close button hides it.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obdalor.jlptv2listening.R;

public class OfflineDictBoxView extends ConstraintLayout {
    private static final String TAG = "OfflineDictBoxView";

    private TextView mTitle;
    private TextView mContent;
    private RecyclerView mWordListRecycler;
    private OnOfflineDictActionListener mListener;

    /**
     * Built by the field initializer, so it exists before onFinishInflate attaches it; mListener
     * is read at tap time, so taps before setListener are ignored.
     */
    private final OfflineDictWordsAdapter mWordsAdapter = new OfflineDictWordsAdapter(v -> {
        if (v instanceof TextView && mListener != null)
            mListener.onClickWord(((TextView) v).getText().toString());
    });

    public OfflineDictBoxView(@NonNull Context context) {
        super(context);
    }

    public OfflineDictBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineDictBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.txtOfflineDictTitle);
        mContent = findViewById(R.id.txtOfflineDictResult);
        mWordListRecycler = findViewById(R.id.wordListRecycler);
        // Words run in one horizontally scrolling row.
        mWordListRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mWordListRecycler.setAdapter(mWordsAdapter);

        View closeButton = findViewById(R.id.closeOfflineBoxButton);
        closeButton.setOnClickListener(v -> hide());
    }

    public void setListener(OnOfflineDictActionListener listener) {
        mListener = listener;
    }

    public void setContent(String title, String content, List<String> wordList) {
        // The adapter copies the word list, so the caller may reuse or change its own list
        // afterwards.
        mWordsAdapter.setItems(wordList);
        mTitle.setText(title);
        mContent.setText(content);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    private void hide() {
        this.setVisibility(GONE);
    }
}
