/*
 * A MaterialTextView with no added behaviour; it gives the word row layout a distinct type, which
 * OfflineDictWordsAdapter casts the inflated view to.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

/**
 * The three constructors let it be created in code or inflated from XML.
 */
public class ExplainWordView extends MaterialTextView {
    public ExplainWordView(@NonNull Context context) {
        super(context);
    }

    public ExplainWordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExplainWordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
