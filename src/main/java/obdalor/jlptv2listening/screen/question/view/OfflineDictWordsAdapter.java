/*
 * RecyclerView adapter that shows each string of a list as an underlined, clickable word. setItems
 * replaces the whole list and refreshes every row. Each row view is an inflated ExplainWordView
 * wired to the single click listener given in the constructor.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obdalor.jlptv2listening.R;

public class OfflineDictWordsAdapter extends RecyclerView.Adapter<OfflineDictWordsAdapter.WordVH> {
    private final List<String> mList = new ArrayList<>();
    private final View.OnClickListener mListener;

    public OfflineDictWordsAdapter(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public WordVH onCreateViewHolder(ViewGroup parent, int viewType) {
        ExplainWordView view = (ExplainWordView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_explain_word_view, parent, false);
        // The same listener serves every row and gets the clicked view, not a position, so it has
        // to read the word from the view.
        view.setOnClickListener(mListener);
        return new WordVH(view);
    }

    @Override
    public void onBindViewHolder(WordVH holder, int position) {
        String word = mList.get(position);
        SpannableString wordSpannable = new SpannableString(word);
        UnderlineSpan span = new UnderlineSpan();
        // Underlines the whole word, from 0 to its length.
        wordSpannable.setSpan(span, 0, wordSpannable.length(), 0);
        holder.wordView.setText(wordSpannable);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type.
        return 1;
    }

    public void setItems(List<String> list) {
        mList.clear();
        mList.addAll(list);
        // Full refresh; no per-item change events are sent.
        this.notifyDataSetChanged();
    }

    public static class WordVH extends RecyclerView.ViewHolder {
        private final TextView wordView;

        public WordVH(View itemView) {
            super(itemView);
            // The row view itself is the text view, so it is cast directly.
            wordView = (TextView) itemView;
        }
    }
}
