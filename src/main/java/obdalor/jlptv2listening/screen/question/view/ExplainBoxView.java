/*
 * Panel that shows an explanation title and text, with a progress bar while the text is being
 * fetched. setContent is called with isLoading true to show a running indicator and an empty body,
 * then again with the content once it is ready. show makes the panel visible and its close button
 * hides it.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import obdalor.jlptv2listening.R;

public class ExplainBoxView extends ConstraintLayout {
    private static final String TAG = "ExplainBoxView";

    private TextView mTitle;
    private TextView mContent;
    private LinearProgressIndicator mIndicator;

    public ExplainBoxView(@NonNull Context context) {
        super(context);
    }

    public ExplainBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExplainBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.txtTitle);
        mContent = findViewById(R.id.txtExplainContent);
        mIndicator = findViewById(R.id.indicatorExplain);

        // Closing only hides the panel; the content stays until the next setContent.
        View closeButton = findViewById(R.id.closeExplainBoxButton);
        closeButton.setOnClickListener(v -> hide());
    }

    public void setContent(String title, String content, boolean isLoading) {
        mTitle.setText(title);
        // While loading the body is blanked, so an earlier explanation is not shown under the new
        // title.
        mContent.setText(isLoading ? "" : content);
        mIndicator.setVisibility(isLoading ? VISIBLE : GONE);
        // Indeterminate while loading; otherwise it is set to full without animation, though it is
        // also hidden in that case.
        if (isLoading) mIndicator.setIndeterminate(true);
        else mIndicator.setProgressCompat(100, false);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    private void hide() {
        this.setVisibility(GONE);
    }
}
