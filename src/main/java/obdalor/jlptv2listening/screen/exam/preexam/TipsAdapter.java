/*
 * Feeds the pre-exam tips pager with one page per entry, each showing a localized text and a
 * drawable loaded by Picasso. The string and image arrays share the same position index, so their
 * order must match.
 */
package obdalor.jlptv2listening.screen.exam.preexam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.util.PMemS;

public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipsVH> {
    /**
     * Langs keys, not Android string resources. The page count comes from this array, so the image
     * array needs at least as many entries.
     */
    private int[] tipsStrings = new int[] {Langs.pre_exam_text_tips_01, Langs.pre_exam_text_tips_02, Langs.pre_exam_text_tips_03};

    private int[] tipsImages = new int[] {
            R.drawable.img_tips_01,
            R.drawable.img_tips_02,
            R.drawable.img_tips_03
    };

    @NonNull
    @Override
    public TipsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.layout_pre_exam_tips, parent, false);

        return new TipsVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TipsVH holder, int position) {
        // The language is read at bind time, so a page bound before a language change keeps its
        // old text until it is rebound.
        final String language = PMemS.get().getLanguage();
        holder.textView.setText(Langs.get(tipsStrings[position], language));
        Picasso.get().load(tipsImages[position]).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return tipsStrings.length;
    }

    /**
     * Caches the text and image views so binding skips the lookups.
     */
    static class TipsVH extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final AppCompatImageView imageView;
        public TipsVH(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textTips);
            imageView = itemView.findViewById(R.id.imageTips);
        }
    }
}
