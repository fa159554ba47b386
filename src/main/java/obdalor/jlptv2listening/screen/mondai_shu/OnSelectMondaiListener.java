/*
 * Receives the tapped row view and its shu and mondai indices.
 */
package obdalor.jlptv2listening.screen.mondai_shu;

import android.view.View;

import obdalor.jlptv2listening.db.MondaiPos;

public interface OnSelectMondaiListener {
    void onSelectMondai(View mondaiItemView, MondaiPos pos);
}
