/*
 * Row view for one mondai shu in a list, with a name, a summary button, a download button and a
 * status text. After inflation, onFinishInflate binds the child views and attaches two fixed click
 * handlers, which forward the index set through setMondaiShuIndex to whichever listener is
 * registered at click time. The owner calls setReadyState on each state change; it picks which of
 * the three widgets is visible and how faded the name is, while the hide flags let the owner
 * suppress a button in the state that would show it.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.screen.all_mondai_shu.DownloadClickListener;
import obdalor.jlptv2listening.screen.all_mondai_shu.MondaiShuVM;
import obdalor.jlptv2listening.screen.summary.SummaryClickListener;

public class MondaiShuListItemView extends ConstraintLayout {
    /**
     * Once hideSummaryButton sets this, nothing clears it; it only takes effect the next time
     * setReadyState handles WAITING.
     */
    private boolean mHideSummaryButton = false;
    private boolean mHideDownloadButton = false;
    /**
     * Read when a button is clicked, not when a listener is set, so a reused row reports the index
     * it was last given.
     */
    private int mondaiShuIndex;
    private TextView txtName;
    private Button btnSummary;
    private AppCompatButton btnDownload;
    private AppCompatTextView txtDownloadStatus;
    private SummaryClickListener summaryClickListener;
    /**
     * Built as a field so one handler instance exists before onFinishInflate attaches it; with no
     * listener registered the click does nothing.
     */
    private final View.OnClickListener mSummaryClickHandler= (View v)->{
        if(summaryClickListener != null){
            summaryClickListener.onClickSummary(this, mondaiShuIndex);
        }
    };

    private DownloadClickListener downloadClickListener;

    private final OnClickListener mDownloadClickListener= (View v)->{
        if(downloadClickListener != null){
            downloadClickListener.onClickDownload(mondaiShuIndex);
        }
    };

    public MondaiShuListItemView(Context context) {
        super(context);
    }

    public MondaiShuListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MondaiShuListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the inflated layout to hold all four ids, since both buttons are used right away;
     * until this runs, getTxtName returns null and setReadyState cannot work.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        this.txtName = this.findViewById(R.id.mondaiShuName);
        this.btnSummary = this.findViewById(R.id.mondaiShuLinkToSummaryButton);
        this.btnSummary.setOnClickListener(mSummaryClickHandler);
        this.btnDownload = this.findViewById(R.id.mondaiShuDownloadButton);
        this.btnDownload.setOnClickListener(mDownloadClickListener);
        this.txtDownloadStatus = this.findViewById(R.id.mondaiShuDownloadStatus);
    }

    public TextView getTxtName() {
        return txtName;
    }

    public int getMondaiShuIndex() {
        return mondaiShuIndex;
    }

    public void setMondaiShuIndex(int mondaiShuIndex) {
        this.mondaiShuIndex = mondaiShuIndex;
    }

    public void setSummaryClickListener(SummaryClickListener summaryClickListener) {
        this.summaryClickListener = summaryClickListener;
    }

    public void hideSummaryButton() {
        this.mHideSummaryButton = true;
    }

    public void setDownloadClickListener(DownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public void hideDownloadButton() {
        this.mHideDownloadButton = true;
    }

    // Shows the buttons and status text matching the given download state; percent is shown while DOWNLOADING.
    public void setReadyState(int state, long percent) {
        // MISSING can show the download button, and WAITING can show the summary button. Only
        // WAITING draws the name at full opacity.
        if(state == MondaiShuVM.MISSING){
            // With hideDownloadButton called, a MISSING row shows no button and no status at all.
            this.btnDownload.setVisibility(this.mHideDownloadButton ? View.GONE : View.VISIBLE);
            this.txtDownloadStatus.setVisibility(View.GONE);
            this.btnSummary.setVisibility(View.GONE);
            this.txtName.setAlpha(0.3f);
        }else if(state == MondaiShuVM.DOWNLOADING){
            this.btnDownload.setVisibility(View.GONE);
            this.txtDownloadStatus.setVisibility(View.VISIBLE);
            this.btnSummary.setVisibility(View.GONE);
            this.txtName.setAlpha(0.3f);
            // For example setReadyState(DOWNLOADING, 42) shows "42%" with both buttons hidden; the
            // other states ignore percent.
            this.txtDownloadStatus.setText(percent + "%");
        }else if(state == MondaiShuVM.WAITING){
            this.btnDownload.setVisibility(View.GONE);
            this.txtDownloadStatus.setVisibility(View.GONE);
            this.btnSummary.setVisibility(this.mHideSummaryButton ? View.GONE : View.VISIBLE);
            this.txtName.setAlpha(1.0f);
        }else if(state == MondaiShuVM.READY){
            this.btnDownload.setVisibility(View.GONE);
            this.txtDownloadStatus.setVisibility(View.VISIBLE);
            this.btnSummary.setVisibility(View.GONE);
            this.txtName.setAlpha(0.2f);
            this.txtDownloadStatus.setText("\u231b");
        }else{
            this.btnDownload.setVisibility(View.GONE);
            this.txtDownloadStatus.setVisibility(View.VISIBLE);
            this.btnSummary.setVisibility(View.GONE);
            this.txtName.setAlpha(0.5f);
            this.txtDownloadStatus.setText("-\u02cb\u02cf\u2704\u2508\uD83D\uDCE6");
        }
    }
}
