/*
 * Lists every stored bookmark, loaded once from BookmarkService when the adapter is built, or a
 * single placeholder row when there are none. Rows resolve each MondaiPos through Db to show the
 * mondai shu and mondai names. In edit mode each row shows a delete button that clears the
 * bookmark through BookmarkService and drops it from the local list; otherwise tapping a row
 * reports its position to the OnSelectMondaiListener. Click handlers find their row through the
 * holder stored as the view's tag during binding.
 */
package obdalor.jlptv2listening.screen.bookmark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.screen.question.BookmarkService;
import obdalor.jlptv2listening.util.PMemS;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkContentVH> {
    private final ArrayList<MondaiPos> mAllBookmark = new ArrayList<>();
    private static final int TYPE_BOOKMARK = 0;
    private static final int TYPE_EMPTY = 1;

    /**
     * Clears the bookmark using names looked up from Db, then updates the local copy; the list is
     * not reloaded from BookmarkService.
     */
    View.OnClickListener mOnDeleteBookmarkListener = (View v) -> {
        BookmarkContentVH vh = (BookmarkContentVH) v.getTag();
        BookmarkService bms = new BookmarkService();
        bms.setBookmark(
                Db.getInstance().getMondaiShu(vh.pos.getMondaiShu()).getName(),
                Db.getInstance().getMondaiName(vh.pos),
                false
        );
        // indexOf depends on MondaiPos equality; if the position is not found, the whole list is
        // rebound instead of animating one row.
        int index = mAllBookmark.indexOf(vh.pos);
        if(index >= 0) {
            mAllBookmark.remove(index);
            // Removing the last bookmark turns its row into the placeholder.
            if(mAllBookmark.isEmpty()) notifyItemChanged(index); else notifyItemRemoved(index);
        }else{
            notifyDataSetChanged();
        }
    };

    private boolean editMode = false;

    public boolean getEditMode(){
        return this.editMode;
    }

    /**
     * Rebinds every row so delete buttons and click handlers switch at once.
     */
    public void setEditMode(boolean mode){
        this.editMode = mode;
        notifyDataSetChanged();
    }

    private OnSelectMondaiListener mListener;

    /**
     * Attached only outside edit mode, so tapping a row in edit mode does nothing.
     */
    View.OnClickListener mOnMondaiClickListener = (View v) -> {
        BookmarkContentVH vh = (BookmarkContentVH) v.getTag();
        mListener.onSelectMondai(v, vh.pos);
    };

    /**
     * The list is a snapshot; bookmarks added elsewhere appear only when a new adapter is made.
     */
    public BookmarkAdapter(OnSelectMondaiListener listener){
        this.mListener = listener;
        this.mAllBookmark.clear();
        this.mAllBookmark.addAll(new BookmarkService().getAllBookmarks());
    }

    @NonNull
    @Override
    public BookmarkContentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so the placeholder layout is used only while the
        // list is empty.
        @LayoutRes int layoutId;
        if(viewType == TYPE_BOOKMARK) {
            layoutId = R.layout.layout_bookmark_content_item;
        }else{
            layoutId = R.layout.layout_bookmark_empty_content_item;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BookmarkContentVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkContentVH holder, int position) {
        if(this.getItemViewType(position) == TYPE_BOOKMARK) {
            MondaiPos bookmark = this.mAllBookmark.get(position);
            holder.pos = bookmark;
            // The bookmark's mondai value is used as an index into the mondai shu's list of
            // mondais.
            MondaiShu mondaiShu = Db.getInstance().getMondaiShu(bookmark.getMondaiShu());
            Mondai mondai = mondaiShu.getMondais().get(bookmark.getMondai());
            holder.mondaiShuName.setText(mondaiShu.getName());
            holder.mondaiName.setText(mondai.getName());
            // Tags hold the holder so the shared listeners can read its pos; both branches reset
            // listener and tag because holders are reused across positions.
            holder.itemView.setTag(holder);

            if (this.editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(mOnDeleteBookmarkListener);
                holder.deleteButton.setTag(holder);
                holder.imageNavigate.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
                holder.deleteButton.setTag(null);
                holder.imageNavigate.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(mOnMondaiClickListener);
            }
        }else if(this.getItemViewType(position) == TYPE_EMPTY){
            // Guarded because the view is found by id and may be absent from the layout.
            if(holder.explainText != null){
                String currentLang = PMemS.get().getLanguage();
                holder.explainText.setText(Langs.get(Langs.bookmark_empty_bookmark_note, currentLang));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count never drops below one: 0 bookmarks gives 1 placeholder row at position 0, 3
        // bookmarks give 3 rows.
        return this.mAllBookmark.isEmpty() ? 1:this.mAllBookmark.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.mAllBookmark.isEmpty() ? TYPE_EMPTY:TYPE_BOOKMARK;
    }

    static class BookmarkContentVH extends RecyclerView.ViewHolder{
        TextView mondaiShuName;
        TextView mondaiName;
        AppCompatImageButton deleteButton;
        AppCompatImageView imageNavigate;
        MondaiPos pos;
        TextView explainText;
        BookmarkContentVH(@NonNull View item){
            super(item);
            this.mondaiShuName = item.findViewById(R.id.mondaiShuName);
            this.mondaiName = item.findViewById(R.id.mondaiName);
            this.deleteButton = item.findViewById(R.id.btnDeleteBookmark);
            this.imageNavigate = item.findViewById(R.id.imgNavigate);
            this.explainText = item.findViewById(R.id.txtExplain);
        }
    }
}
