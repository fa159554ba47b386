/*
 * ViewModel that exposes the saved script text size as LiveData, seeded from PMemS on creation;
 * setTextSize stores a changed size through PMemS, then posts it, ignoring values equal to the
 * stored size.
 */
package obdalor.jlptv2listening.textsize;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import obdalor.jlptv2listening.util.PMemS;

public class TextSizeVM extends ViewModel {
    private static final String TAG = "TextSizeVM";

    private final MutableLiveData<Integer> textSize;

    public TextSizeVM() {
        textSize = new MutableLiveData<>();
        textSize.postValue(PMemS.get().getTextSize());
    }

    public MutableLiveData<Integer> getTextSize() {
        return textSize;
    }

    public void setTextSize(int t) {
        if (PMemS.get().getTextSize() == t) return;

        PMemS.get().setTextSize(t);

        textSize.postValue(t);
    }


}
