package obdalor.jlptv2listening.screen.top;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Whether the top screen shows its loading overlay while the first-launch data is extracted.
 */
public class TopVM extends ViewModel {
    private final MutableLiveData<Boolean> loadingLD = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getLoadingLD() {
        return loadingLD;
    }

    public void showLoading() {
        loadingLD.setValue(true);
    }

    public void hideLoading() {
        loadingLD.setValue(false);
    }
}
