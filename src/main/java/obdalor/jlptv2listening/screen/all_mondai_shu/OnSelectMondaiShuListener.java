/*
 * Callback giving the chosen mondai shu position and the tapped view.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

import android.view.View;

public interface OnSelectMondaiShuListener {
    void onSelectMondaiShu(int mondaiShuIndex, View me);
}
