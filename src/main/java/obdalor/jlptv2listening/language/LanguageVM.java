/*
 * Exposes the app language as observable LiveData seeded from PMemS, and stores and publishes a
 * new code only when it differs from the stored one.
 */
package obdalor.jlptv2listening.language;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import obdalor.jlptv2listening.util.PMemS;

public class LanguageVM extends ViewModel {
    private static final String TAG = "LanguageVM";
    private final MutableLiveData<String> language;
    {
        language = new MutableLiveData<>();
        // postValue delivers on the main thread later, so getValue can still be null right after
        // construction.
        language.postValue(PMemS.get().getLanguage());
    }

    public MutableLiveData<String> getLanguage() {
        return language;
    }
    
    public void setLanguage(String lang) {
        // Compares with the stored value, so a repeated code skips both the write and the
        // notification.
        if(PMemS.get().getLanguage().equals(lang))
            return;
    
        PMemS.get().setLanguage(lang);
        language.postValue(lang);
    }
}
