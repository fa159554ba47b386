/*
 * Wraps a download control whose button, progress bar and two labels come from its inflated child
 * views. It swaps the button icon between download and cancel as the paused flag changes. The
 * fields stay null until onFinishInflate runs, so the getters and setPaused need a fully inflated
 * view.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import obdalor.jlptv2listening.R;

public class DownloadControllerView extends ConstraintLayout {

    /**
     * Starts true, so a first setPaused(true) returns early and leaves the button showing its
     * inflated icon.
     */
    public boolean paused = true;
    public ImageButton downloadButton;
    public ProgressBar downloadProgressBar;
    public TextView lblDownloadFromTo;
    public TextView textView;

    public DownloadControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null when no child carries the id.
        downloadButton = findViewById(R.id.fileDownloadButton);
        downloadProgressBar = findViewById(R.id.downloadProgressBar);
        textView = findViewById(R.id.txtStatus);
        lblDownloadFromTo = findViewById(R.id.lblDownloadFromTo);
    }

    public ImageButton getDownloadButton() {
        return downloadButton;
    }

    public ProgressBar getDownloadProgressBar() {
        return downloadProgressBar;
    }

    public TextView getLblDownloadFromTo() {
        return lblDownloadFromTo;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setPaused(boolean paused) {
        // The early return skips reloading an icon that is already shown.
        if (this.paused == paused)
            return;
        this.paused = paused;
        ImageButton button = this.downloadButton;
        // While paused the button shows the download icon, and otherwise the cancel icon.
        if (paused) {
            button.setImageResource(R.drawable.ic_file_download);
        } else {
            button.setImageResource(R.drawable.ic_cancel);
        }
    }
}
