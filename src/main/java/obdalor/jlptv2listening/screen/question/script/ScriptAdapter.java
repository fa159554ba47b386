/*
 * Renders a list of Script items into a LinearLayout without a RecyclerView, one inflated
 * ScriptView per item. setData copies the given list, sorts it by ascending index and rebuilds
 * every row. Each row's text view gets the current text size and the shared listener for translate
 * requests. Each row's button carries its Script in the tag, so a tap reports that Script.
 * notifyFontSizeChanged later re-applies the stored text size to the rows already built.
 */
package obdalor.jlptv2listening.screen.question.script;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.model.Script;
import obdalor.jlptv2listening.screen.question.view.ScriptView;
import obdalor.jlptv2listening.util.PMemS;

public class ScriptAdapter {
    private final ArrayList<Script> data = new ArrayList<>();
    private final OnScriptActionListener mListener;
    private final LinearLayout mContainer;

    public ScriptAdapter(LinearLayout container, OnScriptActionListener listener) {
        mContainer = container;
        this.mListener = listener;
    }

    /**
     * Discards every existing row and inflates a fresh one per item, so repeated calls never
     * duplicate rows; any other children of the container are removed too.
     */
    private void notifyDataSetChanged() {
        mContainer.removeAllViews();
        // 添加条目
        for (int i = 0; i < data.size(); ++i) {
            Script script = data.get(i);
            ScriptView view = (ScriptView) LayoutInflater
                    .from(mContainer.getContext()).inflate(
                            R.layout.layout_script, mContainer, false
                    );
            // The handler reads the Script from the button's tag at click time, so it works even
            // though the tag is set further down in this loop.
            view.getButton().setOnClickListener(v -> mListener.onClickScript((Script) v.getTag()));
            view.getTextView().setTextSize(PMemS.get().getTextSize());
            view.getTextView().setListener(mListener);
            mContainer.addView(view);
            // 有多条脚本时，第一条显示为红色
            if (i == 0 && data.size() > 1) view.getTextView().setTextColor(Color.RED);

            view.getTextView().setText(data.get(i).getSentence());
            view.getButton().setTag(script);
        }
    }

    public void notifyFontSizeChanged() {
        // Only touches views already in the container and skips children that are not ScriptView,
        // so no rows are rebuilt.
        for (int i = 0; i < this.mContainer.getChildCount(); ++i) {
            View view = this.mContainer.getChildAt(i);
            if (!(view instanceof ScriptView)) continue;
            ScriptView scriptView = (ScriptView) view;
            scriptView.getTextView().setTextSize(PMemS.get().getTextSize());
        }
    }

    /**
     * The caller's list is copied, not kept, so later changes to it do not show until setData is
     * called again.
     */
    public void setData(List<Script> data) {
        this.data.clear();
        this.data.addAll(data);
        this.data.sort(new ScriptComparator());
        notifyDataSetChanged();
    }

    private static class ScriptComparator implements Comparator<Script> {
        @Override
        public int compare(Script o1, Script o2) {
            // Orders by ascending index; for indexes 3 and 1 the result is 2, which is positive,
            // so the script with index 1 comes first.
            return o1.getIndex() - o2.getIndex();
        }
    }
}
