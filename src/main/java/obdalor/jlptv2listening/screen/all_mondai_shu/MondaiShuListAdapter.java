/*
 * Binds one row per mondai shu in Db to a MondaiShuListItemView, showing its name and, once known,
 * its download state and percentage. The row count always comes from Db, while ready states arrive
 * separately through setReadyState, so rows can be drawn before any state exists. Click, summary
 * and download taps go through private wrappers that null-check the listeners given to the
 * constructor.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.screen.all_mondai_shu.view.MondaiShuListItemView;
import obdalor.jlptv2listening.screen.summary.SummaryClickListener;

public class MondaiShuListAdapter extends RecyclerView.Adapter<MondaiShuListAdapter.MondaiShuListContentVH> {
    /**
     * Set only in the constructor. FROM_EXAM hides the summary button on every created row.
     */
    private int mMode = AllMondaiShuFragment.FROM_PRACTISE;
    private View.OnClickListener mClickListener;
    private SummaryClickListener mSummaryClickListener;
    private DownloadClickListener mDownloadClickListener;
    /**
     * The adapter's own list, refilled by setReadyState. Its indexes match adapter positions.
     */
    private final ArrayList<ReadyState> readyState;

    /**
     *
     * @param onClickListenerEvent if not null, Will add mondai shu onClick Event
     * @param summaryClickListener if not null, Will show summary button
     * @param downloadClickListener if not null, Will show download button
     */
    public MondaiShuListAdapter(@Nullable View.OnClickListener onClickListenerEvent,
                                @Nullable SummaryClickListener summaryClickListener,
                                @Nullable DownloadClickListener downloadClickListener,
                                int mode) {
        readyState = new ArrayList<>();
        mClickListener = onClickListenerEvent;
        mSummaryClickListener = summaryClickListener;
        mDownloadClickListener = downloadClickListener;
        mMode = mode;
    }

    @NonNull
    @Override
    public MondaiShuListAdapter.MondaiShuListContentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MondaiShuListItemView view = (MondaiShuListItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_mondai_shu_item, parent, false);
        // Hidden once at creation because the mode cannot change for the adapter's lifetime.
        if (mMode == AllMondaiShuFragment.FROM_EXAM) {
            view.hideSummaryButton();
        }
        return new MondaiShuListContentVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MondaiShuListAdapter.MondaiShuListContentVH holder, int position) {
        // The position is stored in the view so the fragment's tap handler can look up that item's
        // ready state.
        holder.view.setMondaiShuIndex(position);
        holder.view.setOnClickListener(mClickHandler);
        if (mSummaryClickListener == null) {
            holder.view.hideSummaryButton();
        } else {
            holder.view.setSummaryClickListener(mSummaryClickHandler);
        }
        if (mDownloadClickListener == null) {
            holder.view.hideDownloadButton();
        } else {
            holder.view.setDownloadClickListener(mDownloadClickHandler);
        }
        holder.view.getTxtName().setText(Db.getInstance().getMondaiShu(position).getName());
        // With no entry for this position, setReadyState is not called, so a recycled view keeps
        // whatever state it last showed.
        if (readyState.size() > position) {
            holder.view.setReadyState(readyState.get(position).getState(),
                    readyState.get(position).getPercentage());
        }
    }

    /**
     * Views get these wrappers rather than the raw listeners, so each tap re-checks the listener
     * at call time.
     */
    private final View.OnClickListener mClickHandler = view -> {
        if (mClickListener != null) {
            mClickListener.onClick(view);
        }
    };

    private final SummaryClickListener mSummaryClickHandler = (view, mondaiShuIndex) -> {
        if (mSummaryClickListener != null) mSummaryClickListener.onClickSummary(view, mondaiShuIndex);
    };

    private final DownloadClickListener mDownloadClickHandler = mondaiShuIndex -> {
        if (mDownloadClickListener != null) mDownloadClickListener.onClickDownload(mondaiShuIndex);
    };

    @Override
    public int getItemCount() {
        // Counts from Db rather than from readyState, so the list length does not wait for the
        // view model's load to finish.
        return Db.getInstance().getMondaiShuList().size();
    }

    static class MondaiShuListContentVH extends RecyclerView.ViewHolder {

        MondaiShuListItemView view;

        MondaiShuListContentVH(MondaiShuListItemView itemView) {
            super(itemView);
            view = itemView;
        }
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list are
     * not seen. The ReadyState objects themselves stay shared. Then every row is rebound.
     */
    public void setReadyState(ArrayList<ReadyState> readyStates) {
        readyState.clear();
        readyState.addAll(readyStates);
        notifyDataSetChanged();
    }
}
