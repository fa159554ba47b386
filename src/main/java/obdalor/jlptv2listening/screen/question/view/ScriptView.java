/*
 * One script row holding a selectable text view and a button, both found by id after inflation.
 * The getters return null until onFinishInflate has run, so the view has to be inflated from a
 * layout, as ScriptAdapter does.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import obdalor.jlptv2listening.R;

public class ScriptView extends ConstraintLayout {
    private JLPTTextView textView;
    private Button button;

    public ScriptView(@NonNull Context context) {
        super(context);
    }

    public ScriptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must match the layout's children, or the getters return null.
        button = this.findViewById(R.id.button);
        textView = this.findViewById(R.id.textView);
    }

    public Button getButton() {
        return button;
    }

    public JLPTTextView getTextView() {
        return textView;
    }
}
