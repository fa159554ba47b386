package obdalor.jlptv2listening.screen.summary;

import android.view.View;

/**
 * Receives the tapped view and the list position of the set whose summary is asked for.
 */
public interface SummaryClickListener {
    void onClickSummary(View view, int mondaiShuIndex);
}
