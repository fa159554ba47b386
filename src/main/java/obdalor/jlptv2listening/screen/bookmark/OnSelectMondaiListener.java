/*
 * Callback for a tapped bookmark row, with its view and position.
 */
package obdalor.jlptv2listening.screen.bookmark;

import android.view.View;

import obdalor.jlptv2listening.db.MondaiPos;

public interface OnSelectMondaiListener{
    void onSelectMondai(View v, MondaiPos pos);
}
