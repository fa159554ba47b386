/*
 * Lists the mondais of one mondai shu, chosen by index at construction, and reads names and counts
 * from Db on every bind and count. Each row shows the mondai name and a bookmark marker that
 * BookmarkService looks up by the shu and mondai names. Tapping a row sends the listener a
 * MondaiPos built from the indices kept in the row's holder. onBindViewHolder attaches that holder
 * to the row view as its tag.
 */
package obdalor.jlptv2listening.screen.mondai_shu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.screen.question.BookmarkService;

public class MondaiShuAdapter extends RecyclerView.Adapter<MondaiShuAdapter.MondaiShuContentVH> {
    private final int mMondaiShuIndex;
    private OnSelectMondaiListener mListener;

    public MondaiShuAdapter(OnSelectMondaiListener listener, int mondaiShuIndex) {
        mListener = listener;
        mMondaiShuIndex = mondaiShuIndex;
    }

    @NonNull
    @Override
    public MondaiShuContentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_mondai_shu_content_item, parent, false);
        // One shared click listener goes on each created row; it relies on onBindViewHolder having
        // set the tag before any tap.
        v.setOnClickListener(mOnMondaiClickListener);
        return new MondaiShuContentVH(v);
    }

    View.OnClickListener mOnMondaiClickListener = v -> {
        MondaiShuContentVH vh = (MondaiShuContentVH) v.getTag();
        mListener.onSelectMondai(v, new MondaiPos(vh.mondaiShu, vh.mondaiIndex));
    };

    @Override
    public void onBindViewHolder(@NonNull MondaiShuContentVH holder, int position) {
        Mondai mondai = Db.getInstance().getMondaiShu(mMondaiShuIndex).getMondais().get(position);
        holder.name.setText(mondai.getName());
        holder.mondaiShu = mMondaiShuIndex;
        // Stored on every bind so the click handler can report this row's index straight from the
        // holder.
        holder.mondaiIndex = holder.getAdapterPosition();
        holder.itemView.setTag(holder);

        MondaiPos pos = new MondaiPos();
        pos.setMondaiShu(mMondaiShuIndex);
        pos.setMondai(position);
        boolean isBookmarked = new BookmarkService().checkBookmark(
                Db.getInstance().getMondaiShu(mMondaiShuIndex).getName(),
                Db.getInstance().getMondaiName(pos));

        // INVISIBLE keeps the marker's space, so rows line up whether bookmarked or not.
        holder.bookmarkMark.setVisibility(isBookmarked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return Db.getInstance().getMondaiShu(mMondaiShuIndex).getMondais().size();
    }

    static class MondaiShuContentVH extends RecyclerView.ViewHolder {
        TextView name;
        View bookmarkMark;
        int mondaiShu;
        int mondaiIndex;

        MondaiShuContentVH(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            bookmarkMark = itemView.findViewById(R.id.bookmark_mark);
        }
    }
}
